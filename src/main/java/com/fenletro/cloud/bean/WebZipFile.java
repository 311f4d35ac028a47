package com.fenletro.cloud.bean;

/**
 * The web page package the server offers: its checksum, size in bytes and version.
 */
public class WebZipFile {
	private long checkSum;
	private int fileSize;
	private String version;

	public long getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(long checkSum) {
		this.checkSum = checkSum;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
