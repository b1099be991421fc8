/*
 * Stand-in for the native recorder (BRecorderJNI over the ffmpeg and recorder libraries, a device
 * encoder and RTMP pusher these machines lack). It encodes and sends nothing: it keeps the address,
 * the options and what it is handed, so a test can see frames and samples arrive.
 */
package com.baidu.recorder.jni;

import com.baidu.recorder.api.SessionStateListener;

public class BRecorderJNI {

    public enum AudioSampleFormat {
        AudioSampleFormatS16
    }

    public enum VideoFrameFormat {
        VideoFrameFormatNV21
    }

    /** The recorder made last, for tests. */
    public static volatile BRecorderJNI latest;

    public volatile String url;
    public volatile boolean opened, released;
    public volatile int width, height;
    public volatile SessionStateListener listener;
    public volatile int videoFrames;
    public volatile long audioBytes;
    /** The pts of the first samples handed since the last open; -1 until they come. */
    public volatile long firstAudioPts = -1;

    public BRecorderJNI() {
        latest = this;
    }

    /** Opens the stream at url; -1 unless it is an rtmp address. */
    public int open(String url, boolean enableAudio) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        this.url = url;
        firstAudioPts = -1;
        opened = true;
        return 0;
    }

    public void setVideoOptions(int pixFormat, int width, int height, long bitRate) {
        this.width = width;
        this.height = height;
    }

    public void setAudioOptions(int sampleFormat, int channels, long sampleRate, long bitRate) {
    }

    public void setListener(SessionStateListener listener) {
        this.listener = listener;
    }

    /** A frame must hold width * height * 3 / 2 bytes of NV21. */
    public synchronized int supplyVideoFrame(byte[] frame, long size, long pts) {
        if (!opened || frame == null || frame.length < width * height * 3 / 2) {
            return -1;
        }
        videoFrames++;
        return 0;
    }

    public synchronized int supplyAudioSamples(byte[] samples, long size, long pts) {
        if (!opened || samples == null) {
            return -1;
        }
        if (firstAudioPts < 0) {
            firstAudioPts = pts;
        }
        audioBytes += size;
        return 0;
    }

    public int close() {
        if (!opened) {
            return -1;
        }
        opened = false;
        return 0;
    }

    public void release() {
        opened = false;
        released = true;
    }
}
