/*
 * Serializable triple of a source id, a name and an index type, filled by the only constructor,
 * with all three fields public and mutable.
 */
package com.drabetro.reporter.model;

import java.io.Serializable;

public class BrokenSelectEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public BrokenSelectEntity(int ivSourceID, String strName, int indexType) {
		this.ivSourceID = ivSourceID;
		this.strName = strName;
		this.indexType = indexType;
	}

	public int ivSourceID;
	public String strName;
	public int indexType;

}
