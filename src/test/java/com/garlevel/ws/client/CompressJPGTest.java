/*
 * Checks that CompressJPG re-encodes generated BMP, GIF, JPEG and PNG images as JPEG files with
 * the same width and height. It also checks that an output name with any other extension makes
 * compressFile answer false and write nothing. The picture helper writes each test image into the
 * temporary folder, which the rule empties after each test, and CustomAddDocClientTest reuses it.
 */
package com.garlevel.ws.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressJPGTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Draws a 40 by 30 gradient with red rising along x and green along y over a fixed blue of 90,
	 * so each encoder gets a non-blank image. For example, pixel (10, 5) has red 60, green 40 and
	 * blue 90.
	 */
	static File picture(File dir, String format) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				// At the far corner x=39, y=29 red is 234 and green is 232, both below 256, so no
				// channel spills into its neighbour's bits.
				image.setRGB(x, y, (x * 6) << 16 | (y * 8) << 8 | 90);
			}
		}
		File file = new File(dir, "picture." + format);
		// ImageIO.write answers false when no writer handles the format, so a missing writer fails
		// the test here rather than at decoding.
		assertTrue(ImageIO.write(image, format, file));
		return file;
	}

	/** Each of the four decoders, picked by the output name's extension, writes a JPEG. */
	@Test
	public void reencodesEachImageFormatAsJpeg() throws Exception {
		for (String format : new String[] { "bmp", "gif", "jpg", "png" }) {
			File source = picture(folder.getRoot(), format);
			// The extension is upper-cased, so the test expects compressFile to match the output
			// name's extension whatever its case.
			String outName = "Comp_picture." + format.toUpperCase();

			assertTrue(format, new CompressJPG().compressFile(folder.getRoot().getPath(), source, outName));

			File written = new File(folder.getRoot(), outName);
			byte[] head = new byte[3];
			// Only the first three bytes are compared, because FF D8 FF begins a JPEG file
			// whatever the source format was.
			System.arraycopy(Files.readAllBytes(written.toPath()), 0, head, 0, 3);
			assertArrayEquals(format, new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF }, head);
			BufferedImage decoded = ImageIO.read(written);
			assertEquals(40, decoded.getWidth());
			assertEquals(30, decoded.getHeight());
		}
	}

	@Test
	public void anotherExtensionWritesNothing() throws Exception {
		File source = picture(folder.getRoot(), "png");

		// tif is not one of the four handled extensions, so compressFile must answer false and no
		// output file may appear.
		assertFalse(new CompressJPG().compressFile(folder.getRoot().getPath(), source, "picture.tif"));
		assertFalse(new File(folder.getRoot(), "picture.tif").exists());
	}
}
