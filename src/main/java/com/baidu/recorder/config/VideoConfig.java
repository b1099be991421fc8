/*
 * Holds camera and encoder settings as plain fields with defaults: a 1280x720 NV21 picture, auto
 * white balance, focus and scene mode, flash off and a bit rate of 1,024,000. Setters store values
 * without checking them, so range checks happen in callers such as LiveSession.
 */
package com.baidu.recorder.config;

import android.graphics.ImageFormat;
import android.hardware.Camera.Parameters;

import java.io.Serializable;

public class VideoConfig implements Serializable{

    private int minFrameRate = 15000;
    private int maxFrameRate = 24000;
    private int width = 1280;
    private int height = 720;
    /**
     * LiveSession accepts only 0 or 1 here and, when it is 1, has its FrameProcessor mirror
     * frames.
     */
    private int rotation = 0;
    private String flashMode = Parameters.FLASH_MODE_OFF;
    private String whiteBalance = Parameters.WHITE_BALANCE_AUTO;
    private String focusMode = Parameters.FOCUS_MODE_AUTO;
    private String sceneMode = Parameters.SCENE_MODE_AUTO;

    /**
     * Filled from the two field defaults when the object is built, so setMaxFrameRate later
     * changes maxFrameRate only; this array changes only through setFrameRateRange.
     */
    private int[] frameRateRange = {minFrameRate, maxFrameRate};
    private int imageFormat = ImageFormat.NV21;
    private int frameBufferSize = 256;
    private int previewOrientation = 0;
    /**
     * 1024*1000 = 1,024,000; LiveSession's checked constructors reject values below 100000 before
     * setting this.
     */
    private int bitRate = 1024*1000;

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotating) {
        this.rotation = rotating;
    }

    public void setFlashMode(String mode) {
        this.flashMode = mode;
    }

    public void setFrameRateRange(int[] range) {
        this.frameRateRange = range;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setPreviewOrientation(int previewOrientation) {
        this.previewOrientation = previewOrientation;
    }

    public String getWhiteBalance() {
        return whiteBalance;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public String getFocusMode() {
        return focusMode;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getImageFormat() {
        return imageFormat;
    }

    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    public String getSceneMode() {
        return sceneMode;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getPreviewOrientation() {
        return previewOrientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

}
