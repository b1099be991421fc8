/*
 * Styles text views as icons drawn with a bundled icon font, and switches a loading area into a
 * result state with a message and an optional image.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.reporter_cjy.R;

/**
 * View 的处理类
 */
public class ViewStyleUtils {
    public static String defaultColor = "10,120,255";

    public static void setIconText(Context activity, TextView textview,
                                   int id) {
        // The font is loaded from the app's assets on every call, and the string resource id
        // supplies the text drawn in that font.
        Typeface iconfont = Typeface.createFromAsset(
                activity.getAssets(), "iconfont/icomoon.ttf");
        // The color is fixed to the color_ffffff resource; setIconTextWithColor makes the same
        // calls with a color resource chosen by the caller.
        textview.setTextColor(activity.getResources().getColorStateList(R.color.color_ffffff));
        textview.setText(activity.getString(id));
        textview.setTypeface(iconfont);
    }

    public static void setIconTextWithColor(Context activity, TextView textview,
                                            int id, int colorid) {
        Typeface iconfont = Typeface.createFromAsset(
                activity.getAssets(), "iconfont/icomoon.ttf");
        textview.setTextColor(activity.getResources().getColorStateList(colorid));
        textview.setText(activity.getString(id));
        textview.setTypeface(iconfont);
    }

    /**
     * 设置加载状态
     */
    public static void showLoadState(RelativeLayout rl_loadData,
                                     TextView tv_loadData, ImageView iv_loadData, ProgressBar proBar_loadData,
                                     int icoid, int strid) {
        rl_loadData.setVisibility(View.VISIBLE);
        proBar_loadData.setVisibility(View.GONE);
        tv_loadData.setText(strid);
        // The progress bar is always hidden; passing the loading drawable id hides the image
        // instead of showing it, so only the message remains.
        if (icoid == R.drawable.loading) {
            iv_loadData.setVisibility(View.GONE);
        } else {
            iv_loadData.setVisibility(View.VISIBLE);
            iv_loadData.setImageResource(icoid);
        }
    }
}
