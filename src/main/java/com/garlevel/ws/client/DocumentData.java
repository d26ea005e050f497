package com.garlevel.ws.client;

/**
 * One document for uploadSingleDocument and uploadMultipleDocuments: the file on disk, its
 * extension, the name it is filed under and its remarks.
 */
public class DocumentData {
	private String filePath, fileExtension, documentName, remarks;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
