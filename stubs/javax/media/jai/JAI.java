// Stand-in for the image library's JAI, which no registry serves: "fileload" reads a file, "BMP"
// and "PNG" read the stream in the ParameterBlock, all decoded with the JDK's ImageIO.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class JAI {

	public static RenderedOp create(String opName, String fileName) {
		try {
			return new RenderedOp(decode(ImageIO.read(new File(fileName)), fileName));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static RenderedOp create(String opName, ParameterBlock args) {
		try {
			return new RenderedOp(decode(ImageIO.read((InputStream) args.getObjectParameter(0)), opName));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** ImageIO answers null for data it can't decode; the operation fails instead. */
	static BufferedImage decode(BufferedImage image, String source) {
		if (image == null) {
			throw new IllegalArgumentException("No decoder could read " + source);
		}
		return image;
	}
}
