package com.baidu.recorder.api;

/**
 * Background prepare step started by prepareSessionAsync.
 */
class LiveSession$1 implements Runnable {
    final LiveSession session;

    LiveSession$1(LiveSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        // Encoder is prepared before preview; if either fails, the microphone is let go, error -1
        // is reported and prepared stays false.
        if (!session.encoder.prepare() || !session.camera.startPreview()) {
            session.encoder.release();
            if (session.stateListener != null) {
                session.stateListener.onSessionError(-1);
            }

            return;
        }

        session.initProcessor();
        session.initRecorder();

        // Set only after the recorder exists, so later calls can rely on it.
        session.prepared = true;
        if (session.stateListener != null) {
            session.stateListener.onSessionPrepared(0);
        }
    }
}
