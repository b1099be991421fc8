/*
 * Applies one of six enter/exit animation pairs to an activity's next transition, chosen by an
 * integer code; any other code leaves the default transition in place.
 */
package com.cytero.librarys.utils;

import android.app.Activity;

import com.drabetro.reporter_cjy.R;

/**
 * 切换动画效果
 *
 */
public class ActivityAnimUtils {
    /**
     * 按类型设置页面切换动画
     *
     * @param anim 动画类型
     */
    public static void overridePageTransition(Activity act, int anim) {
        // The call only takes effect right after startActivity or finish; code 0 pairs
        // slide_right_in with slide_left_out and 1 swaps both sides, while 4 zooms and 5 fades.
        switch (anim) {
            case 0:
                act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case 1:
                act.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            case 2:
                act.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 3:
                act.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            case 4:
                act.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                break;
            case 5:
                act.overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_leave);
                break;
            default:
                break;
        }
    }
}
