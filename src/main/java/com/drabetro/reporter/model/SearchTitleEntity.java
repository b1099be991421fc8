package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * A title suggestion, fetched from the server and kept in table_search_title.
 */
public class SearchTitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
