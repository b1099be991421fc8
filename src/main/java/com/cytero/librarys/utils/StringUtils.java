package com.cytero.librarys.utils;

public class StringUtils {

	/**
	 * True for null and "" only; blank text is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
