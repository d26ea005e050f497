/*
 * Runs the client's DMS jobs end to end, from filing a document to reading it back. The server is
 * started once for the class from the settings file. Each test then files generated PDFs or images
 * from a fresh temporary folder and fetches them by the DocUrl its reply carries. Replies are read
 * as plain strings by the small helpers below, which find tags with indexOf rather than with an
 * XML parser.
 */
package com.garlevel.ws.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The DMS jobs, against the stand-in DMS server started in this JVM. */
public class CustomAddDocClientTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final CustomAddDocClient client = new CustomAddDocClient();

	/**
	 * Runs once for the class because main binds the port named in the settings and returns with
	 * the HTTP server still running, so starting it before each test would bind the same port
	 * again.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		DatabaseTransactionServer.main(new String[] { "stubs/dms-server.properties" });
	}

	/**
	 * Fixes the other filing values so that tests vary only the file, its extension, the ref id
	 * and the document name.
	 */
	private String addDoc(File file, String extension, String refId, String documentName) {
		return client.customAddDoc(file.getPath(), extension, "Gulf Motor", "Claim", "Motor", "CL-1",
				refId, documentName, "", "first filing");
	}

	/**
	 * Fails the test unless the reply starts with status 0 and carries a DocUrl of the form
	 * DocId=digits, such as DocId=4. The + 8 skips the eight characters of <DocUrl>.
	 */
	private static String docUrl(String reply) {
		assertTrue(reply, reply.startsWith("<StatusCode>0</StatusCode>"));
		String url = reply.substring(reply.indexOf("<DocUrl>") + 8, reply.indexOf("</DocUrl>"));
		assertTrue(reply, url.matches("DocId=\\d+"));
		return url;
	}

	/** The reply to the k-th document of a multiple upload. */
	private static String response(String reply, int k) {
		// For k=2 the opening tag <DocResponse2> is 14 characters long, so this returns the text
		// between it and </DocResponse2>. Documents are numbered from 1 in the order they were
		// given.
		return reply.substring(reply.indexOf("<DocResponse" + k + ">") + ("<DocResponse" + k + ">").length(),
				reply.indexOf("</DocResponse" + k + ">"));
	}

	private static String statusCode(String reply) {
		// 12 is the length of <StatusCode>. A reply without that tag gives indexOf -1, so
		// substring throws.
		return reply.substring(reply.indexOf("<StatusCode>") + 12, reply.indexOf("</StatusCode>"));
	}

	@Test
	public void customAddDocFilesPdfThatComesBackUnchanged() throws Exception {
		File pdf = PdfCompressionTest.pdf(folder.getRoot(), "claim.pdf", 2);
		byte[] content = Files.readAllBytes(pdf.toPath());

		Map<String, Object> fetched = client.getDocumentData(docUrl(addDoc(pdf, "pdf", "PT-9", "Claim_Form")));

		assertEquals("SUCCESS", fetched.get("FILE_STATUS"));
		assertEquals("0", fetched.get("FILE_STATUS_CODE"));
		assertEquals("Claim_Form.pdf", fetched.get("FILE_NAME"));
		assertEquals("application/pdf", fetched.get("FILE_MIME_TYPE"));
		assertArrayEquals(content, (byte[]) fetched.get("FILE_DATA"));
		// The upload goes through a Processing folder beside the file, and the test expects that
		// folder to exist and be empty after filing. If the folder were missing, list() would give
		// null and the check would throw.
		assertTrue(new File(folder.getRoot(), "Processing").list().length == 0);
	}

	@Test
	public void pngIsFiledAndFetchedAsJpeg() throws Exception {
		// A PNG is expected to come back named Photo.jpg with the JPEG type and the JPEG start
		// bytes FF D8.
		File png = CompressJPGTest.picture(folder.getRoot(), "png");

		Map<String, Object> fetched = client.getDocumentData(docUrl(addDoc(png, "png", "0", "Photo")));

		assertEquals("Photo.jpg", fetched.get("FILE_NAME"));
		assertEquals("image/jpeg", fetched.get("FILE_MIME_TYPE"));
		byte[] data = (byte[]) fetched.get("FILE_DATA");
		// & 0xFF turns the signed byte -1 into 255 so that it compares equal to 0xFF.
		assertEquals(0xFF, data[0] & 0xFF);
		assertEquals(0xD8, data[1] & 0xFF);
	}

	@Test
	public void customAddDocFilesValuesWithMarkupCharacters() throws Exception {
		File pdf = PdfCompressionTest.pdf(folder.getRoot(), "claim.pdf", 1);

		// Ampersands and angle brackets in the values must reach the server intact: the name read
		// back keeps the raw &.
		String reply = client.customAddDoc(pdf.getPath(), "pdf", "Smith & Sons", "Claim", "Motor", "CL-1", "PT-9",
				"Claims & Invoices", "", "fire <kitchen>");

		assertEquals("Claims & Invoices.pdf", client.getDocumentData(docUrl(reply)).get("FILE_NAME"));
	}

	@Test
	public void customAddDocNamesTheMissingField() {
		// The order follows the six required parameters. Blanking the value at index i is expected
		// to give code A1010 followed by i+1, so an empty ref id at index 4 gives A10105.
		String[] fields = { "Gulf Motor", "Claim", "Motor", "CL-1", "PT-9", "Claim_Form" };
		for (int missing = 0; missing < fields.length; missing++) {
			String[] given = fields.clone();
			given[missing] = "";
			// The path does not exist, so the test relies on validation failing before the file is
			// touched.
			String reply = client.customAddDoc("unused.pdf", "pdf", given[0], given[1], given[2], given[3], given[4],
					given[5], "", "");
			assertEquals("A1010" + (missing + 1), statusCode(reply));
		}
	}

	@Test
	public void customMultipleAddDocAnswersEachFile() throws Exception {
		File first = PdfCompressionTest.pdf(folder.getRoot(), "one.pdf", 1);
		File second = PdfCompressionTest.pdf(folder.getRoot(), "two.pdf", 1);

		String reply = client.customMultipleAddDoc(new String[] { first.getPath(), second.getPath() },
				new String[] { "pdf", "pdf" }, "Gulf Motor", "Claim", "Motor", "CL-2", "PT-9",
				new String[] { "Police_Report", "Invoice" }, "", new String[] { "", "" });

		// Each DocResponse must carry its own status 0 and DocUrl, and the two document ids must
		// differ.
		assertNotEquals(docUrl(response(reply, 1)), docUrl(response(reply, 2)));
	}

	@Test
	public void customAddVersionStoresNewContentAsMinorVersion() throws Exception {
		String docUrl = docUrl(addDoc(PdfCompressionTest.pdf(folder.getRoot(), "v1.pdf", 1), "pdf", "PT-9", "Policy"));
		File newContent = PdfCompressionTest.pdf(folder.newFolder("next"), "v2.pdf", 3);
		byte[] content = Files.readAllBytes(newContent.toPath());
		// An unrelated file in the Processing folder beside the new content must survive the
		// version upload, so only the uploaded file's own working copy may be removed.
		File otherUpload = PdfCompressionTest.pdf(folder.newFolder("next", "Processing"), "other.pdf", 1);

		String reply = client.customAddVersion(newContent.getPath(), "pdf", docUrl, "signed & sealed copy");

		// The first check-in after the 1.0 filing is numbered 1.1 and appended to the original
		// DocUrl. getDocumentData on the unchanged DocUrl must then answer the new version's
		// bytes.
		assertEquals("<StatusCode>0</StatusCode><StatusDesc>File saved succesfully.</StatusDesc><DocUrl>" + docUrl
				+ "&versionNumber=1.1</DocUrl>", reply);
		assertArrayEquals(content, (byte[]) client.getDocumentData(docUrl).get("FILE_DATA"));
		assertTrue(otherUpload.exists());
	}

	@Test
	public void customAddVersionOfMissingDocumentFails() throws Exception {
		File pdf = PdfCompressionTest.pdf(folder.getRoot(), "v1.pdf", 1);

		// DocId 999999 is never filed here. The failure must show as a non-zero status with an
		// empty DocUrl rather than as an exception.
		String reply = client.customAddVersion(pdf.getPath(), "pdf", "DocId=999999", "");

		assertTrue(reply, !statusCode(reply).equals("0") && reply.endsWith("<DocUrl></DocUrl>"));
	}

	private static DocumentData documentData(File file, String extension, String name) {
		DocumentData data = new DocumentData();
		data.setFilePath(file.getPath());
		data.setFileExtension(extension);
		data.setDocumentName(name);
		data.setRemarks("scanned at branch");
		return data;
	}

	/**
	 * Keys are level numbers and values are folder names: Claims at level 1 and CL-3 at level 2.
	 */
	private static HashMap<Integer, String> hierarchy() {
		HashMap<Integer, String> hierarchy = new HashMap<Integer, String>();
		hierarchy.put(2, "CL-3");
		hierarchy.put(1, "Claims");
		return hierarchy;
	}

	/**
	 * DataClassName selects the data class and the other entries are field values. An empty name
	 * is used below to get code A10106.
	 */
	private static HashMap<String, String> values(String dataClassName) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("DataClassName", dataClassName);
		values.put("Claim_Number", "CL-3");
		values.put("Remarks", "");
		return values;
	}

	@Test
	public void uploadSingleDocumentFilesIntoGivenHierarchy() throws Exception {
		File pdf = PdfCompressionTest.pdf(folder.getRoot(), "single.pdf", 1);
		byte[] content = Files.readAllBytes(pdf.toPath());

		String reply = client.uploadSingleDocument("Retail", documentData(pdf, "pdf", "Survey"), hierarchy(),
				values("QICRetail"));

		Map<String, Object> fetched = client.getDocumentData(docUrl(reply));
		assertEquals("Survey.pdf", fetched.get("FILE_NAME"));
		assertArrayEquals(content, (byte[]) fetched.get("FILE_DATA"));
	}

	@Test
	public void uploadSingleDocumentFilesValuesWithMarkupCharacters() throws Exception {
		File pdf = PdfCompressionTest.pdf(folder.getRoot(), "single.pdf", 1);
		HashMap<Integer, String> hierarchy = hierarchy();
		// Markup characters go into a folder name, a field value and the document name, and the
		// filed name must come back unchanged.
		hierarchy.put(1, "Claims & Recoveries");
		HashMap<String, String> values = values("QICRetail");
		values.put("Claim_Number", "CL<3>");

		String reply = client.uploadSingleDocument("Retail", documentData(pdf, "pdf", "Survey & Report"), hierarchy,
				values);

		assertEquals("Survey & Report.pdf", client.getDocumentData(docUrl(reply)).get("FILE_NAME"));
	}

	@Test
	public void uploadSingleDocumentNeedsDataClassName() throws Exception {
		File pdf = PdfCompressionTest.pdf(folder.getRoot(), "single.pdf", 1);

		String reply = client.uploadSingleDocument("Retail", documentData(pdf, "pdf", "Survey"), hierarchy(),
				values(""));

		// A10106 is the code expected when DataClassName is empty.
		assertEquals("A10106", statusCode(reply));
	}

	@Test
	public void uploadMultipleDocumentsAnswersEachDocument() throws Exception {
		List<DocumentData> documents = new ArrayList<DocumentData>();
		documents.add(documentData(PdfCompressionTest.pdf(folder.getRoot(), "a.pdf", 1), "pdf", "Estimate"));
		// A BMP document is expected to be filed as JPEG, as the PNG above is.
		documents.add(documentData(CompressJPGTest.picture(folder.getRoot(), "bmp"), "bmp", "Damage"));

		String reply = client.uploadMultipleDocuments("Retail", documents, hierarchy(), values("QICRetail"));

		// Only checks that the first document got status 0 and a well-formed DocUrl.
		docUrl(response(reply, 1));
		assertEquals("image/jpeg", client.getDocumentData(docUrl(response(reply, 2))).get("FILE_MIME_TYPE"));
	}

	@Test
	public void getDocumentDataOfMissingDocumentIsError() {
		// An unknown DocId gives a map whose FILE_STATUS begins with ERROR and which has no
		// FILE_DATA, instead of an exception.
		Map<String, Object> fetched = client.getDocumentData("DocId=999999");

		assertTrue((String) fetched.get("FILE_STATUS"), ((String) fetched.get("FILE_STATUS")).startsWith("ERROR"));
		assertNull(fetched.get("FILE_DATA"));
	}
}
