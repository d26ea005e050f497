// Stand-in for the DMS client SDK's CPISDocumentTxn, which no registry serves: sends a file to the
// DMS server's image store over HTTP.
package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class CPISDocumentTxn {

	/** Stores the file in the volume and fills isIndex with where the server put it. */
	public static void AddDocument_MT(Object connection, String address, short port, String cabinetName,
			short volumeId, String filePath, JPDBRecoverDocData recoverData, Object docProperties,
			JPISIsIndex isIndex) throws JPISException {
		try {
			HttpRequest.BodyPublisher body = HttpRequest.BodyPublishers.ofFile(Path.of(filePath));
			XMLParser reply = new XMLParser(new String(
					send(imageRequest(address, port, cabinetName, volumeId, "").POST(body)), StandardCharsets.UTF_8));
			isIndex.m_nDocIndex = Integer.parseInt(reply.getValueOf("ImageIndex"));
			isIndex.m_sVolumeId = Short.parseShort(reply.getValueOf("VolumeIndex"));
		} catch (IOException e) {
			throw new JPISException(-1, e.toString());
		}
	}

	static HttpRequest.Builder imageRequest(String address, short port, String cabinetName, short volumeId,
			String query) {
		return HttpRequest.newBuilder(URI.create("http://" + address + ":" + port + "/image?cabinet="
				+ URLEncoder.encode(cabinetName, StandardCharsets.UTF_8) + "&volume=" + volumeId + query));
	}

	/** The reply's body; a reply other than 200 carries the server's Status and Error. */
	static byte[] send(HttpRequest.Builder request) throws JPISException {
		HttpResponse<byte[]> response;
		try {
			response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
					.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException | InterruptedException e) {
			throw new JPISException(-1, e.toString());
		}
		if (response.statusCode() != 200) {
			XMLParser error = new XMLParser(new String(response.body(), StandardCharsets.UTF_8));
			throw new JPISException(Integer.parseInt(error.getValueOf("Status")), error.getValueOf("Error"));
		}
		return response.body();
	}
}
