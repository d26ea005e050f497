/*
 * Reads a whole PDF into memory and skips it when its first "xref" sits at a fixed offset.
 * Otherwise it rewrites the file through an iText stamper as PDF 1.5 with full compression, saving
 * it into outputFolderPath as "Comp_" plus the source name. The result is the new path, or the
 * string "1" on any read or stamping failure.
 */
package com.garlevel.ws.client;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CompressPDF {
	public static String Compressfile(String outputFolderPath, String strFilePath) {

		System.out.println("Path pdf "+outputFolderPath);
		System.out.println("Path1 pdf "+strFilePath);
		PdfReader reader = null;
		PdfStamper stamp;
		FileOutputStream out = null;
		String strCompressedFilepath = "";
		File file = new File(strFilePath);
		byte[] data = null;

		try (FileInputStream in = new FileInputStream(file)) {
			data = new byte[(int) file.length()];
			in.read(data);
			in.close();

		} catch (FileNotFoundException e2) {
			return "1";
		} catch (IOException e2) {
			return "1";
		}

		try {
			// The bytes are decoded with the platform charset only to find where "xref" starts; i
			// is -1 when the text is absent.
			String str = new String(data);
			int i = str.indexOf("xref");
			// files whose first "xref" sits at offset 116 are not compressed
			if (i == 116)
				return "1";

			reader = new PdfReader(strFilePath);
			
			strCompressedFilepath = outputFolderPath+ "/Comp_" + file.getName();
			out = new FileOutputStream(strCompressedFilepath);
			stamp = new PdfStamper(reader, out, PdfWriter.VERSION_1_5);

			stamp.getWriter().setFullCompression();

			// Pages are numbered from 1, so total is the page count plus one and the loop visits 1
			// through the count. Reusing i is harmless because the offset is no longer needed.
			int total = reader.getNumberOfPages() + 1;
			for (i = 1; i < total; i++) {

				// Storing each page's content back makes the stamper write a fresh content stream
				// for that page.
				reader.setPageContent(i, reader.getPageContent(i));

			}

			stamp.setFullCompression();
			stamp.close();
			reader.close();

		} catch (Exception e1) {
			// reader is still null if PdfReader threw; closeQuietly copes with out being null.
			if (reader != null)
				reader.close();
			IOUtils.closeQuietly(out);
			return "1";
			
		}
		return strCompressedFilepath;
	}

}
