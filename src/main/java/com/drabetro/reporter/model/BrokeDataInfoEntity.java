package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * One attachment of a report: its media type (e.g. "image") and the id the server gave the
 * uploaded file.
 */
public class BrokeDataInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String data;

	public BrokeDataInfoEntity(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
