/*
 * Reads screen size and density from the context's display metrics and holds a set of preset
 * spacing values.
 */
package com.cytero.librarys.utils;

import android.content.Context;

public class DimenUtils {
    /**
     * 获取屏幕高度（像素）
     */
    public static final float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static final float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 转算dp为px
     */

    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spaceTiny = 8;// 微小的间隔
    public static int spaceSmall = 16;// 较小的间隔
    public static int spaceMedium = 20;// 中等间隔
    public static int spaceLarge = 40;// 较大的间隔
    public static int spaceHuge = 80;// 很大的间隔

}
