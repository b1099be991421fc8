/*
 * Wraps a BRecorderJNI instance as a Recorder, passing options, listener, open, close and release
 * calls straight to it. Audio drives timing: the first audio sample after open sets the base
 * timestamp, and audio and video timestamps are both sent relative to it. Video frames that arrive
 * before a base exists are not sent and return -1, and each accepted frame goes through the
 * optional FrameProcessor first. The opened flag lets stop close the native side only after open.
 */
package com.baidu.recorder.capture;

import com.baidu.recorder.api.SessionStateListener;
import com.cytero.librarys.utils.FrameProcessor;
import com.baidu.recorder.jni.BRecorderJNI;

public class JniRecorder implements Recorder {

    /**
     * Zero means no usable audio timestamp has arrived since open or release, and video is held
     * back while it stays zero.
     */
    private long baseTimestamp;

    private boolean enableAudio = true;
    private boolean opened = false;

    private FrameProcessor processor = null;
    byte[] processedFrame = null;
    private BRecorderJNI nativeRecorder = new BRecorderJNI();

    public long getBaseTimestamp() {
        return baseTimestamp;
    }

    public void setProcessor(FrameProcessor processor) {
        this.processor = processor;
    }

    @Override
    public int open(String filePath) {
        int ret = -1;
        // Each stream takes its base from its own first audio sample, so a restart starts near zero.
        setBaseTimestamp(0);
        if (nativeRecorder != null)
            ret = nativeRecorder.open(filePath, enableAudio);
        setOpened(true);

        return ret;
    }

    /**
     * @param videoData: video frame data
     * @param pts: timestamp of this frame
     */
    @Override
    public int supplyVideoFrame(byte[] videoData, long videoSize, long pts) {

        int ret = -1;

        // Example: with base 5000 and frame pts 5400 the native side gets 400; a frame before any
        // audio returns -1.
        if (nativeRecorder != null && getBaseTimestamp() > 0) {

            // 处理视频帧
            processedFrame = videoData;
            if (processor != null)
                processedFrame = processor.processFrame(videoData);
            ret = nativeRecorder.supplyVideoFrame(processedFrame, videoSize, pts-getBaseTimestamp());
        }

        return ret;
    }

    @Override
    public void setVideoOptions(int pix_format, int width, int height, long bit_rate) {
        if (nativeRecorder != null) {
            nativeRecorder.setVideoOptions(pix_format, width, height, bit_rate);
        }
    }

    @Override
    public void setAudioOptions(int sample_fmt, int channels, long sample_rate, long bit_rate) {
        if (nativeRecorder != null) {
            nativeRecorder.setAudioOptions(sample_fmt, channels, sample_rate, bit_rate);
        }
    }

    /**
     * The first audio timestamp becomes the base timestamp of the session.
     *
     * @param pts: timestamp of this frame
     */
    @Override
    public int supplyAudioSamples(byte[] audioData, long audioSize, long pts) {
        int ret = -1;

        if (nativeRecorder != null) {
            // If the first pts is 0 the base stays 0, so the next sample becomes the base and
            // video keeps waiting.
            if (getBaseTimestamp() == 0)
                setBaseTimestamp(pts);
            ret = nativeRecorder.supplyAudioSamples(audioData, audioSize, pts-getBaseTimestamp());
        }

        return ret;
    }

    @Override
    public void setBaseTimestamp(long baseTimestamp) {
        this.baseTimestamp = baseTimestamp;
    }

    @Override
    public void setListener(SessionStateListener listener) {
        if (nativeRecorder != null) {
            nativeRecorder.setListener(listener);
        }
    }

    @Override
    public int stop() {
        int ret = -1;
        // The native close runs only if open was called since the last stop; otherwise -1 comes
        // back, which LiveSession reports as error -3.
        if (nativeRecorder != null && isOpened())
            ret = nativeRecorder.close();

        setOpened(false);
        return ret;
    }

    @Override
    public void release() {
        if (nativeRecorder != null)
            nativeRecorder.release();
        // Clearing the base makes any later stream wait for fresh audio before video is sent.
        baseTimestamp = 0;
    }

    public boolean isOpened() {
        return opened;
    }

    private void setOpened(boolean opened) {
        this.opened = opened;
    }
}
