/*
 * Barcode scanning screen that shows the camera preview on a surface and hands live frames to a
 * CaptureActivityHandler for decoding; it can also decode an image picked from the gallery.
 * onResume builds a new CameraManager and either starts the camera at once or waits for
 * surfaceCreated, and initCamera opens the driver only once the camera permission is held. Live
 * and gallery results both end in handleDecode, which offers them to ScanResultDispatcher and then
 * either closes the screen or shows the text. onPause stops the handler, closes the camera and
 * resets the torch, so every resume starts with a fresh camera.
 */
package cn.callalin.android.message.barcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.barcode.camera.CameraManager;
import cn.callalin.android.message.barcode.dispatch.ScanResultDispatcher;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread.
 */
@ContentView(resName = "message__capture_activity")
public final class CaptureActivity extends BaseStatusBarActivity
        implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";

    @ViewById
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether to
     * start the camera now or wait for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private CameraManager cameraManager;
    private CaptureActivityHandler captureHandler;
    /**
     * Holds the last decode result. While it is non-null, the Back key restarts scanning instead
     * of leaving the screen, and resetViewfinder clears it.
     */
    private Result lastResult;
    /**
     * Both are reset to null on each resume and passed unchanged to the handler's decode thread.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;

    @ViewById
    private View torchView;
    /**
     * Tracks the torch state the user chose. The torch button flips it, and onPause sets it back
     * to false together with the off icon as the camera is closed.
     */
    private boolean torchOn;

    @AfterViews
    public void afterViews() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On API 21 and up the window can draw its own status bar, so the translucent flag is
        // cleared and the bar gets the scanner colour.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.message__barcode_status_bar_colors));
        }

        // On API 19 and 20 the bar colour cannot be set directly, so a view of status-bar height
        // in that colour is added to the content view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.message__barcode_status_bar_colors);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View statusBarView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtils.getStatusBarHeight());
            statusBarView.setBackgroundColor(color);
            contentView.addView(statusBarView, layoutParams);
        }


        // The timer and beep manager are created once here and reused across resumes. onResume
        // restarts them and onPause stops them.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        torchOn = false;


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the camera request made in initCamera. Only a denial is handled here;
        // a grant is not acted on in this method.
        if (requestCode == 1
                && permissions.length == 1
                && grantResults.length == 1
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast("照相机的权限被您禁掉了，还想扫一扫真的办不到啊。");
        }
    }

    @Override
    protected void onResume() {
        LogUtils.info(TAG, "onResume");
        super.onResume();

        // A new CameraManager is made on every resume because onPause closes the previous driver.
        // The viewfinder is given the same instance so it can draw its frame.
        cameraManager = new CameraManager(getApplication());

        viewfinderView.setCameraManager(cameraManager);

        // Clearing the handler makes initCamera build a new one, and building it restarts preview
        // and decoding.
        captureHandler = null;
        lastResult = null;
        resetViewfinder();

        // Reloads the beep settings and restarts the inactivity timer that onPause cancelled.
        beepManager.updatePrefs();
        inactivityTimer.start();

        characterSet = null;
        decodeFormats = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called;
            // init the camera here.
            LogUtils.info(TAG, "Have surface");
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            LogUtils.info(TAG, "No surface");
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * A barcode has been decoded, so give an indication of success and handle
     * the result.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   The captured barcode image, or null
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Any result counts as activity for the inactivity timer. lastResult is set before the
        // null check, so a result with no text still makes Back restart the preview.
        inactivityTimer.onActivity();
        lastResult = rawResult;

        // A null bitmap means the result came from a gallery image, so no beep or vibration is
        // played for it.
        boolean fromLiveScan = barcode != null;
        if (fromLiveScan) {
            // Beep/vibrate only when an image was captured
            beepManager.playBeepSoundAndVibrate();
        }

        if (rawResult == null || rawResult.getText() == null) {
            Toast.makeText(this, R.string.message__not_found_code, Toast.LENGTH_SHORT).show();
            return;
        }

        // If ScanResultDispatcher reports the result as dispatched, the scanner closes. Otherwise
        // the raw text is shown in ShowTextActivity and this activity is left open.
        boolean dispatched = ScanResultDispatcher.getInstance()
                .dispatch(rawResult);
        if (dispatched) {
            finish();
        } else {
            ShowTextActivity.launch(this, rawResult.getText());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here. It then reaches initCamera, which throws
        // IllegalStateException once the camera permission is held.
        if (holder == null) {
            LogUtils.error(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The guard keeps a repeated surfaceCreated from starting the camera twice.
        if (!hasSurface) {
            LogUtils.error(TAG, "Create surface");
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is released in onPause.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Initializes the camera and starts the handler to begin previewing.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames
     *                      into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Without the permission, it requests it with request code 1 and returns. The camera then
        // starts only on a later call, such as the next onResume with the surface in place.
        if (!PermissionChecker.hasPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }

        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A late surface callback can arrive after the camera is already open, so opening it again
        // is skipped.
        if (cameraManager.isOpen()) {
            LogUtils.warn(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (captureHandler == null) {
                // onResume sets the handler to null, so at most one handler is built per resume;
                // its constructor also starts the decode thread.
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            LogUtils.warn(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            LogUtils.warn(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    private void showCameraError() {
        // Pressing OK and cancelling the dialog both go through ExitOnClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.message__camera_warn));
        builder.setMessage(getString(R.string.message__camera_error));
        builder.setPositiveButton(R.string.message__camera_ok, new ExitOnClickListener(this));
        builder.setOnCancelListener(new ExitOnClickListener(this));
        builder.show();
    }

    @Override
    protected void onPause() {
        // The handler is quit first because quitting stops the preview through cameraManager, and
        // the driver is closed only after that.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.cancel();
        beepManager.close();
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        // The callback is removed only when no surface exists. While a surface exists it stays
        // registered, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        torchOn = false;
        torchView.setBackgroundResource(R.drawable.message__qrcode_turn_down);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer is shut down only here; onPause merely cancels it, so it can start again on
        // resume.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // After a result, Back returns to scanning at once instead of leaving the screen.
                // With no result, it falls through to the default key handling.
                if (lastResult != null) {
                    restartPreviewAfterDelay(0L);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null before initCamera builds the handler and after onPause clears it.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Sends message 5 to the handler, whose restartPreviewAndDecode requests a new frame only when
     * the last state was SUCCESS. The viewfinder is reset even when no handler exists.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            // 5: restart preview
            captureHandler
                    .sendEmptyMessageDelayed(5, delayMS);
        }
        resetViewfinder();
    }

    private void resetViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    public void drawViewfinder() {
        viewfinderView.redraw();
    }

    @Override
    public String getStatName() {
        return getString(R.string.message__scan_code);
    }

    /**
     * One method serves three buttons: the torch button toggles the flash and its icon, the back
     * button closes the screen, and the album button opens the image picker.
     */
    @Click(resName = {"torch_view", "btn_back", "album_view"})
    public void onClicked(View view) {
        if (view.getId() == R.id.torch_view) {
            torchOn = !torchOn;
            cameraManager.setTorch(torchOn);
            torchView.setBackgroundResource(torchOn ?
                    R.drawable.message__qrcode_turn_on :
                    R.drawable.message__qrcode_turn_down);
        } else if (view.getId() == R.id.btn_back) {
            finish();
        } else if (view.getId() == R.id.album_view) {
            openAlbum();
        }
    }

    /**
     * Request code 1 here is separate from the permission request that also uses 1, because the
     * two arrive through different callbacks.
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick made by openAlbum is handled here.
        if (resultCode == RESULT_OK && requestCode == 1) {
            final Uri uri = data.getData();

            if (uri != null) {
                // The picked image is decoded off the main thread. onPostExecute then runs on the
                // main thread and calls handleDecode with a null bitmap, so no beep is played.
                new AsyncTask<Void, Void, Result>() {
                    @Override
                    protected Result doInBackground(Void... params) {
                        return decode(params);
                    }

                    @Override
                    protected void onPostExecute(Result result) {
                        showResult(result);
                    }

                    protected Result decode(Void... params) {
                        BitmapDecoder decoder = new BitmapDecoder(uri);
                        return decoder.decode(CaptureActivity.this);
                    }

                    protected void showResult(Result result) {
                        if (result != null) {
                            LogUtils.info(TAG, "handlerDecode");
                            handleDecode(result, null);
                        } else {
                            Toast.makeText(CaptureActivity.this, R.string.message__not_found_code, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
            }
        }
    }
}
