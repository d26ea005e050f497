/*
 * Uploads files to a document server, adds new versions of stored documents and downloads them. It
 * works by sending hand-built XML requests through WFCallBroker, while file bytes go through the
 * image-server calls of CPISDocumentTxn and CImageServer. The upload and download calls reload
 * connection settings from DMS.properties into instance fields, then reuse a session the
 * configured user already holds (found by a database query) or open a new one; adding a version
 * always opens a new session. An upload moves the file into a Processing subfolder, may compress
 * images, stores the bytes, deletes the local copy, then registers the document with its
 * data-class fields under a folder path built from the caller's values. Uploads and versions
 * return a StatusCode/StatusDesc/DocUrl string, downloads a map, and the constructor must run
 * first because it sets the static logger the upload methods use.
 */
package com.garlevel.ws.client;

import ISPack.CImageServer;
import ISPack.CPISDocumentTxn;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.DataObject.JPDBString;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.pdf.PDF;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.opall.Viewer;
import com.garlevel.wfdesktop.xmlapi.WFCallBroker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * An instance keeps per-call state in its fields: each public call overwrites the connection
 * settings, session id, error code and image index, so calls on one instance must not overlap.
 */
public class CustomAddDocClient {
	/**
	 * Connection settings copied from DMS.properties on each call, plus the session id
	 * (strUserDBID) and the errCode/errMsg pair that the add-version and download paths fill from
	 * server replies and copy into their results.
	 */
	String sJtsAddress, sPortID, sCabinetName, sVolumeID, strUserDBID, sUserName, sUserPassword, errCode, errMsg;
	/**
	 * Receives the image index and volume id that AddDocument_MT assigns to the stored file; a
	 * fresh object is made at the start of each upload or version call so values from an earlier
	 * call are not reused.
	 */
	JPISIsIndex NewIsIndex;
	/**
	 * Static but assigned only in the constructor, so any method that logs through it needs an
	 * instance to have been constructed before it runs.
	 */
	private static Logger mLogger;

	/**
	 * Configures log4j from DMSlog4j.properties, which getResourceAsStream resolves relative to
	 * this class's package because the name has no leading slash; any failure is printed and
	 * written to the fallback day log, and construction still completes.
	 */
	public CustomAddDocClient() {
		try {
			// WriteToLog writes straight to a dated file under user.dir, so this trace exists even
			// when the log4j setup below fails.
			WriteToLog("Inside Constructor", "");
			InputStream is = getClass().getResourceAsStream("DMSlog4j.properties");
			Properties childLogProperties = new Properties();
			childLogProperties.load(is);
			is.close();
			// The appender path must contain a "/": the folder is everything before the last
			// slash, so "logs/app/dms.log" gives "logs/app", and a path with no slash makes
			// substring(0, -1) throw, skipping configuration.
			String orgFileName = childLogProperties.getProperty("log4j.appender.mLogger.File");
			WriteToLog("orgFileName " + orgFileName, "");

			// create the folder that holds the log file
			File file = new File(orgFileName.substring(0, orgFileName.lastIndexOf("/")));

			// mkdirs creates every missing parent and runs before configure, so the file appender
			// finds its folder when log4j sets it up.
			file.mkdirs();

			WriteToLog("orgFileName " + orgFileName, "");
			PropertyConfigurator.configure(childLogProperties);

		} catch (Exception e) {
			WriteToLog("Exception : " + e, "");
			e.printStackTrace();
		}

		// Outside the try, so the logger is fetched even when configuration failed; it then logs
		// with whatever log4j configuration is already in effect.
		mLogger = Logger.getLogger("mLogger");
	}

	/**
	 * Stores one file and files it under root/company/lineOfBusiness/type/refNumber, adding a
	 * refId level unless refId is "0", and tags it with data-class fields. When refId is "0",
	 * refNumber fills Policy_Number; otherwise refNumber fills Claim_Number and refId fills
	 * Party_ID. The location argument is only logged. On success DocUrl holds "DocId=<index>";
	 * each failing step past the extension trim returns its own A-code instead of throwing.
	 */
	public String customAddDoc(String filePath, String fileExtension, String companyName, String type,
			String lineOfBusiness, String refNumber, String refId, String documentName, String location, String remarks)

	{
		mLogger.info("Inside CustomAddDoc ### filepath : " + filePath + " , fileExtension : " + fileExtension
				+ " , companyName " + companyName + " , type : " + type + " ,lineOfBusiness : " + lineOfBusiness
				+ " , " + refNumber + " , refId : " + refId + " , documentName : " + documentName + " , location : "
				+ location + " , remarks : " + remarks);
		// A null fileExtension fails here, before any try block, so that case throws rather than
		// returning a status string.
		fileExtension = fileExtension.trim();

		// Reset on every call because these are instance fields read later in the call.
		errCode = "0";
		errMsg = "";

		NewIsIndex = new JPISIsIndex();

		InputStream is = null;
		// remarksVal keeps the escaped remarks for the bulk-load Comment element; sLocale holds
		// the NOCHANGE marker used to fall back to the caller's extension after type detection.
		String sFTSFlag = "N", sTranFlag = "1", sLocale = "NOCHANGE", strGroupIndex, remarksVal = remarks;
		String isIndex = null;
		String[] odNameAndSize;
		String odDocumentType, odNoOfPages, odDocExtension;

		String retailInsDatClassName, retailInsRootFoldName;
		try {
			mLogger.debug("Reading DMS.properties file started");
			is = getClass().getResourceAsStream("DMS.properties");
			Properties DMSProperties = new Properties();
			// A missing DMS.properties makes getResourceAsStream return null and load throw, which
			// the catch turns into A20101.
			DMSProperties.load(is);

			sJtsAddress = DMSProperties.getProperty("jtsAddress");
			sPortID = DMSProperties.getProperty("portId");
			sCabinetName = DMSProperties.getProperty("cabinetName");
			sVolumeID = DMSProperties.getProperty("volumeId");
			sUserName = DMSProperties.getProperty("userName");
			sUserPassword = DMSProperties.getProperty("userPassword");
			retailInsDatClassName = DMSProperties.getProperty("RetailInsurance_DC_Name");
			retailInsRootFoldName = DMSProperties.getProperty("RetailInsurance_RootFolderName");
			// An unset or empty root property falls back to a fixed root name, so the folder path
			// built below always starts with a root segment.
			if (retailInsRootFoldName == null || retailInsRootFoldName.equalsIgnoreCase("")) {
				retailInsRootFoldName = "QICRetail";
			}
			mLogger.debug("Reading DMS.properties file completed, sJtsAddress : " + sJtsAddress + " , sPortID : "
					+ sPortID + " , sCabinetName : " + sCabinetName + " , sVolumeID : " + sVolumeID + " , sUserName : "
					+ sUserName + " , sDataClassName : " + retailInsDatClassName + " , retailInsRootFoldName : "
					+ retailInsRootFoldName);
		} catch (Exception e) {
			String msg = "Error While Reading DMS Server Properties : " + e.getMessage();

			mLogger.error(msg);
			System.out.println(msg);
			e.printStackTrace();
			msg = "<StatusCode>" + "A20101" + "</StatusCode><StatusDesc>" + msg + "</StatusDesc><DocUrl></DocUrl>";
			return msg;
		} finally {
			// Closing happens in finally so the stream is released on both paths; a close failure
			// returns A20102 even after a good load, and a return from finally replaces any return
			// from the catch.
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					String msg = "Error While Reading DMS Server Properties : " + e.getMessage();
					mLogger.error(msg);
					System.out.println(msg);
					e.printStackTrace();
					msg = "<StatusCode>" + "A20102" + "</StatusCode><StatusDesc>" + msg
							+ "</StatusDesc><DocUrl></DocUrl>";
					return msg;
				}
			}
		}
		try {
			String strPart = "", strParentFolderName;
			// Mandatory values are checked in this order and only the first missing one is
			// reported, with codes A10101 to A10106; remarks, location and the file arguments are
			// not checked here.
			if (companyName == null || companyName.equals("")) {
				strPart = "<StatusCode>" + "A10101"
						+ "</StatusCode><StatusDesc>CompanyNameNotSpecified</StatusDesc><DocUrl></DocUrl>";
				return strPart;
			} else if (type == null || type.equals("")) {
				strPart = "<StatusCode>" + "A10102"
						+ "</StatusCode><StatusDesc>TypeNotSpecified</StatusDesc><DocUrl></DocUrl>";
				return strPart;
			} else if (lineOfBusiness == null || lineOfBusiness.equals("")) {
				strPart = "<StatusCode>" + "A10103"
						+ "</StatusCode><StatusDesc>LineOfBusinessNotSpecified</StatusDesc><DocUrl></DocUrl>";
				return strPart;
			} else if (refNumber == null || refNumber.equals("")) {
				strPart = "<StatusCode>" + "A10104"
						+ "</StatusCode><StatusDesc>RefNumberNotSpecified</StatusDesc><DocUrl></DocUrl>";
				return strPart;
			} else if (refId == null || refId.equals("")) {
				strPart = "<StatusCode>" + "A10105"
						+ "</StatusCode><StatusDesc>RefIdNotSpecified</StatusDesc><DocUrl></DocUrl>";
				return strPart;
			} else if (documentName == null || documentName.equals("")) {
				strPart = "<StatusCode>" + "A10106"
						+ "</StatusCode><StatusDesc>DocumentNameNotSpecified</StatusDesc><DocUrl></DocUrl>";
				return strPart;
			} else {
				mLogger.debug("All Mandatory fileds present");
				// the values go into the request XML as text
				companyName = escapeXml(companyName);
				type = escapeXml(type);
				lineOfBusiness = escapeXml(lineOfBusiness);
				refNumber = escapeXml(refNumber);
				refId = escapeXml(refId);
				documentName = escapeXml(documentName);
				// Remarks may be null; escapeXml passes null through, and the bulk-load builder
				// later swaps a null or blank comment for its default text.
				remarks = escapeXml(remarks);
				remarksVal = remarks;
				// The data class name gets the same fixed default as the root folder when its
				// property is unset.
				if (retailInsDatClassName == null || retailInsDatClassName.equalsIgnoreCase("")) {
					retailInsDatClassName = "QICRetail";
				}

				// Example with root "Root", companyName "ACME", lineOfBusiness "Motor", type
				// "Claim", refNumber "R1": refId "0" gives "Root/ACME/Motor/Claim/R1", and refId
				// "P9" gives "Root/ACME/Motor/Claim/R1/P9".
				if (refId.equals("0")) {
					if (retailInsRootFoldName == null || retailInsRootFoldName.equalsIgnoreCase("")) {
						strParentFolderName = companyName + "/" + lineOfBusiness + "/" + type + "/" + refNumber;
					} else {
						strParentFolderName = retailInsRootFoldName + "/" + companyName + "/" + lineOfBusiness + "/"
								+ type + "/" + refNumber;
					}
				} else if (retailInsRootFoldName == null || retailInsRootFoldName.equalsIgnoreCase("")) {
					strParentFolderName = companyName + "/" + lineOfBusiness + "/" + type + "/" + refNumber + "/"
							+ refId;
				} else {
					strParentFolderName = retailInsRootFoldName + "/" + companyName + "/" + lineOfBusiness + "/" + type
							+ "/" + refNumber + "/" + refId;
				}

				mLogger.info("strHierarchy to be created in Omnidocs : " + strParentFolderName);

				String strGetAPSelectInXML, strGetAPSelectOPXML, strFinalError = null, mainCode = "";
				XMLParser objXMLParser;
				try {
					// Looks for the connection the configured user already holds; the name is
					// upper-cased to match UPPER(USERNAME), so the match ignores case, and the
					// reply's td element is taken as the session id.
					String strExtDBQuery = "SELECT RANDOMNUMBER FROM PDBCONNECTION WHERE USERINDEX=(SELECT USERINDEX FROM PDBUSER WHERE UPPER(USERNAME)='"
							+ sUserName.toUpperCase() + "' )";
					strGetAPSelectInXML = getAPSelectInput(sCabinetName, strExtDBQuery);
					mLogger.debug("Getting existing connection Details Input XML : " + strGetAPSelectInXML);

					// The port is parsed from text here; a missing or non-numeric port makes
					// parseInt throw, and the catch below returns A30102 because mainCode is still
					// empty.
					strGetAPSelectOPXML = WFCallBroker.execute(strGetAPSelectInXML, sJtsAddress,
							Integer.parseInt(sPortID), 1);
					mLogger.debug("Getting existing connection Details Output XML : " + strGetAPSelectOPXML);

					objXMLParser = new XMLParser(strGetAPSelectOPXML);
					mainCode = objXMLParser.getValueOf("MainCode");
					// A null or non-zero MainCode means the query itself failed, and the call
					// stops with A30101.
					if (mainCode == null || !mainCode.equalsIgnoreCase("0")) {
						strFinalError = "Main Code not zero in Getting Existing Connection Detail , Main Code : "
								+ objXMLParser.getValueOf("MainCode") + " , Exception : "
								+ objXMLParser.getValueOf("Exception");
						strGetAPSelectOPXML = null;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A30101" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					} else {
						strUserDBID = objXMLParser.getValueOf("td");
						mLogger.debug("Existing Session ID : " + strUserDBID);
						objXMLParser = null;
					}
				} catch (Exception e) {
					strFinalError = "Exception in Getting Existing Connection Detail , Exception Message : " + e;
					System.out.println(strFinalError);
					mLogger.error(strFinalError);
					// Only an exception before MainCode was read as "0" ends the call here; one
					// thrown after that point is logged and the flow goes on with the session id
					// as it stands.
					if (mainCode == null || !mainCode.equals("0")) {
						strFinalError = "<StatusCode>" + "A30102" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}
				}

				if (mainCode != null && mainCode.equals("0")) {
					Boolean connectedFlag = false;
					// An empty td value means the user holds no session, so a new one is opened
					// with the configured password.
					if (strUserDBID != null && !strUserDBID.equals("")) {
						connectedFlag = true;
					}

					mLogger.debug("Already Loggin Flag : " + connectedFlag);

					if (!connectedFlag) {
						mLogger.debug("Generating new Session");
						strGetAPSelectInXML = getConnectInput(sCabinetName, sUserName, sUserPassword);

						// The input is rebuilt with a masked password only for the log; the
						// request actually sent is the one built just above.
						mLogger.debug("Connect Input XML : " + getConnectInput(sCabinetName, sUserName, "********"));

						strGetAPSelectOPXML = WFCallBroker.execute(strGetAPSelectInXML, sJtsAddress,
								Integer.parseInt(sPortID), 1);
						mLogger.debug("Connect Output XML : " + strGetAPSelectOPXML);

						objXMLParser = new XMLParser(strGetAPSelectOPXML);

						// The connect reply reports its result in Status and its error text in
						// Error rather than MainCode/Exception; a non-zero Status ends the call
						// with A30104.
						if (!objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
							strFinalError = "Main Code not zero in Getting New Connection , Main Code : "
									+ objXMLParser.getValueOf("Status") + " , Exception : "
									+ objXMLParser.getValueOf("Error");
							strGetAPSelectOPXML = null;
							System.out.println(strFinalError);
							mLogger.error(strFinalError);
							strFinalError = "<StatusCode>" + "A30104" + "</StatusCode><StatusDesc>" + strFinalError
									+ "</StatusDesc><DocUrl></DocUrl>";
							return strFinalError;
						}
						// The new session id comes from UserDBId in the connect reply and stays in
						// the field for every later request in this call.
						strUserDBID = objXMLParser.getValueOf("UserDBId");

						mLogger.debug("New Session ID : " + strUserDBID);

						objXMLParser = null;
					}

					mLogger.info("Final Session ID : " + strUserDBID);

					try {
						try {
							File InputDocument = new File(filePath);
							// Processing sits beside the input file; mkdir creates only one level,
							// which is enough because the parent is the input file's own folder.
							File odDestFolder = new File(InputDocument.getParent() + "/Processing");
							if (!odDestFolder.exists())
								odDestFolder.mkdir();
							mLogger.debug("Moving to Processing Folder " + odDestFolder.getAbsolutePath());
							// The moved name keeps everything up to and including the last dot and
							// appends the trimmed extension: "scan.JPEG" with fileExtension "jpg"
							// becomes Processing/scan.jpg. A name without a dot loses its whole
							// base name, because lastIndexOf gives -1 and the prefix is empty.
							File Movedf = new File(odDestFolder.getAbsolutePath() + "/" + InputDocument.getName()
									.substring(0, InputDocument.getName().lastIndexOf(".") + 1) + fileExtension);
							// renameTo reports failure only through its boolean result, and the
							// flow continues with the moved path either way.
							InputDocument.renameTo(Movedf);
							try {
								// Only these raster extensions go through CompressJPG; every other
								// file is stored exactly as moved.
								if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg")
										|| fileExtension.equalsIgnoreCase("gif") || fileExtension.equalsIgnoreCase("bmp")
										|| fileExtension.equalsIgnoreCase("png")) {
									mLogger.debug("File Extension is JPG/BMP/PNG... Before Compression");
									CompressJPG objCompressImage = new CompressJPG();
									File objFile = new File(Movedf.getAbsolutePath());

									mLogger.trace("First Param : " + odDestFolder.getAbsolutePath());
									mLogger.trace("Second Param : " + Movedf.getAbsolutePath());
									mLogger.trace("Third Param : " + "Comp_" + Movedf.getName());

									// The code expects the compressed copy at
									// Processing/Comp_<moved name>; on true that copy replaces the
									// moved file, which is deleted, and on false the uncompressed
									// file is uploaded.
									boolean result = objCompressImage.compressFile(odDestFolder.getAbsolutePath(),
											objFile, "Comp_" + Movedf.getName());
									if (result) {
										Movedf = new File(
												odDestFolder.getAbsolutePath() + "/" + "Comp_" + Movedf.getName());
										objFile.delete();
										objFile = null;
										mLogger.debug("After Compression");

									}

									else
										Movedf = objFile;
								}

							} catch (Exception e) {
								// A compression error is only logged; the upload goes on with
								// whatever file Movedf points at when the error is thrown.
								mLogger.error("Exception in Compression : " + e);
							}

							// From here on filePath names the file inside Processing, which is the
							// copy that gets stored and then deleted.
							filePath = Movedf.getAbsolutePath();
							Movedf = null;
						} catch (Exception e) {
							strFinalError = "Exception in Processing in file , Exception Message : " + e;
							System.out.println(strFinalError);
							mLogger.error(strFinalError);
							strFinalError = "<StatusCode>" + "A40101" + "</StatusCode><StatusDesc>" + strFinalError
									+ "</StatusDesc><DocUrl></DocUrl>";
							return strFinalError;
						}

						// The helper returns "type~pages~extension", for example "I~3~tiff"; each
						// part is a fixed non-empty text or a number, so the split always yields
						// three parts.
						odNameAndSize = getPDBDocTypeAndNoOfPages(filePath).split("~");
						odDocumentType = odNameAndSize[0];
						odNoOfPages = odNameAndSize[1];
						odDocExtension = odNameAndSize[2];

						mLogger.debug("odDocExtension org : " + odDocExtension);

						if (odDocExtension == null) {
							odDocExtension = sLocale;
						}

						// NOCHANGE means the content format was not recognised, so the caller's
						// trimmed extension is used; a recognised format wins, so a PDF sent as
						// "dat" is recorded as "pdf".
						if (odDocExtension.equalsIgnoreCase("NOCHANGE")) {
							odDocExtension = fileExtension;

						}

						mLogger.info("odDocumentType " + odDocumentType + "\n odNoOfPages : " + odNoOfPages
								+ "\n odDocExtension : " + odDocExtension);

						try {
							mLogger.debug("Before Adding the document to SMS");

							// Stores the file on the configured volume and fills NewIsIndex with
							// the new image index and volume id, which later become the ISIndex of
							// the bulk load. Port and volume are parsed as int and narrowed to
							// short, so a value above 32767 wraps.
							CPISDocumentTxn.AddDocument_MT(null, sJtsAddress, (short) Integer.parseInt(sPortID),
									sCabinetName, (short) Integer.parseInt(sVolumeID), filePath,
									new JPDBRecoverDocData(), null, NewIsIndex);

							mLogger.debug("After Adding the document to SMS");

							strFinalError = "";
						} catch (JPISException e) {
							// JPISException carries its own error number and message, which are
							// both added to the A50101 description.
							strFinalError = "JPISException in Adding Document to SMS , Exception Message : " + e
									+ "\nError Code : " + e.m_nError + "\nError Message " + e.m_strMsg;

							System.out.println(strFinalError);
							mLogger.error(strFinalError);
							strFinalError = "<StatusCode>" + "A50101" + "</StatusCode><StatusDesc>" + strFinalError
									+ "</StatusDesc><DocUrl></DocUrl>";
							return strFinalError;
						} catch (Exception e) {
							strFinalError = "Exception in Adding Document to SMS , Exception Message : " + e;
							System.out.println(strFinalError);
							mLogger.error(strFinalError);
							strFinalError = "<StatusCode>" + "A50102" + "</StatusCode><StatusDesc>" + strFinalError
									+ "</StatusDesc><DocUrl></DocUrl>";
							return strFinalError;
						}
					} catch (Exception e) {
						// Anything thrown between the file move and the store, such as during type
						// detection, also ends with A50102.
						strFinalError = "Exception in Adding Document to SMS , Exception Message : " + e;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A50102" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}

					String strDocumentSize;
					try {
						// The size is read before the delete because File.length returns 0 for a
						// file that no longer exists; only the stored copy remains afterwards.
						File objFile = new File(filePath);
						strDocumentSize = String.valueOf(objFile.length());
						objFile.delete();
						objFile = null;
					} catch (Exception e) {
						strFinalError = "Exception in deleting the file , Exception Message : " + e;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A50103" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}

					// The index is compared as text, and both 0 and -1 count as a failed store,
					// ending the call with A50104.
					String adddedImageIndex = NewIsIndex.m_nDocIndex + "";

					mLogger.debug("adddedImageIndex " + adddedImageIndex);

					if (!adddedImageIndex.equalsIgnoreCase("0") && !adddedImageIndex.equalsIgnoreCase("-1")) {
						// ISIndex takes the form "index#volume#", for example "105#3#";
						// getBulkAddDocumentInput splits it on "#" to fill Imageindex and
						// VolumeIndex.
						isIndex = NewIsIndex.m_nDocIndex + "#" + NewIsIndex.m_sVolumeId + "#";

						mLogger.info("isIndex : " + isIndex);

						strGroupIndex = "";

						// Resolves the data class name to its object index; both the properties
						// request and the folder data definition need the index, not the name.
						String strGetIDFromNameInXML = getIDFromNameInput(sCabinetName, strUserDBID,
								retailInsDatClassName);
						mLogger.debug("strGetIDFromNameInXML : " + strGetIDFromNameInXML);

						String strGetIDFromNameOutXML = WFCallBroker.execute(strGetIDFromNameInXML, sJtsAddress,
								Integer.parseInt(sPortID), 1);
						mLogger.debug("strGetIDFromNameOutXML : " + strGetIDFromNameOutXML);

						objXMLParser = new XMLParser(strGetIDFromNameOutXML);

						if (objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {

							String retailInsDatClassIndex = objXMLParser.getValueOf("ObjectIndex");
							objXMLParser = null;
							strGetIDFromNameInXML = null;
							strGetIDFromNameOutXML = null;
							mLogger.debug("strDataclassId " + retailInsDatClassIndex);
							// Fetches the data class definition; the raw reply text, not the
							// parser, is searched below for each field's IndexId.
							String strGetDataDefPropInXML = getDataclassPropertiesInput(sCabinetName, strUserDBID,
									retailInsDatClassIndex);
							mLogger.debug("strGetDataClassPropInXML : " + strGetDataDefPropInXML);

							String strGetDataDefPropOutXML = WFCallBroker.execute(strGetDataDefPropInXML, sJtsAddress,
									Integer.parseInt(sPortID), 1);
							mLogger.debug("strGetDataClassPropOutXML : " + strGetDataDefPropOutXML);

							objXMLParser = new XMLParser(strGetDataDefPropOutXML);

							String strDocumentDataDefinition = "", strFolderDataDefinition = "";

							if (objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
								// Two fragments are built side by side: the document one names the
								// class and lists DocFields, the folder one carries class name and
								// index and lists Fields. The document fragment goes into the bulk
								// load, and the folder one is sent afterwards to the folder the
								// reply names.
								strDocumentDataDefinition += "<DocDataDefinition>";
								strDocumentDataDefinition += "<DataClassDoc>" + retailInsDatClassName
										+ "</DataClassDoc>";
								strFolderDataDefinition += "<DataDefinition>";
								strFolderDataDefinition += "<DataDefName>" + retailInsDatClassName + "</DataDefName>";
								strFolderDataDefinition += "<DataDefIndex>" + retailInsDatClassIndex + "</DataDefIndex>";
								strFolderDataDefinition += "<Fields>";

								String strPropKeyIndx;
								// Takes the text between "Line_Of_Business</IndexName><IndexId>"
								// and the next "</IndexId>", so
								// "...Line_Of_Business</IndexName><IndexId>12</IndexId>..." gives
								// "12". The reply must have IndexId directly after that IndexName,
								// and the same holds for each field looked up below.
								strPropKeyIndx = strGetDataDefPropOutXML.substring(
										strGetDataDefPropOutXML.indexOf("Line_Of_Business<")
												+ "Line_Of_Business</IndexName><IndexId>".length(),
										strGetDataDefPropOutXML.indexOf("</IndexId>",
												strGetDataDefPropOutXML.indexOf("Line_Of_Business<")));

								strDocumentDataDefinition += "<DocField>";
								strDocumentDataDefinition += "<DocIndexId>" + strPropKeyIndx + "</DocIndexId>";
								// Every field in this method is sent as index type S;
								// customAddDocGeneral instead reads each field's type from the
								// definition.
								strDocumentDataDefinition += "<DocIndexType>S</DocIndexType>";
								strDocumentDataDefinition += "<DocIndexValue>" + lineOfBusiness + "</DocIndexValue>";
								strDocumentDataDefinition += "</DocField>";

								strFolderDataDefinition += "<Field>";
								strFolderDataDefinition += "<IndexId>" + strPropKeyIndx + "</IndexId>";
								strFolderDataDefinition += "<IndexType>S</IndexType>";
								strFolderDataDefinition += "<IndexValue>" + lineOfBusiness + "</IndexValue>";
								strFolderDataDefinition += "</Field>";

								// Type and Line_Of_Business are written whatever refId is; the
								// next three fields depend on whether refId is "0".
								strPropKeyIndx = strGetDataDefPropOutXML.substring(
										strGetDataDefPropOutXML.indexOf("Type<")
												+ "Type</IndexName><IndexId>".length(),
										strGetDataDefPropOutXML.indexOf("</IndexId>",
												strGetDataDefPropOutXML.indexOf("Type<")));

								strDocumentDataDefinition += "<DocField>";
								strDocumentDataDefinition += "<DocIndexId>" + strPropKeyIndx + "</DocIndexId>";
								strDocumentDataDefinition += "<DocIndexType>S</DocIndexType>";
								strDocumentDataDefinition += "<DocIndexValue>" + type + "</DocIndexValue>";
								strDocumentDataDefinition += "</DocField>";

								strFolderDataDefinition += "<Field>";
								strFolderDataDefinition += "<IndexId>" + strPropKeyIndx + "</IndexId>";
								strFolderDataDefinition += "<IndexType>S</IndexType>";
								strFolderDataDefinition += "<IndexValue>" + type + "</IndexValue>";
								strFolderDataDefinition += "</Field>";

								// The Claim_Number id is looked up even when refId is "0" and the
								// field is then skipped, so the data class must define it in both
								// cases.
								strPropKeyIndx = strGetDataDefPropOutXML.substring(
										strGetDataDefPropOutXML.indexOf("Claim_Number<")
												+ "Claim_Number</IndexName><IndexId>".length(),
										strGetDataDefPropOutXML.indexOf("</IndexId>",
												strGetDataDefPropOutXML.indexOf("Claim_Number<")));

								// For any refId other than "0", refNumber goes to Claim_Number;
								// for "0" it goes to Policy_Number below, so exactly one of the
								// two carries it.
								if (!refId.equals("0")) {

									strDocumentDataDefinition += "<DocField>";
									strDocumentDataDefinition += "<DocIndexId>" + strPropKeyIndx + "</DocIndexId>";
									strDocumentDataDefinition += "<DocIndexType>S</DocIndexType>";
									strDocumentDataDefinition += "<DocIndexValue>" + refNumber + "</DocIndexValue>";
									strDocumentDataDefinition += "</DocField>";

									strFolderDataDefinition += "<Field>";
									strFolderDataDefinition += "<IndexId>" + strPropKeyIndx + "</IndexId>";
									strFolderDataDefinition += "<IndexType>S</IndexType>";
									strFolderDataDefinition += "<IndexValue>" + refNumber + "</IndexValue>";
									strFolderDataDefinition += "</Field>";
								}

								strPropKeyIndx = strGetDataDefPropOutXML.substring(
										strGetDataDefPropOutXML.indexOf("Policy_Number<")
												+ "Policy_Number</IndexName><IndexId>".length(),
										strGetDataDefPropOutXML.indexOf("</IndexId>",
												strGetDataDefPropOutXML.indexOf("Policy_Number<")));
								if (refId.equals("0")) {

									strDocumentDataDefinition += "<DocField>";
									strDocumentDataDefinition += "<DocIndexId>" + strPropKeyIndx + "</DocIndexId>";
									strDocumentDataDefinition += "<DocIndexType>S</DocIndexType>";
									strDocumentDataDefinition += "<DocIndexValue>" + refNumber + "</DocIndexValue>";
									strDocumentDataDefinition += "</DocField>";

									strFolderDataDefinition += "<Field>";
									strFolderDataDefinition += "<IndexId>" + strPropKeyIndx + "</IndexId>";
									strFolderDataDefinition += "<IndexType>S</IndexType>";
									strFolderDataDefinition += "<IndexValue>" + refNumber + "</IndexValue>";
									strFolderDataDefinition += "</Field>";
								}

								strPropKeyIndx = strGetDataDefPropOutXML.substring(
										strGetDataDefPropOutXML.indexOf("Party_ID<")
												+ "Party_ID</IndexName><IndexId>".length(),
										strGetDataDefPropOutXML.indexOf("</IndexId>",
												strGetDataDefPropOutXML.indexOf("Party_ID<")));
								// Party_ID carries refId, and is added only when refId is not "0".
								if (!refId.equals("0")) {

									strDocumentDataDefinition += "<DocField>";
									strDocumentDataDefinition += "<DocIndexId>" + strPropKeyIndx + "</DocIndexId>";
									strDocumentDataDefinition += "<DocIndexType>S</DocIndexType>";
									strDocumentDataDefinition += "<DocIndexValue>" + refId + "</DocIndexValue>";
									strDocumentDataDefinition += "</DocField>";

									strFolderDataDefinition += "<Field>";
									strFolderDataDefinition += "<IndexId>" + strPropKeyIndx + "</IndexId>";
									strFolderDataDefinition += "<IndexType>S</IndexType>";
									strFolderDataDefinition += "<IndexValue>" + refId + "</IndexValue>";
									strFolderDataDefinition += "</Field>";

								}

								strPropKeyIndx = strGetDataDefPropOutXML.substring(
										strGetDataDefPropOutXML.indexOf("Remarks<")
												+ "Remarks</IndexName><IndexId>".length(),
										strGetDataDefPropOutXML.indexOf("</IndexId>",
												strGetDataDefPropOutXML.indexOf("Remarks<")));

								// Remarks go into the document fields only; the folder fragment
								// gets no Remarks field.
								strDocumentDataDefinition += "<DocField>";
								strDocumentDataDefinition += "<DocIndexId>" + strPropKeyIndx + "</DocIndexId>";
								strDocumentDataDefinition += "<DocIndexType>S</DocIndexType>";
								strDocumentDataDefinition += "<DocIndexValue>" + remarks + "</DocIndexValue>";
								strDocumentDataDefinition += "</DocField>";

								strFolderDataDefinition += "</Fields>";
								strFolderDataDefinition += "</DataDefinition>";
								strDocumentDataDefinition += "</DocDataDefinition>";
								mLogger.debug("strDataclassData XML : " + strDocumentDataDefinition);
								mLogger.debug("strFolderDataclassData XML : " + strFolderDataDefinition);

								// The path built above ends with a slash only when the last value
								// itself does, so only then does this trim change anything.
								if (strParentFolderName.endsWith("/")) {
									strParentFolderName = strParentFolderName.substring(0,
											strParentFolderName.length() - 1);
									mLogger.debug("FolderHierarchy after removing last slash : " + strParentFolderName);
								}

								// The last segment becomes the folder that holds the document and
								// the rest, prefixed with the cabinet, its parent path:
								// "Root/ACME/Motor/Claim/R1/P9" in cabinet "cab" gives folderName
								// "P9" and rootfolderPath "cab/Root/ACME/Motor/Claim/R1/".
								String folderName = strParentFolderName
										.substring(strParentFolderName.lastIndexOf("/") + 1);
								String rootfolderPath = sCabinetName + "/" + strParentFolderName.substring(0,
										strParentFolderName.lastIndexOf("/") + 1);

								// police reports are filed one folder level up
								if (!refId.equals("0") && documentName.toUpperCase().equals("POLICE_REPORT"))
								{
									// lastIndexOf("/", last - 1) finds the second-to-last slash,
									// so the same path gives folderName "R1" and rootfolderPath
									// "cab/Root/ACME/Motor/Claim/". The name test ignores case, so
									// "police_report" qualifies too.
									if (strParentFolderName.indexOf("/") != -1) {
										folderName = strParentFolderName.substring(
												strParentFolderName.lastIndexOf("/",
														strParentFolderName.lastIndexOf("/") - 1) + 1,
												strParentFolderName.lastIndexOf("/"));
										rootfolderPath = sCabinetName + "/" + strParentFolderName.substring(0,
												strParentFolderName.lastIndexOf("/", strParentFolderName.lastIndexOf("/") - 1)
														+ 1);
									}
								}

								mLogger.debug("folderName in NGOBLK : " + folderName);
								mLogger.debug("rootfolderPath in NGOBLK : " + rootfolderPath);

								// remarksVal becomes the bulk-load Comment, and odDocExtension
								// travels in CreatedbyAppname; the folder fragment passed last is
								// applied afterwards through the change-folder request.
								String strDocAddInXML = getBulkAddDocumentInput(sCabinetName, strUserDBID, folderName,
										rootfolderPath, odNoOfPages, documentName, odDocumentType, strDocumentSize,
										odDocExtension, isIndex, strDocumentDataDefinition, remarksVal,
										strFolderDataDefinition);

								mLogger.debug("strAddDocumentInXML XML : " + strDocAddInXML);

								String strDocAddOPXML = WFCallBroker.execute(strDocAddInXML, sJtsAddress,
										Integer.parseInt(sPortID), 1);
								mLogger.debug("strAddDocumentOutXML XML : " + strDocAddOPXML);

								objXMLParser = new XMLParser(strDocAddOPXML);

								strDocAddOPXML = null;
								String strDocumentIndex;

								// Success is read from Status, and ParentFolderIndex in the reply
								// gives the folder index that the folder fragment is attached to.
								if (objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {

									String parentFolderIndex = objXMLParser.getValueOf("ParentFolderIndex");

									// When the reply names a parent folder, the folder fragment is
									// associated with it; a failure there is only logged as a
									// warning and the upload still reports success.
									if (parentFolderIndex != null && !parentFolderIndex.equalsIgnoreCase("")) {
										strDocAddInXML = getChangeFolderPropInput(sCabinetName, strUserDBID,
												parentFolderIndex, strFolderDataDefinition);
										mLogger.debug("strChangeFoldPropInXML : " + strDocAddInXML);

										strDocAddOPXML = WFCallBroker.execute(strDocAddInXML, sJtsAddress,
												Integer.parseInt(sPortID), 1);
										mLogger.debug("strChangeFoldPropOutXML : " + strDocAddOPXML);

										XMLParser objChangeFolderXMLParser = new XMLParser(strDocAddOPXML);

										if (!objChangeFolderXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
											strFinalError = "Main Code not zero in Changing Dataclass property of Folder,  Main Code : "
													+ objChangeFolderXMLParser.getValueOf("Status") + " , Exception : "
													+ objChangeFolderXMLParser.getValueOf("Exception");
											strGetIDFromNameOutXML = null;
											System.out.println(strFinalError);
											mLogger.warn(strFinalError);
										}
									}

									if (errCode == null || !errCode.equals("0")) {
										strFinalError = "errCode is not null and not zero , errCode : " + errCode;
										System.out.println(strFinalError);
										mLogger.error(strFinalError);
										strFinalError = "<StatusCode>" + "A70101" + "</StatusCode><StatusDesc>"
												+ strFinalError + "</StatusDesc><DocUrl></DocUrl>";
										return strFinalError;
									} else {
										// On success DocUrl carries "DocId=" plus the trimmed
										// DocumentIndex, for example "DocId=4521"; getDocumentData
										// accepts this form and keeps the text after "=".
										strDocumentIndex = "DocId=" + objXMLParser.getValueOf("DocumentIndex").trim();
										strFinalError = "<StatusCode>" + "0"
												+ "</StatusCode><StatusDesc>File saved succesfully.</StatusDesc><DocUrl>"
												+ strDocumentIndex + "</DocUrl>";

										mLogger.info("Successfully Added the Document : " + strFinalError);
										return strFinalError;
									}
								} else {
									// A non-zero bulk-load Status returns A60102, the same code
									// used for a failed data class property request.
									strFinalError = "Main Code not zero in Adding NGOBLK Document,  Main Code : "
											+ objXMLParser.getValueOf("Status") + " , Exception : "
											+ objXMLParser.getValueOf("Exception");
									strDocAddOPXML = null;
									System.out.println(strFinalError);
									mLogger.error(strFinalError);
									strFinalError = "<StatusCode>" + "A60102" + "</StatusCode><StatusDesc>"
											+ strFinalError + "</StatusDesc><DocUrl></DocUrl>";
									return strFinalError;
								}
							} else {
								strFinalError = "Main Code not zero in Getting Dataclass Property,  Main Code : "
										+ objXMLParser.getValueOf("Status") + " , Exception : "
										+ objXMLParser.getValueOf("Exception");
								strGetDataDefPropOutXML = null;
								System.out.println(strFinalError);
								mLogger.error(strFinalError);
								strFinalError = "<StatusCode>" + "A60102" + "</StatusCode><StatusDesc>" + strFinalError
										+ "</StatusDesc><DocUrl></DocUrl>";
								return strFinalError;
							}
						} else {
							strFinalError = "Main Code not zero in Getting Dataclass Index,  Main Code : "
									+ objXMLParser.getValueOf("Status") + " , Exception : "
									+ objXMLParser.getValueOf("Exception");
							strGetIDFromNameOutXML = null;
							System.out.println(strFinalError);
							mLogger.error(strFinalError);
							strFinalError = "<StatusCode>" + "A60101" + "</StatusCode><StatusDesc>" + strFinalError
									+ "</StatusDesc><DocUrl></DocUrl>";
							return strFinalError;
						}
					} else {
						strFinalError = "Added Image index is not Valid, adddedImageIndex : " + adddedImageIndex;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A50104" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}
				} else {
					strFinalError = "Main Code not zero in Getting Existing Connection Detail , Main Code : "
							+ mainCode;
					System.out.println(strFinalError);
					mLogger.error(strFinalError);
					strFinalError = "<StatusCode>" + "A30103" + "</StatusCode><StatusDesc>" + strFinalError
							+ "</StatusDesc><DocUrl></DocUrl>";
					return strFinalError;
				}
			}
		} catch (Exception e) {
			// Any exception not caught by an inner step, such as a non-numeric port at the connect
			// step or a field name missing from the definition reply, ends here with A80101.
			String msg = "Exception in Customadddoc, Exception Message : " + e;
			System.out.println(msg);
			mLogger.error(msg);
			msg = "<StatusCode>" + "A80101" + "</StatusCode><StatusDesc>" + msg + "</StatusDesc><DocUrl></DocUrl>";
			return msg;
		}
	}

	/**
	 * Calls customAddDoc once per file with the shared company, type, business line and reference
	 * values and the i-th extension, name and remarks, wrapping each result as
	 * <DocResponse1>…</DocResponse1>, <DocResponse2>… in input order. The parallel arrays must be
	 * at least as long as filePaths or indexing throws; each file goes through its own properties
	 * read and session lookup.
	 */
	public String customMultipleAddDoc(String[] filePaths, String fileExtensions[], String companyName, String type,
			String lineOfBusiness, String refNumber, String refId, String docName[], String location,
			String remarks[]) {
		String finalDoc = "";
		mLogger.debug("Starting multiple uploads, refNumber : " + refNumber);
		for (int i = 0; i < filePaths.length; i++) {
			mLogger.debug("Uploading file : " + filePaths[i]);
			finalDoc = finalDoc + "<DocResponse" + (i + 1) + ">";
			finalDoc = finalDoc + customAddDoc(filePaths[i], fileExtensions[i], companyName, type, lineOfBusiness,
					refNumber, refId, docName[i], location, remarks[i]);
			finalDoc = finalDoc + "</DocResponse" + (i + 1) + ">";
		}

		mLogger.debug("Multiple upload finished, refNumber : " + refNumber);
		return finalDoc;
	}

	/**
	 * Stores a new file and checks it in as a new version of an existing document: it opens a
	 * fresh session, reads the document's current ISIndex, checks the document out with that index
	 * and checks it in with the newly stored one. On success DocUrl is
	 * "DocId=<id>&versionNumber=<n>"; server failures return the server's own Status and Error as
	 * StatusCode and StatusDesc.
	 */
	public String customAddVersion(String filePath, String fileExtension, String oldDocumentID, String strComment) {
		String strFinalError = "", strDocumentIndex = "";
		String strMajorVersion, strDocumentSize;
		errCode = "0";
		errMsg = "";
		NewIsIndex = new JPISIsIndex();
		String documentId = "";
		// The id is the text between "&DocId=" and "&versionNumber=", or up to the end when there
		// is no version part: "a&DocId=42&versionNumber=1.0" and "a&DocId=42" both give "42".
		// Without "&DocId=" the start index becomes -1 + 7 = 6.
		if (oldDocumentID.indexOf("&versionNumber=") != -1) {
			documentId = oldDocumentID.substring(
					oldDocumentID.indexOf("&DocId=") + "&DocId=".length(),
					oldDocumentID.indexOf("&versionNumber="));
		} else {
			documentId = oldDocumentID.substring(oldDocumentID
					.indexOf("&DocId=") + "&DocId=".length());
		}

		InputStream is = null;
		try {
			is = getClass()
					.getResourceAsStream("DMS.properties");
			Properties prop_file = new Properties();
			prop_file.load(is);
			sJtsAddress = prop_file.getProperty("jtsAddress");
			sPortID = prop_file.getProperty("portId");
			sCabinetName = prop_file.getProperty("cabinetName");
			sVolumeID = prop_file.getProperty("volumeId");
			sUserName = prop_file.getProperty("userName");
			sUserPassword = prop_file.getProperty("userPassword");
		} catch (Exception e) {
			System.out
					.println("Error While Reading DMS Server Properties: "
							+ e.getMessage());
			return "<StatusCode>"
					+ "A20101"
					+ "</StatusCode><StatusDesc>Webservice Client Exception: Error While Reading DMS Server Properties: "
					+ e.getMessage() + "</StatusDesc><DocUrl></DocUrl>";
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					e.printStackTrace();
					return "<StatusCode>"
							+ "A20201"
							+ "</StatusCode><StatusDesc>Webservice Client Exception: "
							+ e.getMessage() + "</StatusDesc><DocUrl></DocUrl>";
				}
			}
		}
		String strAddVersionOutputXML;
		try {
			try {
				File fileInputDocument;
				File processingFolder;
				// Unlike the upload paths, the file keeps its own name and extension here and is
				// never compressed.
				fileInputDocument = new File(filePath);

				processingFolder = new File(fileInputDocument.getParent() + "/Processing");
				if (!processingFolder.exists()) {
					processingFolder.mkdir();
				} else {
					File[] file = processingFolder.listFiles();
					for (int j = 0; j < file.length; j++) {
						// only a stale copy of this file; the folder holds other uploads' files too
						if (file[j].getName().equals(fileInputDocument.getName()))
							file[j].delete();
					}
				}

				String fileName = fileInputDocument.getName();
				File fileCopy = new File(
						processingFolder.getAbsolutePath()
								+ "/"
								+ fileName);
				fileInputDocument.renameTo(fileCopy);

				// filePath now names the copy inside Processing, which is the file stored below.
				filePath = fileCopy.getAbsolutePath();

			} catch (Exception e) {
				return "<StatusCode>" + "A40301"
						+ "</StatusCode><StatusDesc>Webservice Client Exception: "
						+ e.getMessage() + "</StatusDesc><DocUrl></DocUrl>";
			}
			String sDocumentSize = "";
			String sDocumentType = "";
			// Every version call opens a new session, without the existing-session lookup the
			// upload paths use; the masked copy is only printed.
			String strCheckoutInputXML = getConnectInput(sCabinetName, sUserName, sUserPassword);
			System.out.println(getConnectInput(sCabinetName, sUserName, "********"));
			String strCheckoutOutputXML = WFCallBroker.execute(strCheckoutInputXML, sJtsAddress,
					Integer.parseInt(sPortID), 1);

			XMLParser xMLParser = new XMLParser(strCheckoutOutputXML);
			if (!xMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
				errCode = xMLParser.getValueOf("Status");
				errMsg = xMLParser.getValueOf("Error");
				xMLParser = null;
				strAddVersionOutputXML = "<StatusCode>" + errCode + "</StatusCode><StatusDesc>" + errMsg
						+ "</StatusDesc><DocUrl></DocUrl>";
				return strAddVersionOutputXML;
			}

			strUserDBID = xMLParser.getValueOf("UserDBId");
			xMLParser = null;
			// The document's properties are fetched only to read its current ISIndex for the
			// checkout request.
			strCheckoutInputXML = getDocPropertyInput(sCabinetName, strUserDBID, documentId);
			strCheckoutOutputXML = WFCallBroker.execute(strCheckoutInputXML, sJtsAddress, Integer.parseInt(sPortID), 1);
			xMLParser = new XMLParser(strCheckoutOutputXML);
			// A failed property request skips storing and checkout; the status built here is
			// returned by the last return of the try block.
			if (!xMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
				errCode = xMLParser.getValueOf("Status");
				errMsg = xMLParser.getValueOf("Error");
				strAddVersionOutputXML = "<StatusCode>" + errCode + "</StatusCode><StatusDesc>" + errMsg
						+ "</StatusDesc><DocUrl></DocUrl>";
			} else {
				String isIndex = xMLParser.getValueOf("ISIndex");

				try {
					// Storing comes before checkout so that the new image index exists when the
					// check-in request is built.
					CPISDocumentTxn.AddDocument_MT(null, sJtsAddress, (short) Integer.parseInt(sPortID), sCabinetName,
							(short) Integer.parseInt(sVolumeID), filePath, new JPDBRecoverDocData(), null, NewIsIndex);
				} catch (JPISException e) {
					// Image-server errors are reported with that server's numeric error code as
					// StatusCode instead of an A-code.
					errCode = e.m_nError + "";
					errMsg = e.m_strMsg;
					DatabaseTransactionServer.xmlLog.debug(errMsg, e);

					strAddVersionOutputXML = "<StatusCode>" + errCode + "</StatusCode><StatusDesc>" + errMsg
							+ "</StatusDesc><DocUrl></DocUrl>";

					return strAddVersionOutputXML;
				} catch (Exception e) {
					errCode = "A30301";
					errMsg = e.getMessage();
					DatabaseTransactionServer.xmlLog.debug(errMsg, e);

					strAddVersionOutputXML = "<StatusCode>" + errCode + "</StatusCode><StatusDesc>" + errMsg
							+ "</StatusDesc><DocUrl></DocUrl>";

					return strAddVersionOutputXML;
				}
				// The size is read from the stored copy in Processing; this path does not delete
				// that copy.
				File objFile = new File(filePath);
				strDocumentSize = String.valueOf(objFile.length());

				String sExtension = fileExtension;

				if ((sExtension.equalsIgnoreCase("gif")) || (sExtension.equalsIgnoreCase("dcx"))
						|| (sExtension.equalsIgnoreCase("pcx")) || (sExtension.equalsIgnoreCase("bmp"))
						|| (sExtension.equalsIgnoreCase("tif")) || (sExtension.equalsIgnoreCase("jpg"))
						|| (sExtension.equalsIgnoreCase("tiff")) || (sExtension.equalsIgnoreCase("jpeg"))
						|| (sExtension.equalsIgnoreCase("png"))) {
					sDocumentType = "I";
				} else {
					sDocumentType = "N";
				}

				// Same "index#volume#" form the upload paths build, here naming the newly stored
				// image for check-in.
				String addedIsIndex = NewIsIndex.m_nDocIndex + "#" + NewIsIndex.m_sVolumeId + "#";

				// check out with the current image, check in with the newly added one
				strCheckoutInputXML = getCheckoutInput(sCabinetName, strUserDBID, documentId, isIndex);
				strCheckoutOutputXML = WFCallBroker.execute(strCheckoutInputXML, sJtsAddress,
						Integer.parseInt(sPortID), 1);

				xMLParser = new XMLParser(strCheckoutOutputXML);

				if (!xMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
					errCode = xMLParser.getValueOf("Status");
					errMsg = xMLParser.getValueOf("Error");
					xMLParser = null;
					strAddVersionOutputXML = "<StatusCode>" + errCode + "</StatusCode><StatusDesc>" + errMsg
							+ "</StatusDesc><DocUrl></DocUrl>";
				} else {
					strMajorVersion = "1";
					// The comment is escaped here because it goes into VersionComment as element
					// text.
					strAddVersionOutputXML = getCheckinInput(sCabinetName, strUserDBID, documentId, addedIsIndex,
							escapeXml(strComment), sDocumentType, strMajorVersion, strDocumentSize, sExtension);

					strCheckoutOutputXML = WFCallBroker.execute(strAddVersionOutputXML, sJtsAddress,
							Integer.parseInt(sPortID), 1);

					xMLParser = new XMLParser(strCheckoutOutputXML);
					strAddVersionOutputXML = null;

					if (!xMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
						errCode = xMLParser.getValueOf("Status");
						errMsg = xMLParser.getValueOf("Error");
						strAddVersionOutputXML = "<StatusCode>" + errCode + "</StatusCode><StatusDesc>" + errMsg
								+ "</StatusDesc><DocUrl></DocUrl>";
					} else {
						// DocumentVersionNo from the check-in reply becomes the versionNumber in
						// the DocUrl, a form the id parsing at the top of this method accepts on a
						// later call.
						String versionNumber = xMLParser.getValueOf("DocumentVersionNo");

						if (errCode != null && errCode.equals("0")) {
							strDocumentIndex = "";

							strDocumentIndex = "DocId=" + documentId + "&versionNumber=" + versionNumber;

							strFinalError = "<StatusCode>0</StatusCode><StatusDesc>File saved succesfully.</StatusDesc><DocUrl>"
									+ strDocumentIndex + "</DocUrl>";
							return strFinalError;
						} else {

							strFinalError = "<StatusCode>" + errCode + "</StatusCode><StatusDesc>" + errMsg
									+ "</StatusDesc><DocUrl></DocUrl>";
							return strFinalError;
						}
					}

					return strAddVersionOutputXML;
				}
			}

			return strAddVersionOutputXML;
		} catch (Exception e) {
			e.printStackTrace();
			return "<StatusCode>" + "A40501" + "</StatusCode><StatusDesc>Webservice Client Exception: "
					+ e.getMessage() + "</StatusDesc><DocUrl></DocUrl>";
		}
	}

	/**
	 * Builds the NGOCheckinCheckoutExt request with CheckInOutFlag Y, which customAddVersion sends
	 * to check out documentID against its current ISIndex; getCheckinInput builds the same request
	 * with the flag N.
	 */
	private String getCheckoutInput(String strCabinetName, String sessionID, String documentID, String isIndex) {
		String inputXml1 = "";
		inputXml1 = inputXml1
				+ "<?xml version=\"1.0\"?><NGOCheckinCheckoutExt_Input><Option>NGOCheckinCheckoutExt</Option><CabinetName>"
				+ strCabinetName + "</CabinetName>" + "<UserDBId>" + sessionID + "</UserDBId>"
				+ "<CurrentDateTime></CurrentDateTime>" + "<LimitCount>1000</LimitCount>"
				+ "<CheckInOutFlag>Y</CheckInOutFlag>" + "<SupAnnotVersion>N</SupAnnotVersion>" + "<Documents>"
				+ "<Document>" + "<DocumentIndex>" + documentID + "</DocumentIndex>" + "<ISIndex>" + isIndex
				+ "</ISIndex>" + "</Document>" + "</Documents>" + "</NGOCheckinCheckoutExt_Input>";

		return inputXml1;
	}

	/**
	 * Check-in form of getCheckoutInput: the same request with CheckInOutFlag N plus the version
	 * comment, type, size and extension, the extension going into CreatedByAppName as in the
	 * upload paths. Values are inserted as given, so callers escape free text first.
	 */
	private String getCheckinInput(String strCabinetName, String sessionID, String documentID, String isIndex,
			String strComment, String sDocType, String strMajorVersion, String sDocSize, String sExtension) {
		String inputXml1 = "";
		inputXml1 = inputXml1
				+ "<?xml version=\"1.0\"?><NGOCheckinCheckoutExt_Input><Option>NGOCheckinCheckoutExt</Option><CabinetName>"
				+ strCabinetName + "</CabinetName>" + "<UserDBId>" + sessionID + "</UserDBId>"
				+ "<CurrentDateTime></CurrentDateTime>" + "<LimitCount>1000</LimitCount>"
				+ "<CheckInOutFlag>N</CheckInOutFlag>" + "<SupAnnotVersion>N</SupAnnotVersion>" + "<Documents>"
				+ "<Document>" + "<DocumentIndex>" + documentID + "</DocumentIndex>" + "<ISIndex>" + isIndex
				+ "</ISIndex>" + "<VersionComment>" + strComment + "</VersionComment>" + "<DocumentType>" + sDocType
				+ "</DocumentType>" + "<NoOfPages>" + strMajorVersion + "</NoOfPages>" + "<DocumentSize>" + sDocSize
				+ "</DocumentSize>" + "<CreatedByAppName>" + sExtension + "</CreatedByAppName>"
				+ "<MajorVersion>N</MajorVersion>" + "</Document>" + "</Documents>"
				+ "</NGOCheckinCheckoutExt_Input>";

		return inputXml1;
	}

	/**
	 * Requests one document's properties with DataAlsoFlag N; customAddVersion reads only ISIndex
	 * from the reply.
	 */
	private String getDocPropertyInput(String strCabinetName, String sessionID, String documentID) {
		String inputXml = "";
		inputXml = inputXml + "<?xml version=\"1.0\"?>"
				+ "<NGOGetDocumentProperty_Input><Option>NGOGetDocumentProperty</Option>" + "<CabinetName>"
				+ strCabinetName + "</CabinetName>" + "<UserDBId>" + sessionID + "</UserDBId>" + "<DocumentIndex>"
				+ documentID + "</DocumentIndex>" + "<DataAlsoFlag>N</DataAlsoFlag>"
				+ "</NGOGetDocumentProperty_Input>";

		return inputXml;
	}

	private void DisconnectCab(String strReplyData) {
		try {
			WFCallBroker.execute(getDisConnectInput(sCabinetName, strUserDBID), sJtsAddress, Integer.parseInt(sPortID),
					1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps a prepared DataDefinition fragment in an NGOChangeFolderProperty request with
	 * sub-option NGOAssociateDataDef for the given folder index; strXMLReq is inserted raw, so it
	 * must already be well-formed with escaped values.
	 */
	private String getChangeFolderPropInput(String strCabinetName, String strSessionID, String strFolderIndex,
			String strXMLReq) {
		String strChangeFolderPropInputXML = "";
		strChangeFolderPropInputXML = strChangeFolderPropInputXML
				+ "<?xml version=\"1.0\"?><NGOChangeFolderProperty_Input><Option>NGOChangeFolderProperty</Option><TSSubOption>NGOAssociateDataDef</TSSubOption><CabinetName>"
				+ strCabinetName + "</CabinetName><UserDBId>" + strSessionID + "</UserDBId><Folder><FolderIndex>"
				+ strFolderIndex + "</FolderIndex>" + strXMLReq
				+ "</Folder></NGOChangeFolderProperty_Input>";

		return strChangeFolderPropInputXML;
	}

	/**
	 * Requests a data class definition by index; the upload paths search its raw reply for each
	 * field's IndexId and, in customAddDocGeneral, its IndexType.
	 */
	private String getDataclassPropertiesInput(String strCabinetName, String strSessionID, String strDataclassIndex) {
		String strGetDataclassXML = "";
		strGetDataclassXML += "<?xml version=\"1.0\"?>"
				+ "<NGOGetDataDefProperty_Input><Option>NGOGetDataDefProperty</Option>" + "<CabinetName>"
				+ strCabinetName + "</CabinetName>" + "<UserDBId>" + strSessionID + "</UserDBId>" + "<DataDefIndex>"
				+ strDataclassIndex + "</DataDefIndex>" + "</NGOGetDataDefProperty_Input>";

		return strGetDataclassXML;
	}

	private String getAddFolderInput(String strCabinetName, String sessionID, String strParentFolderName,
			String strFolderName) {
		String inputXml1 = "<?xml version=\"1.0\"?>";
		inputXml1 = inputXml1
				+ "<NGOAddFolder_Input><Option>NGOAddFolder</Option><CabinetName>" + strCabinetName + "</CabinetName>"
				+ "<UserDBId>" + sessionID + "</UserDBId>" + "<Folder>" + "<ParentFolderIndex>" + strParentFolderName
				+ "</ParentFolderIndex>" + "<FolderName>" + strFolderName + "</FolderName>"
				+ "<CreationDateTime></CreationDateTime>" + "<ExpiryDateTime></ExpiryDateTime>"
				+ "<AccessType></AccessType>" + "<ImageVolumeIndex>1</ImageVolumeIndex>" + "<Location></Location>"
				+ "<Comment></Comment>" + "<NoOfDocuments></NoOfDocuments>" + "<NoOfSubFolders></NoOfSubFolders>"
				+ "</Folder>" + "</NGOAddFolder_Input>";

		return inputXml1;
	}

	/**
	 * Looks up an object's index by name with ObjectType X and MainGroupIndex 0, which both upload
	 * paths use to resolve the data class name; callers read the result from ObjectIndex.
	 */
	private String getIDFromNameInput(String strCabinetName, String sessionID, String strDataclassName) {
		String strIDFromNameInputXML = "";
		strIDFromNameInputXML += "<?xml version=\"1.0\"?><NGOGetIDFromName_Input><Option>NGOGetIDFromName</Option>"
				+ " <UserDBId>" + sessionID + "</UserDBId>  " + "<CabinetName>" + strCabinetName + "</CabinetName>  "
				+ "<ObjectType>X</ObjectType>  " + "<ObjectName>" + strDataclassName + "</ObjectName>"
				+ "<Index></Index>" + "<MainGroupIndex>0</MainGroupIndex>" + "</NGOGetIDFromName_Input>";

		return strIDFromNameInputXML;
	}

	private String getSearchFolderInput(String strCabinetName, String sessionID, String strParentFolderName,
			String parentFolderPath) {
		String inputXml = "";
		inputXml = inputXml
				+ "<?xml version=\"1.0\"?><NGOSearchFolder_Input><Option>NGOSearchFolder</Option><CabinetName>"
				+ strCabinetName + "</CabinetName>" + "<UserDBId>" + sessionID + "</UserDBId>" + "<LookInFolder>"
				+ strParentFolderName + "</LookInFolder><IncludeSubFolder>N</IncludeSubFolder>" + "<Name>"
				+ parentFolderPath + "</Name><StartFrom>1</StartFrom>"
				+ "<NoOfRecordsToFetch>10</NoOfRecordsToFetch>" + "</NGOSearchFolder_Input>";

		return inputXml;
	}

	/**
	 * Wraps raw SQL text in an APSelect request addressed to the cabinet as EngineName; callers
	 * read MainCode and the td element from the reply.
	 */
	private String getAPSelectInput(String strCabinetName, String strExdSystem) {
		String strGetAPSelectInXML = "";
		strGetAPSelectInXML += "<?xml version=\"1.0\"?><APSelect_Input><Option>APSelect</Option><EngineName>"
				+ strCabinetName + "</EngineName>" + "<Query>" + strExdSystem + "</Query>" + "</APSelect_Input>";

		return strGetAPSelectInXML;
	}

	/**
	 * Builds the connect request with the password inserted as given, which is why callers build a
	 * second, masked copy for logging; callers read Status and UserDBId from the reply.
	 */
	private String getConnectInput(String strCabinetName, String strUserName, String strUserPassword) {
		String strGetConnectInXML = "";
		strGetConnectInXML += "<?xml version=\"1.0\"?><NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option>"
				+ "<CabinetName>" + strCabinetName + "</CabinetName>" + "<UserName>" + strUserName + "</UserName>"
				+ "<UserPassword>" + strUserPassword + "</UserPassword>" + "<UserType>S</UserType>"
				+ "<UserExist>Y</UserExist>" + "<Locale></Locale>" + "</NGOConnectCabinet_Input>";

		return strGetConnectInXML;
	}

	private String getDisConnectInput(String strCabinetName, String sUserDBIndex) {
		String strGetDisConnectInXML = "";
		strGetDisConnectInXML += "<?xml version=\"1.0\"?>"
				+ "<NGODisconnectCabinet_Input><Option>NGODisconnectCabinet</Option>" + "<CabinetName>"
				+ strCabinetName + "</CabinetName>" + "<UserDBId>" + sUserDBIndex + "</UserDBId>"
				+ "</NGODisconnectCabinet_Input>";

		return strGetDisConnectInXML;
	}

	private String getAddDocumentInput(String strCabinetName, String strSessionID, String parentFolderIndex,
			String docPages, String document, String docType, String docSize, String createdByApp, String isIndex,
			String objectStoreData, String strComment) {
		String inputXml1 = "";

		if (strComment == null || strComment.trim().equalsIgnoreCase("")) {
			strComment = "Original Document";
		}

		inputXml1 = inputXml1 + "<?xml version=\"1.0\"?>"
				+ "<NGOAddDocument_Input><Option>NGOAddDocument</Option><CabinetName>" + strCabinetName
				+ "</CabinetName>" + "<UserDBId>" + strSessionID + "</UserDBId>" + "<GroupIndex>0</GroupIndex>"
				+ "<Document>" + "<ParentFolderIndex>" + parentFolderIndex + "</ParentFolderIndex>" + "<NoOfPages>"
				+ docPages + "</NoOfPages>" + "<AccessType>I</AccessType>" + "<DocumentName>" + document
				+ "</DocumentName>" + "<CreationDateTime></CreationDateTime>" + "<DocumentType>" + docType
				+ "</DocumentType>" + "<DocumentSize>" + docSize + "</DocumentSize>" + "<CreatedByAppName>" + createdByApp
				+ "</CreatedByAppName>" + "<ISIndex>" + isIndex + "</ISIndex>"
				+ "<ODMADocumentIndex></ODMADocumentIndex>" + "<Comment>" + strComment + "</Comment>"
				+ "<EnableLog>Y</EnableLog>" + "<FTSFlag>PP</FTSFlag>" + objectStoreData + "<Keywords></Keywords>"
				+ "</Document>" + "</NGOAddDocument_Input>";

		return inputXml1;
	}

	/**
	 * Builds the NGOBlkLoad request both upload paths send: it names the target folder and its
	 * parent path, embeds the document DataDefinition fragment as is, and splits isIndex "105#3#"
	 * into Imageindex 105 and VolumeIndex 3. isIndex needs a "#" followed by the volume, or
	 * split()[1] throws.
	 */
	private String getBulkAddDocumentInput(String strCabinetName, String strSessionID, String folderName,
			String rootFolderPath, String docPages, String document, String docType, String docSize,
			String createdByApp, String isIndex, String objectStoreData, String strComment,
			String folderDataDefintion) {
		// A null or blank comment becomes "Original Document", which is what happens whenever an
		// upload carries no remarks.
		if (strComment == null || strComment.trim().equalsIgnoreCase("")) {
			strComment = "Original Document";
		}

		StringBuffer strInputXML = new StringBuffer();
		strInputXML.append("<?xml version=\"1.0\"?>");
		strInputXML.append("<NGOBlkLoad_Input><Option>NGOBlkLoad</Option>");
		strInputXML.append("<CabinetName>" + strCabinetName + "</CabinetName>");
		strInputXML.append("<UserDBId>" + strSessionID + "</UserDBId>");
		strInputXML.append("<FolderName>" + folderName + "</FolderName>");
		strInputXML.append("<RootFolderPath>" + rootFolderPath + "</RootFolderPath>");
		strInputXML.append("<DocumentName>" + document + "</DocumentName>");
		strInputXML.append(objectStoreData);
		strInputXML.append("<Imageindex>" + isIndex.split("#")[0] + "</Imageindex>");
		strInputXML.append("<VolumeIndex>" + isIndex.split("#")[1] + "</VolumeIndex>");
		strInputXML.append("<CreatedbyApp>0</CreatedbyApp>");
		strInputXML.append("<CreatedbyAppname>" + createdByApp + "</CreatedbyAppname>");
		strInputXML.append("<DocSize>" + docSize + "</DocSize>");
		strInputXML.append("<DocPages>" + docPages + "</DocPages>");
		strInputXML.append("<TransFlag>Y</TransFlag>");
		strInputXML.append("<DocumentType>" + docType + "</DocumentType>");
		strInputXML.append("<Comment>" + strComment + "</Comment>");
		strInputXML.append("<FastMode>N</FastMode>");
		strInputXML.append("</NGOBlkLoad_Input>");

		return strInputXML.toString();
	}

	/**
	 * Normalises the caller's data-class map before handing one document to customAddDocGeneral;
	 * it edits a shallow clone so the caller's map, shared across a batch, stays unchanged.
	 */
	public String uploadSingleDocument(String strProjectType, DocumentData pDocumentData,
			HashMap<Integer, String> pFolderHierarchyMap, HashMap<String, String> pDataClassData) {

		HashMap<String, String> pDataClassDataClone = (HashMap<String, String>) pDataClassData.clone();

		// The loop reads the original map while changing only the clone, which avoids a
		// ConcurrentModificationException from removing and re-adding keys during iteration.
		Iterator itr2 = pDataClassData.entrySet().iterator();

		String remarksValue = pDocumentData.getRemarks(), keyName, keyValue;

		// Blank remarks count as none, and a Remarks entry already in the map is then kept as it
		// is.
		if (remarksValue != null) {
			remarksValue = remarksValue.trim();
			if (remarksValue.equalsIgnoreCase("")) {
				remarksValue = null;
			}
		}

		while (itr2.hasNext()) {
			Map.Entry pair = (Map.Entry) itr2.next();
			keyName = (String) pair.getKey();

			// A key such as "remarks" or "REMARKS" is removed and re-added as "Remarks" with the
			// document's trimmed remarks; without any such key the document's remarks are not
			// added.
			if (keyName.equalsIgnoreCase("Remarks") && remarksValue != null) {
				pDataClassDataClone.remove(keyName);
				pDataClassDataClone.put("Remarks", remarksValue);
			}

			// Re-adds the data class entry under the exact key "DataClassName", because
			// customAddDocGeneral looks it up with a case-sensitive get: "dataclassname" becomes
			// "DataClassName" with the same value.
			if (keyName.equalsIgnoreCase("DataClassName")) {
				keyValue = (String) pair.getValue();
				pDataClassDataClone.remove(keyName);
				pDataClassDataClone.put("DataClassName", keyValue);
				keyValue = null;
			}

			pair = null;

		}
		return customAddDocGeneral(strProjectType, pDocumentData.getFilePath(), pDocumentData.getFileExtension(),
				pDocumentData.getDocumentName(), pFolderHierarchyMap, pDataClassDataClone);
	}

	/**
	 * Uploads each DocumentData in list order with the same folder hierarchy and data-class map,
	 * wrapping each status string as <DocResponse1>…; a failure status for one file does not stop
	 * the files after it.
	 */
	public String uploadMultipleDocuments(String strProjectType, List<DocumentData> pDataList,
			HashMap<Integer, String> pFolderHierarchyMap, HashMap<String, String> pDataClassData) {
		mLogger.debug("Starting multiple uploads");

		StringBuffer response = new StringBuffer();

		for (int i = 0; i < pDataList.size(); i++) {
			mLogger.debug("Uploading file, Loop No. :" + i);
			response.append("<DocResponse" + (i + 1) + ">");
			response.append(uploadSingleDocument(strProjectType, pDataList.get(i), pFolderHierarchyMap, pDataClassData));
			response.append("</DocResponse" + (i + 1) + ">");
		}

		mLogger.debug("Multiple uploads finished : \n" + response);
		return response.toString();
	}

	/**
	 * Generic form of customAddDoc: the folder path comes from pFolderHierarchyMap ordered by key,
	 * and DataClassName in pDataClassData picks the data class. Every other key that names a field
	 * of that class becomes a document field and, except remarks, a folder field. Session
	 * handling, file move, compression, storage and bulk load follow the same steps and status
	 * codes as customAddDoc.
	 */
	private String customAddDocGeneral(String strProjectType, String filePath, String fileExtension, String docName,
			HashMap<Integer, String> pFolderHierarchyMap, HashMap<String, String> pDataClassData) {
		fileExtension = fileExtension.trim();
		// The document name and data class name are escaped because both go into request XML as
		// text; other map values are escaped as they are read below.
		docName = escapeXml(docName);

		String sDataClassName = escapeXml(pDataClassData.get("DataClassName"));

		mLogger.info("Inside customAddDocGeneral ### filepath : " + filePath + " , fileExtension : " + fileExtension
				+ " , projectType " + strProjectType + " , sDataClassName : " + sDataClassName + " ,documentName : "
				+ docName);

		// A missing DataClassName returns A10106, the same code customAddDoc uses for a missing
		// document name.
		if (sDataClassName == null || sDataClassName.equalsIgnoreCase("")) {
			return "<StatusCode>" + "A10106"
					+ "</StatusCode><StatusDesc>DataClass Name not specified</StatusDesc><DocUrl></DocUrl>";
		}

		String sFTSFlag = "N", sTranFlag = "1", sLocale = "NOCHANGE", strHierarchy = "", strGroupIndex;

		errCode = "0";
		errMsg = "";

		NewIsIndex = new JPISIsIndex();

		InputStream is = null;

		String[] odNameAndSize;
		String odDocumentType, odNoOfPages, odDocExtension;
		String remarksValue = "";

		try {
			mLogger.debug("Reading DMS.properties file started");
			is = getClass().getResourceAsStream("DMS.properties");
			Properties DMSProperties = new Properties();
			DMSProperties.load(is);

			sJtsAddress = DMSProperties.getProperty("jtsAddress");
			sPortID = DMSProperties.getProperty("portId");
			sCabinetName = DMSProperties.getProperty("cabinetName");
			sVolumeID = DMSProperties.getProperty("volumeId");
			sUserName = DMSProperties.getProperty("userName");
			sUserPassword = DMSProperties.getProperty("userPassword");

			mLogger.debug("Reading DMS.properties file completed, sJtsAddress : " + sJtsAddress + " , sPortID : "
					+ sPortID + " , sCabinetName : " + sCabinetName + " , sVolumeID : " + sVolumeID + " , sUserName : "
					+ sUserName);
		} catch (Exception e) {
			String msg = "Error While Reading DMS Server Properties : " + e.getMessage();

			mLogger.error(msg);
			System.out.println(msg);
			e.printStackTrace();
			msg = "<StatusCode>" + "A20101" + "</StatusCode><StatusDesc>" + msg + "</StatusDesc><DocUrl></DocUrl>";
			return msg;
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
					String msg = "Error While Reading DMS Server Properties : " + e.getMessage();
					mLogger.error(msg);
					System.out.println(msg);
					e.printStackTrace();
					msg = "<StatusCode>" + "A20102" + "</StatusCode><StatusDesc>" + msg
							+ "</StatusDesc><DocUrl></DocUrl>";
					return msg;
				}
			}
		}

		// TreeMap orders the segments by their integer keys, so {2="Motor", 1="ACME", 3="R1"}
		// gives "ACME/Motor/R1/", with the trailing slash trimmed later; an empty map gives an
		// empty path.
		TreeMap<Integer, String> sorted = new TreeMap<Integer, String>(pFolderHierarchyMap);
		Iterator it = sorted.entrySet().iterator();
		mLogger.trace("Folder Hierarchy Map =>");
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();
			mLogger.trace("Key : " + pair.getKey() + " , Value : " + pair.getValue());
			strHierarchy += escapeXml((String) pair.getValue()) + "/";

		}
		mLogger.info("strHierarchy to be created in Omnidocs : " + strHierarchy);

		try {
			String strGetAPSelectInXML, strGetAPSelectOPXML, strFinalError = null, mainCode = "";
			XMLParser objXMLParser;
			try {
				// Same existing-session lookup as customAddDoc, with the same A30101 and A30102
				// outcomes.
				String strExtDBQuery = "SELECT RANDOMNUMBER FROM PDBCONNECTION WHERE USERINDEX= (SELECT USERINDEX FROM PDBUSER WHERE UPPER(USERNAME) = '"
						+ sUserName.toUpperCase() + "')";
				strGetAPSelectInXML = getAPSelectInput(sCabinetName, strExtDBQuery);
				mLogger.debug("Getting existing connection Details Input XML : " + strGetAPSelectInXML);

				strGetAPSelectOPXML = WFCallBroker.execute(strGetAPSelectInXML, sJtsAddress,
						Integer.parseInt(sPortID), 1);
				mLogger.debug("Getting existing connection Details Output XML : " + strGetAPSelectOPXML);

				objXMLParser = new XMLParser(strGetAPSelectOPXML);
				mainCode = objXMLParser.getValueOf("MainCode");
				if (mainCode == null || !mainCode.equalsIgnoreCase("0")) {
					strFinalError = "Main Code not zero in Getting Existing Connection Detail , Main Code : "
							+ objXMLParser.getValueOf("MainCode") + " , Exception : "
							+ objXMLParser.getValueOf("Exception");
					strGetAPSelectOPXML = null;
					System.out.println(strFinalError);
					mLogger.error(strFinalError);
					strFinalError = "<StatusCode>" + "A30101" + "</StatusCode><StatusDesc>" + strFinalError
							+ "</StatusDesc><DocUrl></DocUrl>";
					return strFinalError;
				} else {
					strUserDBID = objXMLParser.getValueOf("td");
					mLogger.debug("Existing Session ID : " + strUserDBID);
					objXMLParser = null;
				}
			} catch (Exception e) {
				strFinalError = "Exception in Getting Existing Connection Detail , Exception Message : " + e;
				System.out.println(strFinalError);
				mLogger.error(strFinalError);
				if (mainCode == null || !mainCode.equals("0")) {
					strFinalError = "<StatusCode>" + "A30102" + "</StatusCode><StatusDesc>" + strFinalError
							+ "</StatusDesc><DocUrl></DocUrl>";
					return strFinalError;
				}
			}

			if (mainCode != null && mainCode.equals("0")) {
				Boolean connectedFlag = false;
				if (strUserDBID != null && !strUserDBID.equals("")) {
					connectedFlag = true;
				}

				if (!connectedFlag) {
					mLogger.debug("Generating new Session");
					strGetAPSelectInXML = getConnectInput(sCabinetName, sUserName, sUserPassword);

					mLogger.debug("Connect Input XML : " + getConnectInput(sCabinetName, sUserName, "********"));

					strGetAPSelectOPXML = WFCallBroker.execute(strGetAPSelectInXML, sJtsAddress,
							Integer.parseInt(sPortID), 1);
					mLogger.debug("Connect Output XML : " + strGetAPSelectOPXML);

					objXMLParser = new XMLParser(strGetAPSelectOPXML);

					if (!objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
						strFinalError = "Main Code not zero in Getting New Connection , Main Code : "
								+ objXMLParser.getValueOf("Status") + " , Exception : "
								+ objXMLParser.getValueOf("Error");
						strGetAPSelectOPXML = null;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A30104" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}
					strUserDBID = objXMLParser.getValueOf("UserDBId");

					mLogger.debug("New Session ID : " + strUserDBID);

					objXMLParser = null;
				}

				mLogger.info("Final Session ID : " + strUserDBID);

				try {
					try {
						File InputDocument = new File(filePath);
						File odDestFolder = new File(InputDocument.getParent() + "/Processing");
						if (!odDestFolder.exists())
							odDestFolder.mkdir();
						mLogger.debug("Moving to Processing Folder " + odDestFolder.getAbsolutePath());
						// Same renaming rule as customAddDoc: the base name up to and including
						// its last dot, followed by the trimmed extension.
						File Movedf = new File(odDestFolder.getAbsolutePath() + "/"
								+ InputDocument.getName().substring(0, InputDocument.getName().lastIndexOf(".") + 1)
								+ fileExtension);
						InputDocument.renameTo(Movedf);
						try {
							if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg")
									|| fileExtension.equalsIgnoreCase("gif") || fileExtension.equalsIgnoreCase("bmp")
									|| fileExtension.equalsIgnoreCase("png")) {
								mLogger.debug("File Extension is JPG/BMP/PNG... Before Compression");
								CompressJPG objCompressImage = new CompressJPG();
								File objFile = new File(Movedf.getAbsolutePath());
								boolean result = objCompressImage.compressFile(odDestFolder.getAbsolutePath(), objFile,
										"Comp_" + Movedf.getName());
								if (result) {
									mLogger.debug("After Compression");
									Movedf = new File(
											odDestFolder.getAbsolutePath() + "/" + "Comp_" + Movedf.getName());
									objFile.delete();
									objFile = null;
								} else {
									// On false, the moved, uncompressed file is uploaded instead.
									mLogger.debug("Compression Failed");
									Movedf = objFile;
								}
							}

						} catch (Exception e) {
							mLogger.error("Exception in Compression : " + e);
						}

						filePath = Movedf.getAbsolutePath();
						Movedf = null;
					} catch (Exception e) {
						strFinalError = "Exception in Processing in file , Exception Message : " + e;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A40101" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}

					// Same type, page count and extension detection as customAddDoc, with NOCHANGE
					// replaced by the caller's extension.
					odNameAndSize = getPDBDocTypeAndNoOfPages(filePath).split("~");
					odDocumentType = odNameAndSize[0];
					odNoOfPages = odNameAndSize[1];
					odDocExtension = odNameAndSize[2];

					mLogger.debug("odDocExtension org : " + odDocExtension);

					if (odDocExtension == null) {
						odDocExtension = sLocale;
					}

					if (odDocExtension.equalsIgnoreCase("NOCHANGE")) {
						odDocExtension = fileExtension;

					}

					mLogger.info("odDocumentType " + odDocumentType + "\n odNoOfPages : " + odNoOfPages
							+ "\n odDocExtension : " + odDocExtension);

					try {
						mLogger.debug("Before Adding the document to SMS");

						CPISDocumentTxn.AddDocument_MT(null, sJtsAddress, (short) Integer.parseInt(sPortID),
								sCabinetName, (short) Integer.parseInt(sVolumeID), filePath,
								new JPDBRecoverDocData(), null, NewIsIndex);

						mLogger.debug("After Adding the document to SMS");

						strFinalError = "";
					} catch (JPISException e) {
						strFinalError = "JPISException in Adding Document to SMS , Exception Message : " + e
								+ "\nError Code : " + e.m_nError + "\nError Message " + e.m_strMsg;

						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A50101" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					} catch (Exception e) {
						strFinalError = "Exception in Adding Document to SMS , Exception Message : " + e;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A50102" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}
				} catch (Exception e) {
					strFinalError = "Exception in Adding Document to SMS , Exception Message : " + e;
					System.out.println(strFinalError);
					mLogger.error(strFinalError);
					strFinalError = "<StatusCode>" + "A50102" + "</StatusCode><StatusDesc>" + strFinalError
							+ "</StatusDesc><DocUrl></DocUrl>";
					return strFinalError;
				}

				String strDocumentSize;
				try {
					File objFile = new File(filePath);
					// Read before the delete, since File.length gives 0 once the file is gone.
					strDocumentSize = String.valueOf(objFile.length());
					objFile.delete();
					objFile = null;
				} catch (Exception e) {
					strFinalError = "Exception in deleting the file , Exception Message : " + e;
					System.out.println(strFinalError);
					mLogger.error(strFinalError);
					strFinalError = "<StatusCode>" + "A50103" + "</StatusCode><StatusDesc>" + strFinalError
							+ "</StatusDesc><DocUrl></DocUrl>";
					return strFinalError;
				}

				String adddedImageIndex = NewIsIndex.m_nDocIndex + "";
				String isIndex;
				mLogger.debug("adddedImageIndex " + adddedImageIndex);

				// Same 0/-1 test and "index#volume#" form as customAddDoc.
				if (!adddedImageIndex.equalsIgnoreCase("0") && !adddedImageIndex.equalsIgnoreCase("-1")) {
					isIndex = NewIsIndex.m_nDocIndex + "#" + NewIsIndex.m_sVolumeId + "#";

					mLogger.info("isIndex : " + isIndex);

					strGroupIndex = "";

					String strGetIDFromNameInXML = getIDFromNameInput(sCabinetName, strUserDBID, sDataClassName);
					mLogger.debug("strGetIDFromNameInXML : " + strGetIDFromNameInXML);

					String strGetIDFromNameOutXML = WFCallBroker.execute(strGetIDFromNameInXML, sJtsAddress,
							Integer.parseInt(sPortID), 1);
					mLogger.debug("strGetIDFromNameOutXML : " + strGetIDFromNameOutXML);

					objXMLParser = new XMLParser(strGetIDFromNameOutXML);

					if (objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {

						String strDataClassIndex = objXMLParser.getValueOf("ObjectIndex");
						objXMLParser = null;
						strGetIDFromNameInXML = null;
						strGetIDFromNameOutXML = null;
						mLogger.debug("strDataclassId " + strDataClassIndex);
						String strGetDataDefPropInXML = getDataclassPropertiesInput(sCabinetName, strUserDBID,
								strDataClassIndex);
						mLogger.debug("strGetDataClassPropInXML : " + strGetDataDefPropInXML);

						String strGetDataDefPropOutXML = WFCallBroker.execute(strGetDataDefPropInXML, sJtsAddress,
								Integer.parseInt(sPortID), 1);
						mLogger.debug("strGetDataClassPropOutXML : " + strGetDataDefPropOutXML);

						objXMLParser = new XMLParser(strGetDataDefPropOutXML);

						String strDocumentDataDefinition = "", strFolderDataDefinition = "";

						if (objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
							// The whole reply is upper-cased once so field names match whatever
							// case the caller used; ids and types are therefore read from the
							// upper-cased text.
							String sGetDataDefPropOutXMlCapital = strGetDataDefPropOutXML.toUpperCase();
							strDocumentDataDefinition += "<DocDataDefinition>";
							strDocumentDataDefinition += "<DataClassDoc>" + sDataClassName + "</DataClassDoc>";
							strFolderDataDefinition += "<DataDefinition>";
							strFolderDataDefinition += "<DataDefName>" + sDataClassName + "</DataDefName>";
							strFolderDataDefinition += "<DataDefIndex>" + strDataClassIndex + "</DataDefIndex>";
							strFolderDataDefinition += "<Fields>";

							String strPropKeyIndx, strPropKeyType;
							String keyName, keyValue;

							Iterator itr2 = pDataClassData.entrySet().iterator();

							while (itr2.hasNext()) {
								Map.Entry pair = (Map.Entry) itr2.next();
								keyName = (String) pair.getKey();
								keyValue = escapeXml((String) pair.getValue());

								// A Remarks or Remark key in any case also becomes the bulk-load
								// comment; with several such keys the last one iterated wins, and
								// HashMap iteration order is not defined.
								if (keyName.equalsIgnoreCase("Remarks") || keyName.equalsIgnoreCase("Remark")) {
									remarksValue = keyValue;
								}

								if (keyName.equalsIgnoreCase("DataClassName")) {
									pair = null;
									continue;
								}

								// Keys that are not field names of this data class are skipped
								// rather than failing the upload.
								if (sGetDataDefPropOutXMlCapital
										.indexOf(("<IndexName>" + keyName + "</IndexName>").toUpperCase()) < 0) {
									pair = null;
									continue;
								}

								// Finds "<INDEXNAME>KEY</INDEXNAME><INDEXID>" and takes the text
								// up to the next "</INDEXID>": for key "Claim" and reply
								// "<IndexName>Claim</IndexName><IndexId>7</IndexId><IndexType>S</IndexType>"
								// the id is "7".
								strPropKeyIndx = sGetDataDefPropOutXMlCapital
										.substring(
												sGetDataDefPropOutXMlCapital
														.indexOf(("<IndexName>" + keyName + "</IndexName><IndexId>")
																.toUpperCase())
														+ ("<IndexName>" + keyName + "</IndexName><IndexId>")
																.toUpperCase().length(),
												sGetDataDefPropOutXMlCapital.indexOf("</IndexId>".toUpperCase(),
														sGetDataDefPropOutXMlCapital.indexOf(
																("<IndexName>" + keyName + "</IndexName><IndexId>")
																		.toUpperCase())));

								// The type search includes the id just found so it lands on the
								// same field's entry; with the example reply the type read is "S".
								String strIndexNameLike = "<IndexName>" + keyName + "</IndexName><IndexId>" + strPropKeyIndx
										+ "</IndexId><IndexType>";
								strIndexNameLike = strIndexNameLike.toUpperCase();

								strPropKeyType = sGetDataDefPropOutXMlCapital.substring(
										sGetDataDefPropOutXMlCapital.indexOf(strIndexNameLike)
												+ strIndexNameLike.length(),
										sGetDataDefPropOutXMlCapital.indexOf("</IndexType>".toUpperCase(),
												sGetDataDefPropOutXMlCapital.indexOf(strIndexNameLike)));

								mLogger.debug("Values For keyName : " + keyName + " => indexVal : " + strPropKeyIndx
										+ " , indexType : " + strPropKeyType);

								strDocumentDataDefinition += "<DocField>";
								// Document fields name the field through DocIndexName while folder
								// fields use its IndexId, and both carry the type taken from the
								// definition rather than a fixed S.
								strDocumentDataDefinition += "<DocIndexName>" + keyName + "</DocIndexName>";
								strDocumentDataDefinition += "<DocIndexType>" + strPropKeyType + "</DocIndexType>";
								strDocumentDataDefinition += "<DocIndexValue>" + keyValue + "</DocIndexValue>";
								strDocumentDataDefinition += "</DocField>";

								// remarks belong to the document only, not to the folder
								if (keyName.equalsIgnoreCase("Remarks") || keyName.equalsIgnoreCase("Remark")) {
									pair = null;
									keyValue = null;
									strPropKeyIndx = null;
									continue;
								}

								strFolderDataDefinition += "<Field>";
								strFolderDataDefinition += "<IndexId>" + strPropKeyIndx + "</IndexId>";
								strFolderDataDefinition += "<IndexType>" + strPropKeyType + "</IndexType>";
								strFolderDataDefinition += "<IndexValue>" + keyValue + "</IndexValue>";
								strFolderDataDefinition += "</Field>";

								pair = null;
								keyValue = null;
								strPropKeyIndx = null;
							}
							strFolderDataDefinition += "</Fields>";
							strFolderDataDefinition += "</DataDefinition>";
							strDocumentDataDefinition += "</DocDataDefinition>";
							mLogger.debug("strDataclassData XML : " + strDocumentDataDefinition);
							mLogger.debug("strFolderDataclassData XML : " + strFolderDataDefinition);

							// A non-empty hierarchy always ends with "/" because each segment was
							// appended with one, so the trim runs whenever the map had entries.
							if (strHierarchy.endsWith("/")) {
								strHierarchy = strHierarchy.substring(0, strHierarchy.length() - 1);
								mLogger.debug("FolderHierarchy after removing last slash : " + strHierarchy);
							}

							// Same split as customAddDoc: "ACME/Motor/R1" in cabinet "cab" gives
							// folderName "R1" and rootFolderPath "cab/ACME/Motor/"; a single
							// segment "ACME" gives folderName "ACME" and rootFolderPath "cab/".
							String folderName = strHierarchy.substring(strHierarchy.lastIndexOf("/") + 1);
							String rootFolderPath = sCabinetName + "/"
									+ strHierarchy.substring(0, strHierarchy.lastIndexOf("/") + 1);

							mLogger.debug("folderName in NGOBLK : " + folderName);
							mLogger.debug("rootfolderPath in NGOBLK : " + rootFolderPath);

							// remarksValue is empty unless a Remarks or Remark key was found, so
							// otherwise the builder's default comment applies.
							String strDocAddInXML = getBulkAddDocumentInput(sCabinetName, strUserDBID, folderName,
									rootFolderPath, odNoOfPages, docName, odDocumentType, strDocumentSize,
									odDocExtension, isIndex, strDocumentDataDefinition, remarksValue,
									strFolderDataDefinition);
							mLogger.debug("strAddDocumentInXML XML : " + strDocAddInXML);

							String strDocAddOPXML = WFCallBroker.execute(strDocAddInXML, sJtsAddress,
									Integer.parseInt(sPortID), 1);
							mLogger.debug("strAddDocumentOutXML XML : " + strDocAddOPXML);

							objXMLParser = new XMLParser(strDocAddOPXML);

							strDocAddOPXML = null;
							String strDocumentIndex;

							if (objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {

								String parentFolderIndex = objXMLParser.getValueOf("ParentFolderIndex");

								// Same folder association step as customAddDoc; its failure only
								// produces a warning.
								if (parentFolderIndex != null && !parentFolderIndex.equalsIgnoreCase("")) {
									strDocAddInXML = getChangeFolderPropInput(sCabinetName, strUserDBID,
											parentFolderIndex, strFolderDataDefinition);
									mLogger.debug("strChangeFoldPropInXML : " + strDocAddInXML);

									strDocAddOPXML = WFCallBroker.execute(strDocAddInXML, sJtsAddress,
											Integer.parseInt(sPortID), 1);
									mLogger.debug("strChangeFoldPropOutXML : " + strDocAddOPXML);

									XMLParser objChangeFolderXMLParser = new XMLParser(strDocAddOPXML);

									if (!objChangeFolderXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
										strFinalError = "Main Code not zero in Changing Dataclass property of Folder,  Main Code : "
												+ objChangeFolderXMLParser.getValueOf("Status") + " , Exception : "
												+ objChangeFolderXMLParser.getValueOf("Exception");
										strGetIDFromNameOutXML = null;
										System.out.println(strFinalError);
										mLogger.warn(strFinalError);
									}
								}

								if (errCode == null || !errCode.equals("0")) {
									strFinalError = "errCode is not null and not zero , errCode : " + errCode;
									System.out.println(strFinalError);
									mLogger.error(strFinalError);
									strFinalError = "<StatusCode>" + "A70101" + "</StatusCode><StatusDesc>"
											+ strFinalError + "</StatusDesc><DocUrl></DocUrl>";
									return strFinalError;
								} else {
									strDocumentIndex = "DocId=" + objXMLParser.getValueOf("DocumentIndex").trim();
									strFinalError = "<StatusCode>" + "0"
											+ "</StatusCode><StatusDesc>File saved succesfully.</StatusDesc><DocUrl>"
											+ strDocumentIndex + "</DocUrl>";

									mLogger.info("Successfully Added the Document : " + strFinalError);
									return strFinalError;
								}
							} else {
								strFinalError = "Main Code not zero in Adding NGOBLK Document,  Main Code : "
										+ objXMLParser.getValueOf("Status") + " , Exception : "
										+ objXMLParser.getValueOf("Exception");
								strDocAddOPXML = null;
								System.out.println(strFinalError);
								mLogger.error(strFinalError);
								strFinalError = "<StatusCode>" + "A60102" + "</StatusCode><StatusDesc>" + strFinalError
										+ "</StatusDesc><DocUrl></DocUrl>";
								return strFinalError;
							}
						} else {
							strFinalError = "Main Code not zero in Getting Dataclass Property,  Main Code : "
									+ objXMLParser.getValueOf("Status") + " , Exception : "
									+ objXMLParser.getValueOf("Exception");
							strGetDataDefPropOutXML = null;
							System.out.println(strFinalError);
							mLogger.error(strFinalError);
							strFinalError = "<StatusCode>" + "A60102" + "</StatusCode><StatusDesc>" + strFinalError
									+ "</StatusDesc><DocUrl></DocUrl>";
							return strFinalError;
						}
					} else {
						strFinalError = "Main Code not zero in Getting Dataclass Index,  Main Code : "
								+ objXMLParser.getValueOf("Status") + " , Exception : "
								+ objXMLParser.getValueOf("Exception");
						strGetIDFromNameOutXML = null;
						System.out.println(strFinalError);
						mLogger.error(strFinalError);
						strFinalError = "<StatusCode>" + "A60101" + "</StatusCode><StatusDesc>" + strFinalError
								+ "</StatusDesc><DocUrl></DocUrl>";
						return strFinalError;
					}
				} else {
					strFinalError = "Added Image index is not Valid, adddedImageIndex : " + adddedImageIndex;
					System.out.println(strFinalError);
					mLogger.error(strFinalError);
					strFinalError = "<StatusCode>" + "A50104" + "</StatusCode><StatusDesc>" + strFinalError
							+ "</StatusDesc><DocUrl></DocUrl>";
					return strFinalError;
				}
			} else {
				strFinalError = "Main Code not zero in Getting Existing Connection Detail , Main Code : " + mainCode;
				System.out.println(strFinalError);
				mLogger.error(strFinalError);
				strFinalError = "<StatusCode>" + "A30103" + "</StatusCode><StatusDesc>" + strFinalError
						+ "</StatusDesc><DocUrl></DocUrl>";
				return strFinalError;
			}

		} catch (Exception e) {
			String msg = "Exception in Customadddoc, Exception Message : " + e;
			System.out.println(msg);
			mLogger.error(msg);
			msg = "<StatusCode>" + "A80101" + "</StatusCode><StatusDesc>" + msg + "</StatusDesc><DocUrl></DocUrl>";
			return msg;
		}
	}

	/**
	 * Downloads one stored document into memory: it resolves the session like the upload paths,
	 * reads the document's properties and fetches the image into a temporary file under
	 * user.dir/TempDownLoadPath. It then reads the file's bytes and deletes it. The map always
	 * holds FILE_STATUS_CODE and FILE_STATUS, "0" and "SUCCESS" on success, when FILE_NAME,
	 * FILE_MIME_TYPE and FILE_DATA (a byte array) are added.
	 */
	public Map<String, Object> getDocumentData(String documentID) {
		System.out.println("anoudDocumentID " + documentID);
		String siteId, strGetAPSelectInXML, strGetAPSelectOPXML;
		XMLParser objXMLParser;
		Map<String, Object> data = new HashMap<String, Object>();
		// Defaults are set first so every early return already carries an error status; the
		// success path overwrites them.
		data.put("FILE_STATUS_CODE", "-1");
		data.put("FILE_STATUS", "ERROR");
		try {

			String odDocumentIndex = documentID;

			// Keeps the text after the first "=", so the upload DocUrl "DocId=4521" and a bare
			// "4521" both give "4521".
			if (odDocumentIndex.indexOf("=") >= 0)
				odDocumentIndex = documentID.substring(documentID.indexOf("=") + 1, documentID.length());

			System.out.println("ODDocumentIndex " + odDocumentIndex);

			if (odDocumentIndex != null && !odDocumentIndex.equalsIgnoreCase("")) {

				errCode = "0";
				errMsg = "";

				NewIsIndex = new JPISIsIndex();

				InputStream inputStream = null;

				System.out.println("getting DMS Properties");
				try {
					inputStream = getClass().getResourceAsStream("DMS.properties");
					Properties DMSProps = new Properties();
					DMSProps.load(inputStream);
					sJtsAddress = DMSProps.getProperty("jtsAddress");
					sPortID = DMSProps.getProperty("portId");
					sCabinetName = DMSProps.getProperty("cabinetName");
					sVolumeID = DMSProps.getProperty("volumeId");
					sUserName = DMSProps.getProperty("userName");
					sUserPassword = DMSProps.getProperty("userPassword");
					// siteId is read only on this path and is needed for the image fetch; an
					// absent value makes Short.parseShort throw later, which the outer catch
					// reports with -1.
					siteId = DMSProps.getProperty("siteId");
				} catch (Exception e) {
					System.out.println("Error While Reading DMS Server Properties: " + e.getMessage());
					data.put("FILE_STATUS_CODE", "A20101");
					data.put("FILE_STATUS",
							"ERROR : Webservice Client Exception: Error While Reading DMS Server Properties: "
									+ e.getMessage());
					return data;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
							inputStream = null;
						} catch (IOException e) {
							e.printStackTrace();
							data.put("FILE_STATUS_CODE", "A20201");
							data.put("FILE_STATUS", "ERROR : Webservice Client Exception: " + e.getMessage());
							return data;

						}
					}
				}

				XMLParser objXMLParser1 = null;

				String strGetAPSelectOPXML1 = null;
				String strGetAPSelectInXML1 = null;
				String mainCode = null;
				try {
					String strExtDBQuery = "SELECT RANDOMNUMBER FROM PDBCONNECTION WHERE USERINDEX = (SELECT USERINDEX FROM PDBUSER WHERE UPPER(USERNAME)='"
							+ sUserName.toUpperCase() + "' )";
					strGetAPSelectInXML1 = getAPSelectInput(sCabinetName, strExtDBQuery);
					System.out.println("Getting existing connection: " + strGetAPSelectInXML1);

					strGetAPSelectOPXML1 = WFCallBroker.execute(strGetAPSelectInXML1, sJtsAddress,
							Integer.parseInt(sPortID), 1);
					System.out.println("Existing connection Response: " + strGetAPSelectOPXML1);

					objXMLParser1 = new XMLParser(strGetAPSelectOPXML1);
					mainCode = objXMLParser1.getValueOf("MainCode");
					if (mainCode == null || !mainCode.equalsIgnoreCase("0")) {
						errCode = objXMLParser1.getValueOf("MainCode");
						errMsg = objXMLParser1.getValueOf("Exception");
						strGetAPSelectOPXML1 = null;
						objXMLParser1 = null;
						data.put("FILE_STATUS_CODE", errCode);
						data.put("FILE_STATUS", "ERROR : " + errMsg);
						return data;
					}
					strUserDBID = objXMLParser1.getValueOf("td");
					objXMLParser1 = null;
					System.out.println("User session is set!!! " + strUserDBID);
				} catch (Exception e) {
					// A0129 and A0130 are codes used only here; an exception after a zero MainCode
					// lets the flow continue.
					if (mainCode == null || !mainCode.equals("0")) {
						data.put("FILE_STATUS_CODE", "A0129");
						data.put("FILE_STATUS", "ERROR : APSelectResponseNotReceived");
						return data;
					}
				}
				if (mainCode != null && mainCode.equals("0")) {
					Boolean connectedFlag = false;
					if (strUserDBID != null && !strUserDBID.equals("")) {
						connectedFlag = true;
					}
					if (!connectedFlag) {
						System.out.println("generating new session!!!");
						strGetAPSelectInXML = getConnectInput(sCabinetName, sUserName, sUserPassword);
						System.out.println("cONNECT iNPUT xml : " + getConnectInput(sCabinetName, sUserName, "********"));
						strGetAPSelectOPXML = WFCallBroker.execute(strGetAPSelectInXML, sJtsAddress,
								Integer.parseInt(sPortID), 1);
						System.out.println("Connect Output:" + strGetAPSelectOPXML);

						objXMLParser = new XMLParser(strGetAPSelectOPXML);
						if (!objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
							errCode = objXMLParser.getValueOf("Status");
							errMsg = objXMLParser.getValueOf("Error");
							strGetAPSelectOPXML = null;
							objXMLParser = null;
							data.put("FILE_STATUS_CODE", errCode);
							data.put("FILE_STATUS", "ERROR : " + errMsg);
							return data;

						}
						strUserDBID = objXMLParser.getValueOf("UserDBId");
						objXMLParser = null;
						System.out.println("new session set!!!");
					}
					System.out.println("Final strUserDBID " + strUserDBID);

					// Uses NGOGetDocumentProperty, which asks for VersionNo 1.0 explicitly,
					// instead of getDocPropertyInput.
					String strInputDocPropertyXML = NGOGetDocumentProperty(sCabinetName, strUserDBID, odDocumentIndex);
					System.out.println("Input Document Property XML" + strInputDocPropertyXML);
					String outputDocPropertyXML = WFCallBroker.execute(strInputDocPropertyXML, sJtsAddress,
							Integer.parseInt(sPortID), 1);
					System.out.println("Output Document Property XML:" + outputDocPropertyXML);
					objXMLParser = new XMLParser(outputDocPropertyXML);

					if (objXMLParser.getValueOf("Status").equalsIgnoreCase("0")) {
						String ISIndex = objXMLParser.getValueOf("ISIndex");
						System.out.println("the value of IsIndex is :" + ISIndex);
						String DocName = objXMLParser.getValueOf("DocumentName");
						System.out.println("the value of DocName is :" + DocName);
						String DocExt = objXMLParser.getValueOf("CreatedByAppName");
						System.out.println("the value of DocExt is :" + DocExt);
						objXMLParser = null;
						strInputDocPropertyXML = null;

						// ISIndex has the form "index#volume#": "105#3#" gives image index 105 and
						// volume 3, the volume being the text between the first and the last "#".
						int nDocIndex = Integer.parseInt(ISIndex.substring(0, ISIndex.indexOf("#")));
						System.out.println("ImageIndex : " + nDocIndex);
						short docVolumeId = Short.parseShort(ISIndex.substring(ISIndex.indexOf("#") + 1, ISIndex.lastIndexOf("#")));
						JPISIsIndex pISIndex = new JPISIsIndex();
						pISIndex.m_sVolumeId = Short
								.parseShort(ISIndex.substring(ISIndex.indexOf("#") + 1, ISIndex.lastIndexOf("#")));
						System.out.println("Document Volume ID:" + docVolumeId);

						// The temporary folder lives under the process working directory and is
						// created with all parents on first use; failure to create it returns -1.
						String DownLoadPath = System.getProperty("user.dir") + File.separator + "TempDownLoadPath";
						System.out.println("Output Folder" + DownLoadPath);
						File outDir = new File(DownLoadPath);
						if (!outDir.exists()) {
							if (outDir.mkdirs()) {
								System.out.println("Folder Created");
							} else {
								data.put("FILE_STATUS_CODE", "-1");
								data.put("FILE_STATUS", "ERROR : Failed to create Temp Download Directory!");
								System.out.println("Failed to create multiple directories!");
								return data;
							}
						}
						// The file name joins the stored name, the document index and
						// CreatedByAppName as the extension, for example "Invoice_4521.pdf"; a
						// leftover file with that name is deleted first so the fetch writes fresh
						// content.
						String DownLoadPathFile = DownLoadPath + File.separator + DocName + "_" + odDocumentIndex + "."
								+ DocExt;
						System.out.println("Output File is :" + DownLoadPathFile);
						File outFile = new File(DownLoadPathFile);
						if (outFile.exists()) {
							outFile.delete();
						}
						int j = -1;
						try {
							// Fetches image nDocIndex from the parsed volume on the configured
							// site into DownLoadPathFile; the code treats a return of 1 as success
							// and reports any other value as a download error.
							j = new CImageServer(null, sJtsAddress, Short.parseShort(sPortID)).JPISGetDocInFile_MT(null,
									sJtsAddress, Short.parseShort(sPortID), sCabinetName, Short.parseShort(siteId),
									pISIndex.m_sVolumeId, nDocIndex, "", DownLoadPathFile, new JPDBString());
							System.out.println("The value of J is " + j);
						} catch (JPISException e1) {
							e1.printStackTrace();
							data.put("FILE_STATUS_CODE", "-1");
							data.put("FILE_STATUS", "ERROR " + e1);
							return data;
						}
						if (j == 1) {
							try {
								// FILE_NAME leaves out the document index, and FILE_MIME_TYPE is
								// derived from the temporary file's extension.
								data.put("FILE_NAME", DocName + "." + DocExt);
								data.put("FILE_MIME_TYPE", getMimeType(DownLoadPathFile));
								// The whole file is read into memory, so the map still holds the
								// full content after the temporary file is deleted below.
								byte bytes[] = FileUtils.readFileToByteArray(outFile);
								System.out.println("the file in form of bytes array" + bytes);
								data.put("FILE_DATA", bytes);
								data.put("FILE_STATUS_CODE", "0");
								data.put("FILE_STATUS", "SUCCESS");
							} catch (IOException e) {
								e.printStackTrace();
								data.put("FILE_STATUS_CODE", "-1");
								data.put("FILE_STATUS", "ERROR " + e);
								return data;
							}
						} else {
							data.put("FILE_STATUS_CODE", "-1");
							data.put("FILE_STATUS", "ERROR in Downloading file" + j);
							return data;
						}
						// The temporary copy is removed once its bytes are held; a failure here
						// still returns the filled map with SUCCESS.
						try {
							if (outFile.exists()) {
								outFile.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
							return data;
						}
					} else {
						errCode = objXMLParser.getValueOf("Status");
						errMsg = objXMLParser.getValueOf("Error");
						objXMLParser = null;
						data.put("FILE_STATUS_CODE", errCode);
						data.put("FILE_STATUS", "ERROR : " + errMsg);
						return data;
					}
				} else {
					data.put("FILE_STATUS_CODE", "A0130");
					data.put("FILE_STATUS", "ERROR : APSelectResponseNotReceived");
					return data;
				}
				return data;
			} else {
				data.put("FILE_STATUS_CODE", "-1");
				data.put("FILE_STATUS", "ERROR : No DocumentIndex Specified");
				return data;
			}

		} catch (Exception e) {
			e.printStackTrace();
			data.put("FILE_STATUS_CODE", "-1");
			data.put("FILE_STATUS", "ERROR " + e);
			return data;
		}

	}

	/**
	 * Maps the text after the last dot to a MIME type, ignoring case, so "a.TIFF" gives
	 * image/tiff. Unlisted extensions, and names without a dot (where the whole name is compared),
	 * get the text/html default.
	 */
	private String getMimeType(String DownLoadPathFile) {
		String mimeType = "text/html;charset=UTF-8";
		String fileExt = DownLoadPathFile.substring(DownLoadPathFile.lastIndexOf(".") + 1, DownLoadPathFile.length());
		System.out.println("fileExtension = " + fileExt);
		if (fileExt.equalsIgnoreCase("JPG") || fileExt.equalsIgnoreCase("JPEG")) {
			mimeType = "image/jpeg";
		} else if (fileExt.equalsIgnoreCase("PNG")) {
			mimeType = "image/png";
		} else if (fileExt.equalsIgnoreCase("GIF")) {
			mimeType = "image/gif";
		} else if (fileExt.equalsIgnoreCase("tif") || fileExt.equalsIgnoreCase("tiff")) {
			mimeType = "image/tiff";
		} else if (fileExt.equalsIgnoreCase("PDF")) {
			mimeType = "application/pdf";
		} else if (fileExt.equalsIgnoreCase("TXT")) {
			mimeType = "text/plain";
		} else if (fileExt.equalsIgnoreCase("DOC")) {
			mimeType = "application/msword";
		} else if (fileExt.equalsIgnoreCase("DOCX")) {
			mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if (fileExt.equalsIgnoreCase("mp3")) {
			mimeType = "audio/mpeg";
		} else if (fileExt.equalsIgnoreCase("mp4")) {
			mimeType = "video/mp4";
		} else if (fileExt.equalsIgnoreCase("wmv")) {
			mimeType = "video/x-ms-wmv";
		}

		return mimeType;
	}

	/**
	 * Like getDocPropertyInput but pinned to VersionNo 1.0 and also asking for the thumbnail;
	 * getDocumentData reads ISIndex, DocumentName and CreatedByAppName from the reply.
	 */
	private String NGOGetDocumentProperty(String strCabinetName, String sessionID, String documentID) {
		String inputXml1 = "";
		inputXml1 = inputXml1 + "<?xml version=\"1.0\"?>"
				+ "<NGOGetDocumentProperty_Input><Option>NGOGetDocumentProperty</Option>" + "<CabinetName>" + strCabinetName
				+ "</CabinetName>" + "<UserDBId>" + sessionID + "</UserDBId>" + "<DocumentIndex>" + documentID
				+ "</DocumentIndex>" + "<VersionNo>1.0</VersionNo>" + "<DataAlsoFlag>N</DataAlsoFlag>"
				+ "<ThumbNailAlsoFlag>Y</ThumbNailAlsoFlag>" + "</NGOGetDocumentProperty_Input>";

		return inputXml1;
	}

	/** The value with the characters that XML markup uses written as entities, to put in request XML. */
	private static String escapeXml(String value) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again: "A&B<C" becomes "A&amp;B&lt;C". Quotes stay as they are, which suits element
		// text.
		return value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Detects the format from the file content and returns "type~pages~extension". The defaults N,
	 * 1 and NOCHANGE stand when the format is not one of the three handled codes. Read and codec
	 * errors are only printed, so a failure returns whatever was set before it.
	 */
	private String getPDBDocTypeAndNoOfPages(String strDocPath) {
		mLogger.debug("File Path in get Dcument Type  " + strDocPath);
		String docType = "N", docExt = "NOCHANGE";
		int noOfPages = 1, iFileFormat = 0;

		try {
			RandomInputStreamSource source = new RandomInputStreamSource(strDocPath);
			iFileFormat = NIPLJ.getFileFormat(source);
			mLogger.debug("iFileFormat " + iFileFormat);

			if (iFileFormat == 3) {
				docType = "I";
				docExt = "jpg";
			} else if (iFileFormat == 1) {
				docType = "I";
				docExt = "tiff";
				// A failed page count keeps the default of 1 instead of failing detection.
				try {
					noOfPages = Tif6.getPageCount(strDocPath);
				} catch (Exception e) {

				}
			} else if (iFileFormat == 9) {
				docExt = "pdf";
				InputStream docInstream = new FileInputStream(new File(strDocPath));
				// checkPDFSuport reads its own stream, and only its absolute value matters, so a
				// negative result is treated like the positive one: 1, 5002 and 7100 give type I,
				// anything else N.
				int pdfSupport = Viewer.checkPDFSuport(docInstream);
				mLogger.debug("pdfSupport " + pdfSupport);
				pdfSupport = Math.abs(pdfSupport);

				if (pdfSupport == 1 || pdfSupport == 5002 || pdfSupport == 7100) {
					docType = "I";
				} else {
					docType = "N";
				}
				docInstream.close();
				try {
					// The page count opens the file again by path, and a failure keeps 1.
					noOfPages = PDF.getPDFInReadMode(strDocPath, null).getNumberOfPages();
				} catch (Exception e) {

				}

			} else {
				docType = "N";
			}

			// Closes the stream used for format detection; an exception above skips this close.
			source.getStream().close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (NGIMException e) {
			e.printStackTrace();
		}

		return docType + "~" + noOfPages + "~" + docExt;
	}

	/**
	 * Appends a timestamped entry to a per-day file under user.dir/CustomLog/DMSDocumentUpload,
	 * creating the folders as needed, and echoes the message to standard out; write errors are
	 * printed and swallowed.
	 */
	private void WriteToLog(String Message, String strProjectRelPath) {
		System.out.println(Message);
		boolean bFlag = true;
		StringBuffer strLogMessage = new StringBuffer();
		DateFormat objDateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
		Date date = new Date();

		strLogMessage.append(objDateFormat.format(date));
		strLogMessage.append("\n");
		strLogMessage.append(Message);
		strLogMessage.append("\n");
		String strLogFileFolder = "";
		int nDate, nMonth, nYear;
		String strLogFileName;

		Calendar c = new GregorianCalendar();
		nDate = c.get(Calendar.DATE);
		nMonth = c.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, hence the increment: day 5 of the third month gives a name
		// starting "0503", followed by the four-digit year.
		nMonth++;
		nYear = c.get(Calendar.YEAR);
		strLogFileName = String.format("%02d%02d%d", nDate, nMonth, nYear);
		try {

			StringBuffer sb = new StringBuffer(50);
			sb.append(System.getProperty("user.dir"));
			sb.append(File.separatorChar);
			sb.append("CustomLog");
			sb.append(File.separatorChar);
			sb.append("DMSDocumentUpload");
			sb.append(File.separatorChar);
			File objFSLogFolder = new File(sb.toString());
			if (!objFSLogFolder.exists()) {
				objFSLogFolder.mkdirs();
			}

			sb.append("Log_" + strLogFileName + ".xml");

			strLogFileFolder = sb.toString();

			BufferedWriter objBWriter = null;
			// The append flag (bFlag true) makes FileWriter add to the day's file instead of
			// replacing it, so each entry follows the earlier ones.
			objBWriter = new BufferedWriter(new FileWriter(strLogFileFolder, bFlag));
			objBWriter.write(strLogMessage.toString());
			objBWriter.close();
			objBWriter = null;

		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
		}

	}
}
