/*
 * Plain holder for one listed entry: its kind, title, path, type, modification time, size and the
 * entry it was listed under, each set by the code that builds the listing.
 */
package com.vallenor.controllers.documents;

/**
 * One listed document or folder from any source; the path says where it is within its source.
 */
public class GCPFile {
	private GLOBALFILETYPE globelType;
	private String fileTitle;
	private String filePath;
	private String fileType;
	private String fileModifyTime;
	private long fileSize;
	private GCPFile parent;

	public GLOBALFILETYPE getGlobelType() {
		return globelType;
	}

	public void setGlobelType(GLOBALFILETYPE globelType) {
		this.globelType = globelType;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileModifyTime(String fileModifyTime) {
		this.fileModifyTime = fileModifyTime;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public GCPFile getParent() {
		return parent;
	}

	public void setParent(GCPFile parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		// Lists and adapters that call toString show the path; an entry whose path was never set
		// yields null.
		return filePath;
	}
}
