/*
 * Checks the two PDF copiers, CompressPDF.Compressfile and PdfCompression.Compressfile. Each
 * writes a copy named Comp_ plus the source name into the given folder, answers that path and
 * keeps every page. The tests also fix how each one fails: CompressPDF answers "1" for a missing
 * source, and PdfCompression answers null when the output folder does not exist. The iText-based
 * pdf and pages helpers are shared with the client tests.
 */
package com.garlevel.ws.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The two PDF helpers, CompressPDF and PdfCompression. */
public class PdfCompressionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each page holds one line naming its number, so the page count read back should equal the
	 * pages argument.
	 */
	static File pdf(File dir, String name, int pages) throws Exception {
		File file = new File(dir, name);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		for (int i = 1; i <= pages; i++) {
			document.newPage();
			document.add(new Paragraph("Page " + i + " of the claim form"));
		}
		document.close();
		return file;
	}

	/**
	 * Closes the reader in finally, so the file is not left open when getNumberOfPages throws.
	 */
	static int pages(String path) throws Exception {
		PdfReader reader = new PdfReader(path);
		try {
			return reader.getNumberOfPages();
		} finally {
			reader.close();
		}
	}

	@Test
	public void compressPdfWritesCopyWithAllPages() throws Exception {
		File source = pdf(folder.getRoot(), "A.pdf", 3);
		File out = folder.newFolder("Processing");

		String result = CompressPDF.Compressfile(out.getPath(), source.getPath());

		// The answer is the output folder, a slash, then Comp_ and the source name, as in
		// .../Processing/Comp_A.pdf.
		assertEquals(out.getPath() + "/Comp_A.pdf", result);
		assertEquals(3, pages(result));
	}

	@Test
	public void compressPdfAnswersOneForMissingFile() {
		File out = folder.getRoot();

		assertEquals("1", CompressPDF.Compressfile(out.getPath(), new File(out, "none.pdf").getPath()));
	}

	@Test
	public void pdfCompressionWritesCopyWithAllPages() throws Exception {
		File source = pdf(folder.getRoot(), "B.pdf", 2);
		File out = folder.newFolder("Processing");

		String result = PdfCompression.Compressfile(out.getPath(), source.getPath());

		assertEquals(out.getPath() + "/Comp_B.pdf", result);
		assertEquals(2, pages(result));
	}

	@Test
	public void pdfCompressionAnswersNullWhenCopyCannotBeWritten() throws Exception {
		File source = pdf(folder.getRoot(), "B.pdf", 1);

		// The folder named missing is never created, so the copy cannot be written.
		assertNull(PdfCompression.Compressfile(new File(folder.getRoot(), "missing").getPath(), source.getPath()));
	}
}
