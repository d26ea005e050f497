/*
 * Rewrites a PDF through an iText stamper as PDF 1.5, with full compression and the maximum
 * deflate level. The result is saved into strPath as "Comp_" plus the source file name. Each
 * page's content is read and stored back so that it is rewritten under these settings, and main
 * runs one such rewrite on fixed Windows paths.
 */
package com.garlevel.ws.client;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class PdfCompression {
  /**
   * Exceptions are printed, not rethrown. The result is the "Comp_" path, or null when reading or
   * stamping failed.
   */
  public static String Compressfile(String strPath, String filepath)
    throws IOException, DocumentException {
	  String strCompressedFilepath =null;
    PdfReader reader = null;
    FileOutputStream out = null;
    try
    {
      reader = new PdfReader(filepath);
      File file = new File(filepath);
      // Only the source's file name is kept; the folder comes from strPath joined with "/".
      strCompressedFilepath= strPath+"/Comp_" + file.getName();
      System.out.println("strCompressedFilepath "+strCompressedFilepath);
      
      out = new FileOutputStream(strCompressedFilepath);
      PdfStamper stamp = new PdfStamper(reader, out, PdfWriter.VERSION_1_5);
      // BEST_COMPRESSION is the highest deflate level, trading speed for size.
      stamp.getWriter().setCompressionLevel(PdfStream.BEST_COMPRESSION);
      // Pages are numbered from 1, so the loop runs from 1 through the page count.
      int total = reader.getNumberOfPages() + 1;
      for (int i = 1; i < total; i++) {
        reader.setPageContent(i, reader.getPageContent(i));
      }
      // Full compression packs objects and the cross-reference table into streams, a PDF 1.5
      // feature that matches the version given to the stamper.
      stamp.setFullCompression();
      // Closing the stamper writes the finished document to out.
      stamp.close();
      reader.close();
    }
    
    catch (Exception e)
    {
      System.out.println("Exception "+e);
      strCompressedFilepath = null;
      // reader is null when PdfReader itself threw, and out may be null or partly written; both
      // are closed before null is returned.
      if (reader != null)
        reader.close();
      IOUtils.closeQuietly(out);
    }
	return strCompressedFilepath ;
	  
  }
  
  public static void main(String[] args)
  {
   

    try
    {
      PdfCompression.Compressfile("C:\\DocStore\\Processing", "C:/DocStore/A.pdf");
    } catch (IOException e) {
      e.printStackTrace();
    } catch (DocumentException e) {
      e.printStackTrace();
    }
  }
}
