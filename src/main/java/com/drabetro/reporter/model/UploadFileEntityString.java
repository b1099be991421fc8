package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * A row of table_uploadfile: a batch name and the batch as JSON text.
 */
public class UploadFileEntityString implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String content;

	public UploadFileEntityString() {
	}

	public UploadFileEntityString(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
