package com.baidu.recorder.api;

/**
 * Reports a live session's state; each call carries the step's result code (0 for success, or the
 * negative error code).
 */
public interface SessionStateListener {

    void onSessionPrepared(int code);

    void onSessionStarted(int code);

    void onSessionStopped(int code);

    void onSessionError(int code);
}
