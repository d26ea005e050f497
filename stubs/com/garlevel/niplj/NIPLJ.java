// Stand-in for the imaging SDK's NIPLJ, which no registry serves: tells a file's format from its
// first bytes, whatever its name: JPEG 3, TIFF 1, PDF 9, anything else 0.
package com.garlevel.niplj;

import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class NIPLJ {

	public static int getFileFormat(RandomInputStreamSource source) throws NGIMException {
		byte[] head = new byte[4];
		try {
			RandomAccessFile file = source.getStream();
			file.seek(0);
			file.readFully(head);
		} catch (IOException e) {
			throw new NGIMException("Can't read the file", e);
		}
		String magic = new String(head, StandardCharsets.ISO_8859_1);
		if (magic.startsWith("\u00FF\u00D8\u00FF")) {
			return 3;
		} else if (magic.equals("II*\0") || magic.equals("MM\0*")) {
			return 1;
		} else if (magic.equals("%PDF")) {
			return 9;
		}
		return 0;
	}
}
