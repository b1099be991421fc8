/*
 * Formats times as "MM-dd HH:mm" text in the default time zone, from a seconds string, a Date or
 * milliseconds.
 */
package com.drabetro.reporter.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

	public static String formatTimestamp(String timestamp) {
		// Appending "000" turns seconds into milliseconds; for example, "12" parses as 12000.
		return formatDate(new Date(Long.parseLong(timestamp + "000")));
	}
	
	public static String formatDate(Date explicitDate) {
		SimpleDateFormat formatter   =   new SimpleDateFormat("MM-dd HH:mm");   
		String	str = formatter.format(explicitDate); 
		return str;
	}
	
	public static String formatTime(long explicitDate) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");   
		if (0L == explicitDate)
			return "";
		Date date = new Date(explicitDate);
		return mDateFormat.format(date);
	}
	
}
