/*
 * Holds audio capture settings as plain mutable fields, by default 2 channels of 2-byte samples at
 * 44100 Hz with a buffer size of 12. LiveSession builds its Encoder from one instance and passes
 * the bytes-per-sample and sample rate values to the recorder's audio options.
 */
package com.baidu.recorder.config;

import java.io.Serializable;

public class AudioConfig implements Serializable {

    // 变量
    private int bufferSize = 12;
    private int channels = 2;
    private int bytesPerSample = 2;
    private int sampleRate = 44100;


    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }



}
