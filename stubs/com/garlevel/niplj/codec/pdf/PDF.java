// Stand-in for the imaging SDK's PDF codec, which no registry serves: opens a PDF for reading
// with iText.
package com.garlevel.niplj.codec.pdf;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class PDF {

	public static PdfReader getPDFInReadMode(String path, byte[] password) throws IOException {
		return new PdfReader(path, password);
	}
}
