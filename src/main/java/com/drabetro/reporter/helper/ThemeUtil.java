package com.drabetro.reporter.helper;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import com.cytero.librarys.utils.ViewStyleUtils;

/**
 * Colours shared by the screens' title bars.
 */
public class ThemeUtil {

    /**
     * The title bar colour, built from ViewStyleUtils.defaultColor ("r,g,b").
     */
    public static int getThemeColor(Context context) {
        String[] rgb = ViewStyleUtils.defaultColor.split(",");
        return Color.rgb(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
                Integer.parseInt(rgb[2].trim()));
    }

    public static int getPrimaryColor(Context context) {
        return getThemeColor(context);
    }

    /**
     * Web pages of the app's screens run their scripts.
     */
    public static void initWebSettings(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
