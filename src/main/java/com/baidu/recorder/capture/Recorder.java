/*
 * Contract for a stream sink that is opened on a URL, configured, fed timestamped audio and video,
 * then stopped and released; LiveSession treats int results below zero as failure.
 */
package com.baidu.recorder.capture;

import com.baidu.recorder.api.SessionStateListener;

public interface Recorder {

    int open(String url);
    int stop();
    void release();

    void setListener(SessionStateListener listener);
    void setVideoOptions(int pix_format, int width, int height, long bit_rate);
    void setAudioOptions(int sample_fmt, int channels, long sample_rate, long bit_rate);

    void setBaseTimestamp(long baseTimestamp);
    int supplyVideoFrame(byte[] videoData, long videoSize, long pts);
    int supplyAudioSamples(byte[] audioData, long audioSize, long pts);
}
