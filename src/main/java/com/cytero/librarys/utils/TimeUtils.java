/*
 * Turns millisecond counts into zero-padded clock strings; any leftover milliseconds are dropped.
 */
package com.cytero.librarys.utils;

public class TimeUtils {
	public static String formatMinSec(int msec) {
		// 将毫秒转换成 00:00 格式的时间。
		int minute = msec / (60 * 1000);
		// For example, 125500 ms gives minute 2 and second 5, so the result is "02:05".
		int second = (msec - minute * (60 * 1000)) / 1000;
		return padTwoDigits(minute) + ":" + padTwoDigits(second);
	}

	public static String formatHms(int msec){
		// 将毫秒转换成 00:00:00 格式的时间。
		int hour = msec/(60*60*1000);
		int minute = (msec-hour*(60*60*1000))/(60*1000);
		int second = (msec-hour*(60*60*1000)-minute*(60*1000))/1000;
		return padTwoDigits(hour) + ":"+padTwoDigits(minute)+ ":"+padTwoDigits(second);
	}

	public static String padTwoDigits(int number){
		String num;
		if(number>=10){
			num = number+"";
		}
		else{
			num="0"+number;
		}
		return num;
	}
}
