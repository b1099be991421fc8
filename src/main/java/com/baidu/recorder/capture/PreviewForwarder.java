/*
 * Camera preview callback that hands each frame to its CameraCapture and then queues the owner's
 * preview buffer again for the next frame.
 */
package com.baidu.recorder.capture;

import android.hardware.Camera;

class PreviewForwarder implements Camera.PreviewCallback {
    final CameraCapture owner;

    PreviewForwarder(CameraCapture owner) {
        this.owner = owner;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CameraCapture.forwardPreviewFrame(this.owner, data);
        camera.addCallbackBuffer(this.owner.previewBuffer);
    }
}
