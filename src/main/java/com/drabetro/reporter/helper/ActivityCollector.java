package com.drabetro.reporter.helper;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Holds open activities so they can be finished together.
 */
public class ActivityCollector {
    private static LinkedList<Activity> activities = new LinkedList<Activity>();

    /**
     * Add activity
     * @param acy: activity to add
     */
    public static void addActivity(Activity acy) {
        activities.add(acy);
    }

    /**
     * Remove activity
     * @param acy: activity to remove
     */
    public static void removeActivity(Activity acy){
    	activities.remove(acy);
    }
    
    /**
     * Finishing activities other than the current one
     * @param keep: activity to remain opened
     */
    public static void finishOthers(Activity keep) {
        Activity acy;
        while (activities.size() != 0) {
            acy = activities.poll();
            // Activities already finishing are skipped so finish() is not called twice.
            if (!keep.equals(acy) && !acy.isFinishing()) {
                acy.finish();
            }
        }
    }
}
