package com.baidu.recorder.frame;

import com.cytero.librarys.utils.b;

/**
 * The session's frame processor: the crop, swap and mirror of com.cytero.librarys.utils.b under the
 * names the session calls.
 */
public class FrameRotator extends b {

    public void setRotated(boolean rotated) {
        a(rotated);
    }

    public void setMirrored(boolean mirrored) {
        b(mirrored);
    }

    public void setInputSize(int width, int height) {
        a(width, height);
    }

    public int getWidth() {
        return a();
    }

    public int getHeight() {
        return b();
    }

    public byte[] processFrame(byte[] frame) {
        return a(frame);
    }
}
