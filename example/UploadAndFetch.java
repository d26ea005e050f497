import com.garlevel.ws.client.CustomAddDocClient;

import java.util.Map;

/**
 * Files a document with customAddDoc and fetches it back with getDocumentData. Run it, while the
 * DMS server runs, as: java -cp "target/classes:target/lib/*" example/UploadAndFetch.java FILE EXTENSION
 * The file is moved into a Processing folder beside it and deleted once it is filed.
 */
public class UploadAndFetch {

	public static void main(String[] args) {
		CustomAddDocClient client = new CustomAddDocClient();
		String reply = client.customAddDoc(args[0], args[1], "Example Insurance", "Claim", "Motor", "CL-1001",
				"PT-77", "Claim_Form", "", "Filed by the example");
		System.out.println("customAddDoc: " + reply);

		String docUrl = reply.substring(reply.indexOf("<DocUrl>") + 8, reply.indexOf("</DocUrl>"));
		Map<String, Object> document = client.getDocumentData(docUrl);
		System.out.println("getDocumentData: " + document.get("FILE_STATUS") + ", " + document.get("FILE_NAME")
				+ ", " + document.get("FILE_MIME_TYPE") + ", "
				+ (document.get("FILE_DATA") == null ? 0 : ((byte[]) document.get("FILE_DATA")).length) + " bytes");
	}
}
