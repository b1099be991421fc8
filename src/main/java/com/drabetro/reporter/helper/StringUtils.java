package com.drabetro.reporter.helper;

/**
 * Text checks for form input.
 */
public class StringUtils {

	/**
	 * True for null and blank text, so a title of only spaces counts as missing.
	 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True for null and "" only.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
