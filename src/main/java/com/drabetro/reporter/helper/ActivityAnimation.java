/*
 * Applies one of six enter/exit animation pairs to an activity's pending transition, chosen by
 * transitionType. overridePendingTransition acts on the transition started by the activity's
 * latest startActivity or finish call.
 */
package com.drabetro.reporter.helper;

import android.app.Activity;

import com.drabetro.reporter_cjy.R;

/**
 * Animation helper class
 */
public class ActivityAnimation {
    /**
     * Apply transition animations between activities
     * @param activity
     * @param transitionType 0 to 3 slide transitions, 4 zoom, 5 fade
     */
    public static void applyTransition(Activity activity, int transitionType) {
        // Any other value matches no case, so no override is made and the default transition
        // stays. For example, 2 pairs slide_left_in with slide_left_out.
        switch (transitionType) {
	        case 0:
	            activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
	            break;
	        case 1:
	            activity.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	            break;
	        case 2:
	            activity.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	            break;
	        case 3:
	            activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	            break;
	        case 4:
	        	activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	        	break;
	        case 5:
	        	activity.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_leave);
	        	break;
        }
    }
}
