package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * One local file waiting to be uploaded. type is "image", "audio" or "video"; index is its
 * position in its own media list; name is the name of the batch (UploadFileEntityList) it
 * belongs to; uploadCount counts the retries made so far.
 */
public class UploadFileEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private String type;
	private int index;
	private String name;
	private int uploadCount;

	public UploadFileEntity() {
	}

	public UploadFileEntity(String path, String type, int index) {
		this.path = path;
		this.type = type;
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUploadCount() {
		return uploadCount;
	}

	public void setUploadCount(int uploadCount) {
		this.uploadCount = uploadCount;
	}
}
