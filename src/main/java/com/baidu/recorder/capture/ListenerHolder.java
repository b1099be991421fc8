/*
 * Base class that keeps one SessionStateListener in a protected field for subclasses to use.
 */
package com.baidu.recorder.capture;

import com.baidu.recorder.api.SessionStateListener;

public abstract class ListenerHolder {

    protected SessionStateListener listener;

    public void setListener(SessionStateListener listener) {
        this.listener = listener;
    }
}
