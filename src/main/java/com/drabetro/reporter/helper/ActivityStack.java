/*
 * Tracks open activities in a static list. finishOthers drains the whole list, keep included, and
 * finishes every entry other than keep that is not already finishing.
 */
package com.drabetro.reporter.helper;

import android.app.Activity;

import java.util.LinkedList;

/**
 * This helper class controls activity stacks
 */
public class ActivityStack {
	private static LinkedList<Activity> activities = new LinkedList<Activity>();

	public static void addActivity(Activity acy) {
		activities.add(acy);
	}

	public static void removeActivity(Activity acy){
		activities.remove(acy);
	}
	
	public static void finishOthers(Activity keep) {
		Activity acy;
		while (activities.size() != 0) {
			acy = activities.poll();
			if (!keep.equals(acy) && !acy.isFinishing()) {
				acy.finish();
			}
		}
	}
}
