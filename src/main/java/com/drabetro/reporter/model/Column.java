package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * One tab of the manuscript library: the category id passed to each page as "catID" and the
 * title shown on the tab.
 */
public class Column implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public Column(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
