package com.drabetro.reporter.helper;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;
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
     * Settings for the screens' web pages: scripts and DOM storage on; images are held back
     * until the page ends (the screen turns them on in onPageFinished).
     */
    public static void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(false);
    }
}
