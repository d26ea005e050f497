/*
 * Loads an image with JAI, picks the decoder from the extension of the output file name (JPG/JPEG,
 * GIF, BMP or PNG), and redraws the image onto a plain RGB BufferedImage. It then writes that
 * image as a JPEG into the output folder with an explicit compression quality.
 * fromRenderedToBuffered turns a JAI RenderedImage into a BufferedImage for the JPEG branch, and
 * getBufferedImage flattens every loaded image to TYPE_INT_RGB before it is written. Load and
 * write errors are printed rather than thrown, and compressFile reports the result as a boolean.
 */
package com.garlevel.ws.client;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.FileLoadDescriptor;

public class CompressJPG {

	/**
	 * The extension of OuputFilePath is compared upper-cased, so ".jpg" and ".JPG" both match. Any
	 * other extension leaves loadedImage null, and the method returns false. The output goes to
	 * OutputPath + "/" + OuputFilePath and is JPEG-encoded whatever that name's extension is.
	 */
	public boolean compressFile(String OutputPath, File SourcePath,
			String OuputFilePath) {

		float Quality;
		BufferedImage loadedImage = null;

		if (OuputFilePath.toUpperCase().endsWith(".JPG")
				|| OuputFilePath.toUpperCase().endsWith(".JPEG")) {

			// The "fileload" operation yields a RenderedOp, which is turned into a BufferedImage
			// first because getBufferedImage takes an Image.
			loadedImage = getBufferedImage(fromRenderedToBuffered(JAI.create(
					"fileload", SourcePath.getAbsolutePath())));

		} else if (OuputFilePath.toUpperCase().endsWith(".GIF")) {

			RenderedOp src = FileLoadDescriptor.create(SourcePath.getAbsolutePath(), null,
					null, null);
			loadedImage = getBufferedImage(src.getAsBufferedImage());

		} else if (OuputFilePath.toUpperCase().endsWith(".BMP")) {

			try (InputStream is = new FileInputStream(SourcePath)) {

				// Passing false tells the wrapper that the decoder need not seek backwards in the
				// stream.
				SeekableStream fileStream = SeekableStream.wrapInputStream(is,
						false);

				ParameterBlock params = new ParameterBlock();
				params.add(fileStream); // The stream to read.

				// The "BMP" operator takes the wrapped stream as its only parameter; the PNG
				// branch below does the same with "PNG".
				RenderedOp image = JAI.create("BMP", params);
				loadedImage = getBufferedImage(image.getAsBufferedImage());
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (OuputFilePath.toUpperCase().endsWith(".PNG")) {

			try (InputStream is = new FileInputStream(SourcePath)) {

				SeekableStream fileStream = SeekableStream.wrapInputStream(is,
						false);

				ParameterBlock params = new ParameterBlock();
				params.add(fileStream); // The stream to read.
				RenderedOp image = JAI.create("PNG", params);
				loadedImage = getBufferedImage(image.getAsBufferedImage());
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// loadedImage stays null when the extension matched no branch, or when a BMP or PNG read
		// threw an IOException that was already printed.
		if (loadedImage == null) {
			return false;
		}

		try{
			
		
		// The first registered JPEG writer is used.
		Iterator iter = ImageIO.getImageWritersByFormatName("jpg");
		 File compressedImageFile;
		ImageWriter writer;
		if (iter.hasNext()) {
			
			writer = (ImageWriter) iter.next();
				
			ImageWriteParam iwp = writer.getDefaultWriteParam();
			// MODE_EXPLICIT must be set before setCompressionQuality; in any other mode that call
			// throws IllegalStateException.
			iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

			// Quality is the third value that the writer lists among its compression quality
			// values.
			float[] QualityRead = iwp.getCompressionQualityValues();
			Quality = QualityRead[2];

			iwp.setCompressionQuality(Quality);
			String  compressedImageFilepath = OutputPath + "/"+ OuputFilePath;
			compressedImageFile = new File(compressedImageFilepath);
			FileImageOutputStream output = new FileImageOutputStream(
					compressedImageFile);
			writer.setOutput(output);
			IIOImage image = new IIOImage(loadedImage, null, null);
			System.out.println("Writing " + Quality + "%");

			// On a failed write the stream and writer are released before the exception is
			// rethrown, and the outer IOException handler then returns false.
			try {
				writer.write(null, image, iwp);
			} catch (IOException e) {
				output.close();
				writer.dispose();
				throw e;
			}

			loadedImage.flush();
			output.flush();
			output.close();
			writer.dispose();
			loadedImage = null;
			image = null;
			iwp = null;
			iter = null;
			return true;

			
		}

		}catch (FileNotFoundException e1) {
			System.out.println("FileNotFoundException in Compress JPG "+e1);

			return false;
		} catch (IOException e) {
			System.out.println("IOException in Compress JPG "+e);
			System.out.println(e);

			return false;
		} 
		return true;
	}

	/**
	 * Drawing onto a TYPE_INT_RGB image drops any alpha channel and converts indexed or other
	 * color models to packed RGB, which the JPEG writer can encode. Size is read with a null
	 * observer, which a BufferedImage answers at once.
	 */
	private BufferedImage getBufferedImage(final Image image) {
		final int w = image.getWidth(null);
		final int h = image.getHeight(null);
		final BufferedImage bufferedImage = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		final Graphics2D g2 = bufferedImage.createGraphics();
		g2.drawImage(image, 0, 0, w, h, null);
		g2.dispose();
		return bufferedImage;
	}

	/**
	 * A BufferedImage is returned as it is. Otherwise a raster compatible with the color model is
	 * made at full size, the image's properties are copied into the table that the BufferedImage
	 * constructor takes, and copyData fills the raster. The raster is handed to the new image
	 * before copyData runs, so the pixels land directly in the returned image.
	 */
	public static BufferedImage fromRenderedToBuffered(final RenderedImage ri) {
		BufferedImage bi = null;
		if (ri instanceof BufferedImage) {
			bi = (BufferedImage) ri;
		} else {
			final ColorModel cm = ri.getColorModel();
			final WritableRaster raster = cm.createCompatibleWritableRaster(
					ri.getWidth(), ri.getHeight());
			final boolean alphaPremultiplied = cm.isAlphaPremultiplied();
			Hashtable hash = new Hashtable();
			final String[] ris = ri.getPropertyNames();
			// getPropertyNames may return null when the image has no properties.
			if (ris != null) {
				for (int i = 0; i < ris.length; ++i) {
					hash.put(ris[i], ri.getProperty(ris[i]));
				}
			}

			bi = new BufferedImage(cm, raster, alphaPremultiplied, hash);
			ri.copyData(raster);
			hash = null;
		}
		return bi;
	}

	/**
	 * Runs one conversion on fixed Windows paths; the name "3.bmp" selects the BMP branch.
	 */
	public static void main(String[] args) {
		CompressJPG obj_compressJPG = new CompressJPG();
		obj_compressJPG.compressFile("c:\\", new File("c:\\3.bmp"), "3.bmp");
	}

}
