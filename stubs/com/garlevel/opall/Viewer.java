// Stand-in for the viewer SDK's Viewer, which no registry serves: a PDF is supported (1) when
// iText can open it, and not (0) when it can't.
package com.garlevel.opall;

import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;
import java.io.InputStream;

public class Viewer {

	public static int checkPDFSuport(InputStream in) {
		try {
			new PdfReader(in).close();
			return 1;
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}
}
