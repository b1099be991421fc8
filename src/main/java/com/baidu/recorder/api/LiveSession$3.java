package com.baidu.recorder.api;

import android.util.Log;

import com.baidu.recorder.capture.Recorder;

/**
 * Background stop step: detaches both sources, then closes the recorder.
 */
class LiveSession$3 implements Runnable {
    final LiveSession session;

    LiveSession$3(LiveSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // Detaching first stops the encoder and camera from pushing data into the closing recorder.
        session.encoder.setRecorder((Recorder) null);
        session.camera.setRecorder((Recorder) null);

        Log.d("LiveSession", "Stopping mRecorder...");
        int ret = session.recorder.stop();
        Log.d("LiveSession", "mRecorder was stopped...");
        // Cleared whatever stop returned, so the session can be started again even after error -3.
        session.streaming = false;

        if (session.stateListener != null) {
            if (ret < 0)
                session.stateListener.onSessionError(-3);
            else
                session.stateListener.onSessionStopped(0);
        }
    }
}
