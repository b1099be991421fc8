package com.drabetro.reporter.view;

/**
 * Told when the video ad changes state; "end" means the ad has finished and the video may show.
 */
public interface AdStateListener {

    void onAdStateChanged(String whatTime);
}
