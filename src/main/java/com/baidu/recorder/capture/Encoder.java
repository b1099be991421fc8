/*
 * Captures microphone PCM: prepare opens an AudioRecord from the AudioConfig channels, sample size
 * and rate, then starts a reader thread that loops until running is cleared or a read fails,
 * passing each non-empty read to the current recorder. release stops that thread before stopping
 * the AudioRecord, so the two are never used at once.
 */
package com.baidu.recorder.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.recorder.config.AudioConfig;

/**
 * Audio source of the session: reads PCM from the microphone at the AudioConfig values and hands
 * each read to the recorder while one is set.
 */
public class Encoder extends ListenerHolder {

    private final AudioConfig config;
    private AudioRecord audioRecord;
    private Thread readThread;
    private volatile boolean running;
    private volatile Recorder recorder;

    public Encoder(AudioConfig config) {
        this.config = config;
    }

    public void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Opens the microphone and starts reading; false when it cannot be opened.
     */
    public boolean prepare() {
        int channel = config.getChannels() == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int encoding = config.getBytesPerSample() == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // Whole sample frames only, as AudioRecord requires.
        int frameSize = config.getChannels() * config.getBytesPerSample();
        // For example, a minimum of 3841 bytes with 4-byte frames (stereo, 16-bit) gives (3841 +
        // 3) / 4 * 4 = 3844.
        int bufferSize = (AudioRecord.getMinBufferSize(config.getSampleRate(), channel, encoding) + frameSize - 1)
                / frameSize * frameSize;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(), channel, encoding,
                    bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                return false;
            }
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e("Encoder", e.toString());
            return false;
        }

        final byte[] buffer = new byte[bufferSize];
        running = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // Read after each blocking read so a recorder set or cleared meanwhile applies
                    // to the next chunk, and the chunk is stamped when it arrives.
                    Recorder target = recorder;
                    if (read < 0) {
                        break; // the microphone failed
                    }
                    if (read > 0 && target != null) {
                        target.supplyAudioSamples(buffer, read, SystemClock.elapsedRealtime());
                    }
                }
            }
        }, "Encoder");
        readThread.start();
        return true;
    }

    public void release() {
        // Cleared first so the loop exits after its current read; join waits for that before the
        // AudioRecord is stopped and released, so read is never called on a released recorder.
        running = false;
        if (readThread != null) {
            try {
                readThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            readThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
