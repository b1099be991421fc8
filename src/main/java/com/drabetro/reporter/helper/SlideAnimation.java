package com.drabetro.reporter.helper;

import android.app.Activity;

import com.drabetro.reporter_cjy.R;

/**
 * This is a helper class for applying slide animation when switching between activities
 */
public class SlideAnimation {
    /**
     * Apply slide transitions between activities
     * @param activity
     * @param transitionType transition to apply, 0 to 3
     */
    public static void applySlideTransition(Activity activity, int transitionType){
        // Values outside 0 to 3 apply no override.
        switch(transitionType){
            case 0:
                // Cases 0 and 1 are mirror opposites, used for forward and back navigation.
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
        }
    }
}
