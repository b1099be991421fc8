package com.drabetro.reporter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The ad area over the video player. No ad service runs here, so it is a plain, empty stand-in
 * that takes the player's calls and hands clicks on itself to the page's listener.
 */
public class VideoADDetailView extends RelativeLayout {

    public VideoADDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewListenter(OnClickListener onclick) {
        setOnClickListener(onclick);
    }

    public void enterFullScreen() {
    }

    public void exitFullScreen() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
    }
}
