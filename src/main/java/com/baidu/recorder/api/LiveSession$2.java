package com.baidu.recorder.api;

/**
 * Background start step: opens the stream, then attaches the recorder to both sources.
 */
class LiveSession$2 implements Runnable {
    final LiveSession session;
    final String streamUrl;

    LiveSession$2(LiveSession session, String streamUrl) {
        this.session = session;
        this.streamUrl = streamUrl;
    }

    @Override
    public void run() {
        // A negative result means the open failed; the sources stay detached and error -2 is
        // reported.
        if (session.recorder.open(this.streamUrl)< 0) {
            if (session.stateListener != null) {
                session.stateListener.onSessionError(-2);
            }

            return;
        }

        // Sources get the recorder only after a good open, so no frames reach a closed stream.
        session.encoder.setRecorder(session.recorder);
        session.camera.setRecorder(session.recorder);

        session.streaming = true;
        if (session.stateListener != null) {
            session.stateListener.onSessionStarted(0);
        }
    }
}
