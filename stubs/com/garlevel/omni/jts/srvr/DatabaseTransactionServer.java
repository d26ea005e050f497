// Stand-in for the DMS server, which no registry serves: a small server on this machine that answers
// the client's XML calls and keeps the image store, over HTTP. Users and connections are tables in
// an in-memory H2 database; folders, documents, versions and images live in memory.
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DatabaseTransactionServer {
	public static Logger xmlLog = Logger.getLogger("xmlLog");

	private final String cabinetName;
	private final Connection db;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, DataClass> dataClasses = new LinkedHashMap<String, DataClass>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Integer> folders = new HashMap<String, Integer>();
	private final Map<Integer, String> folderDataClasses = new HashMap<Integer, String>();
	private final Map<Integer, Document> documents = new HashMap<Integer, Document>();
	private int lastImage, lastFolder, lastDocument;

	/** Serves with the settings file named in args, or stubs/dms-server.properties, until stopped. */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/dms-server.properties")) {
			settings.load(in);
		}
		DatabaseTransactionServer dms = new DatabaseTransactionServer(settings);
		int port = Integer.parseInt(settings.getProperty("port"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", dms::call);
		server.createContext("/image", dms::image);
		server.start();
		System.out.println("DMS server for cabinet " + dms.cabinetName + " on port " + port);
	}

	DatabaseTransactionServer(Properties settings) throws SQLException {
		cabinetName = settings.getProperty("cabinet");
		db = DriverManager.getConnection("jdbc:h2:mem:");
		try (Statement st = db.createStatement()) {
			st.execute("CREATE TABLE PDBUSER (USERINDEX INT AUTO_INCREMENT PRIMARY KEY, USERNAME VARCHAR(64) UNIQUE,"
					+ " USERPASSWORD VARCHAR(64))");
			st.execute("CREATE TABLE PDBCONNECTION (USERINDEX INT, RANDOMNUMBER INT UNIQUE)");
		}
		int fieldId = 0;
		for (String key : settings.stringPropertyNames()) {
			if (key.startsWith("user.")) {
				update("INSERT INTO PDBUSER (USERNAME, USERPASSWORD) VALUES (?, ?)", key.substring(5),
						settings.getProperty(key));
			} else if (key.startsWith("dataclass.")) {
				DataClass dataClass = new DataClass(dataClasses.size() + 1, key.substring(10));
				for (String field : settings.getProperty(key).split(",")) {
					String[] nameAndType = field.trim().split(":");
					dataClass.fields.add(new String[] { nameAndType[0], String.valueOf(++fieldId), nameAndType[1] });
				}
				dataClasses.put(dataClass.name, dataClass);
			}
		}
	}

	private static class DataClass {
		final int index;
		final String name;
		final List<String[]> fields = new ArrayList<String[]>(); // name, id, type

		DataClass(int index, String name) {
			this.index = index;
			this.name = name;
		}

		String[] field(String nameOrId) throws DMSError {
			for (String[] field : fields) {
				if (field[0].equalsIgnoreCase(nameOrId) || field[1].equals(nameOrId)) {
					return field;
				}
			}
			throw new DMSError(-71, "No field " + nameOrId + " in data class " + name);
		}
	}

	private static class Document {
		String name, type, pages, comment;
		int folderIndex;
		boolean checkedOut;
		final Map<String, String> values = new HashMap<String, String>();
		final List<String[]> versions = new ArrayList<String[]>(); // number, ISIndex, size, CreatedByAppName
	}

	private static class DMSError extends Exception {
		final int code;

		DMSError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private void call(HttpExchange exchange) throws IOException {
		String input = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		XMLParser parser = new XMLParser(input);
		String option = parser.getValueOf("Option");
		String statusTag = option.equals("APSelect") ? "MainCode" : "Status", output;
		try {
			checkWellFormed(input);
			output = "<" + statusTag + ">0</" + statusTag + ">" + answer(option, parser, input);
		} catch (DMSError e) {
			output = failure(statusTag, e.code, e.getMessage());
		} catch (SQLException | RuntimeException e) {
			output = failure(statusTag, -1, e.toString());
		}
		reply(exchange, 200, ("<?xml version=\"1.0\"?><" + option + "_Output><Option>" + option + "</Option>"
				+ output + "</" + option + "_Output>").getBytes(StandardCharsets.UTF_8));
	}

	private static String failure(String statusTag, int code, String message) {
		message = escape(message);
		return "<" + statusTag + ">" + code + "</" + statusTag + "><Error>" + message + "</Error><Exception>"
				+ message + "</Exception>";
	}

	/** A call is read as XML, so one that is not well-formed fails. */
	private static void checkWellFormed(String input) throws DMSError {
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(input)));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new DMSError(-3, "Call is not well-formed XML: " + e.getMessage());
		}
	}

	/** The text with the characters that XML markup uses written as entities. */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String answer(String option, XMLParser in, String input) throws DMSError, SQLException {
		if (option.equals("APSelect")) {
			return select(in.getValueOf("Query"));
		} else if (option.equals("NGOConnectCabinet")) {
			return connect(in);
		}
		checkSession(in.getValueOf("UserDBId"));
		switch (option) {
		case "NGOGetIDFromName":
			return "<ObjectIndex>" + dataClass(in.getValueOf("ObjectName")).index + "</ObjectIndex>";
		case "NGOGetDataDefProperty":
			return dataDefinition(in.getValueOf("DataDefIndex"));
		case "NGOBlkLoad":
			return bulkLoad(in, input);
		case "NGOChangeFolderProperty":
			int folderIndex = parseIndex(in.getValueOf("FolderIndex"));
			if (!folders.containsValue(folderIndex)) {
				throw new DMSError(-80, "No folder " + folderIndex);
			}
			folderDataClasses.put(folderIndex, dataClass(in.getValueOf("DataDefName")).name);
			return "";
		case "NGOGetDocumentProperty":
			Document document = document(in.getValueOf("DocumentIndex"));
			String[] version = document.versions.get(document.versions.size() - 1);
			return "<Document><DocumentName>" + escape(document.name) + "</DocumentName><ISIndex>" + version[1]
					+ "</ISIndex><CreatedByAppName>" + escape(version[3]) + "</CreatedByAppName></Document>";
		case "NGOCheckinCheckoutExt":
			return checkInOrOut(in);
		default:
			throw new DMSError(-1, "Unknown call " + option);
		}
	}

	/** Runs the query and answers the first row's values, each as a td. */
	private String select(String query) throws SQLException {
		StringBuilder row = new StringBuilder("<Results><Record>");
		try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(query)) {
			if (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.append("<td>").append(escape(String.valueOf(rs.getString(i)))).append("</td>");
				}
			}
		}
		return row.append("</Record></Results>").toString();
	}

	private String connect(XMLParser in) throws DMSError, SQLException {
		checkCabinet(in.getValueOf("CabinetName"));
		try (PreparedStatement st = db.prepareStatement(
				"SELECT USERINDEX FROM PDBUSER WHERE UPPER(USERNAME) = UPPER(?) AND USERPASSWORD = ?")) {
			st.setString(1, in.getValueOf("UserName"));
			st.setString(2, in.getValueOf("UserPassword"));
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					throw new DMSError(-51, "Invalid user name or password");
				}
				int session = 1 + random.nextInt(Integer.MAX_VALUE - 1);
				update("INSERT INTO PDBCONNECTION (USERINDEX, RANDOMNUMBER) VALUES (?, ?)", rs.getInt(1), session);
				return "<UserDBId>" + session + "</UserDBId>";
			}
		}
	}

	private void checkCabinet(String name) throws DMSError {
		if (!cabinetName.equals(name)) {
			throw new DMSError(-2, "No cabinet " + name);
		}
	}

	private void checkSession(String userDBId) throws DMSError, SQLException {
		try (PreparedStatement st = db
				.prepareStatement("SELECT 1 FROM PDBCONNECTION WHERE CAST(RANDOMNUMBER AS VARCHAR) = ?")) {
			st.setString(1, userDBId.trim());
			try (ResultSet rs = st.executeQuery()) {
				if (!rs.next()) {
					throw new DMSError(-50, "Invalid session " + userDBId);
				}
			}
		}
	}

	private void update(String sql, Object... values) throws SQLException {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setObject(i + 1, values[i]);
			}
			st.executeUpdate();
		}
	}

	private DataClass dataClass(String name) throws DMSError {
		DataClass dataClass = dataClasses.get(name);
		if (dataClass == null) {
			throw new DMSError(-70, "No data class " + name);
		}
		return dataClass;
	}

	private String dataDefinition(String index) throws DMSError {
		for (DataClass dataClass : dataClasses.values()) {
			if (String.valueOf(dataClass.index).equals(index.trim())) {
				StringBuilder out = new StringBuilder("<DataDefinition><DataDefIndex>" + dataClass.index
						+ "</DataDefIndex><DataDefName>" + dataClass.name + "</DataDefName><Fields>");
				for (String[] field : dataClass.fields) {
					out.append("<Field><IndexName>" + field[0] + "</IndexName><IndexId>" + field[1]
							+ "</IndexId><IndexType>" + field[2] + "</IndexType></Field>");
				}
				return out.append("</Fields></DataDefinition>").toString();
			}
		}
		throw new DMSError(-70, "No data class with index " + index);
	}

	/** Makes the missing folders of RootFolderPath and FolderName, then adds the document there. */
	private String bulkLoad(XMLParser in, String input) throws DMSError {
		String isIndex = in.getValueOf("Imageindex") + "#" + in.getValueOf("VolumeIndex") + "#";
		if (!images.containsKey(isIndex)) {
			throw new DMSError(-100, "No image " + isIndex);
		}
		Document document = new Document();
		String dataClassName = in.getValueOf("DataClassDoc");
		if (!dataClassName.isEmpty()) {
			DataClass dataClass = dataClass(dataClassName);
			for (String field : all("DocField", input)) {
				XMLParser docField = new XMLParser(field);
				String nameOrId = docField.getValueOf("DocIndexId");
				String[] definition = dataClass.field(nameOrId.isEmpty() ? docField.getValueOf("DocIndexName") : nameOrId);
				document.values.put(definition[0], docField.getValueOf("DocIndexValue"));
			}
		}
		String[] path = (in.getValueOf("RootFolderPath") + "/" + in.getValueOf("FolderName")).split("/+");
		checkCabinet(path[0]);
		String folderPath = "";
		for (int i = 1; i < path.length; i++) {
			folderPath += "/" + path[i];
			document.folderIndex = folders.computeIfAbsent(folderPath, created -> ++lastFolder);
		}
		document.name = in.getValueOf("DocumentName");
		document.type = in.getValueOf("DocumentType");
		document.pages = in.getValueOf("DocPages");
		document.comment = in.getValueOf("Comment");
		document.versions.add(new String[] { "1.0", isIndex, in.getValueOf("DocSize"), in.getValueOf("CreatedbyAppname") });
		documents.put(++lastDocument, document);
		return "<DocumentIndex>" + lastDocument + "</DocumentIndex><ParentFolderIndex>" + document.folderIndex
				+ "</ParentFolderIndex>";
	}

	private static List<String> all(String tag, String xml) {
		List<String> found = new ArrayList<String>();
		Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		while (matcher.find()) {
			found.add(matcher.group(1));
		}
		return found;
	}

	private static int parseIndex(String index) throws DMSError {
		try {
			return Integer.parseInt(index.trim());
		} catch (NumberFormatException e) {
			throw new DMSError(-1, "Invalid index " + index);
		}
	}

	private Document document(String index) throws DMSError {
		Document document = documents.get(parseIndex(index));
		if (document == null) {
			throw new DMSError(-90, "No document " + index);
		}
		return document;
	}

	/** Flag Y checks the document out; flag N checks it in as a new minor version with the new image. */
	private String checkInOrOut(XMLParser in) throws DMSError {
		Document document = document(in.getValueOf("DocumentIndex"));
		if (in.getValueOf("CheckInOutFlag").equals("Y")) {
			if (document.checkedOut) {
				throw new DMSError(-91, "Document " + in.getValueOf("DocumentIndex") + " is checked out already");
			}
			document.checkedOut = true;
			return "";
		}
		if (!document.checkedOut) {
			throw new DMSError(-92, "Document " + in.getValueOf("DocumentIndex") + " is not checked out");
		}
		String isIndex = in.getValueOf("ISIndex");
		if (!images.containsKey(isIndex)) {
			throw new DMSError(-100, "No image " + isIndex);
		}
		String number = "1." + document.versions.size();
		document.versions.add(new String[] { number, isIndex, in.getValueOf("DocumentSize"),
				in.getValueOf("CreatedByAppName") });
		document.checkedOut = false;
		return "<DocumentVersionNo>" + number + "</DocumentVersionNo>";
	}

	/** The image store: a POST adds an image to the volume, a GET with its index answers it. */
	private void image(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] nameAndValue = pair.split("=", 2);
			query.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
		}
		String volume = query.get("volume");
		byte[] body = exchange.getRequestBody().readAllBytes(), image;
		int status = 200;
		if (!cabinetName.equals(query.get("cabinet"))) {
			status = 404;
			image = failure("Status", -2, "No cabinet " + query.get("cabinet")).getBytes(StandardCharsets.UTF_8);
		} else if (exchange.getRequestMethod().equals("POST")) {
			images.put(++lastImage + "#" + volume + "#", body);
			image = ("<Status>0</Status><ImageIndex>" + lastImage + "</ImageIndex><VolumeIndex>" + volume
					+ "</VolumeIndex>").getBytes(StandardCharsets.UTF_8);
		} else {
			String isIndex = query.get("index") + "#" + volume + "#";
			image = images.get(isIndex);
			if (image == null) {
				status = 404;
				image = failure("Status", -100, "No image " + isIndex).getBytes(StandardCharsets.UTF_8);
			}
		}
		reply(exchange, status, image);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
