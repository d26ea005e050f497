// Stand-in for the imaging SDK's Tif6, which no registry serves: counts a TIFF's pages with the
// JDK's ImageIO.
package com.garlevel.niplj.fileformat;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Tif6 {

	public static int getPageCount(String path) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
			reader.setInput(in);
			return reader.getNumImages(true);
		}
	}
}
