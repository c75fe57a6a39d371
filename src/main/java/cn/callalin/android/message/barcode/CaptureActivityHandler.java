/*
 * Drives the capture loop on the main thread. It owns a DecodeThread, asks the CameraManager to
 * send preview frames to that thread's handler with code 1, and reacts to the replies. Code 3
 * carries a decoded Result and an optional compressed image to CaptureActivity.handleDecode, code
 * 2 requests another frame at once, and code 5 restarts decoding after a success. CaptureActivity
 * calls quitSynchronously before closing the camera, and that call stops the preview and the
 * decode thread.
 */
package cn.callalin.android.message.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.callalin.android.message.barcode.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collection;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    /**
     * PREVIEW while a frame is being decoded, SUCCESS after a result, and DONE after quitting.
     * Only SUCCESS lets restartPreviewAndDecode request a new frame.
     */
    private State state;
    private final CameraManager cameraManager;


    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    CaptureActivityHandler(CaptureActivity activity,
                           Collection<BarcodeFormat> decodeFormats,
                           String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, null,
                characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below send the first frame
        // request.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 5:
                // restart preview
                restartPreviewAndDecode();
                break;
            case 3:
                // decode succeeded
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = null;
                if (bundle != null) {
                    byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
                    if (compressedBitmap != null) {
                        // The compressed bytes are decoded and then copied into a mutable
                        // ARGB_8888 bitmap before being passed to the activity.
                        barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                        // Mutable copy:
                        barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
                    }
                }
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case 2:
                // decode failed
                // We're decoding as fast as possible, so when one decode fails,
                // start another.
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
                break;
            case 6:
                // Code 6 is passed on to the decode thread's handler with the same object.
                decodeThread.getHandler().obtainMessage(6, message.obj).sendToTarget();
                break;
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // 4: quit the decode thread
        Message quit = Message.obtain(decodeThread.getHandler(), 4);
        quit.sendToTarget();
        // If the thread has not ended within 500 ms, the method carries on anyway. Removing codes
        // 3 and 2 afterwards drops any result or failure it already posted.
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(3);
        removeMessages(2);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            // 1: decode the next preview frame
            cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                    1);
            activity.drawViewfinder();
        }
    }

}
