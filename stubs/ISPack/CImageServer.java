// Stand-in for the DMS client SDK's CImageServer, which no registry serves: fetches an image from
// the DMS server's image store over HTTP.
package ISPack;

import ISPack.ISUtil.JPISException;

import Jdts.DataObject.JPDBString;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class CImageServer {

	public CImageServer(Object connection, String address, short port) {
	}

	/** Writes the image docIndex of the volume to outputPath; 1 when it did. */
	public int JPISGetDocInFile_MT(Object connection, String address, short port, String cabinetName, short siteId,
			short volumeId, int docIndex, String password, String outputPath, JPDBString comment)
			throws JPISException {
		byte[] image = CPISDocumentTxn.send(
				CPISDocumentTxn.imageRequest(address, port, cabinetName, volumeId, "&index=" + docIndex).GET());
		try {
			Files.write(Path.of(outputPath), image);
		} catch (IOException e) {
			throw new JPISException(-1, e.toString());
		}
		return 1;
	}
}
