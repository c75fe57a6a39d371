/*
 * Reads a QR code either live from the ZBar camera view or from an image the user picks, then
 * hands the result to ScanResultDispatcher and finishes. The camera runs between onResume and
 * onPause. A picked image's Uri is turned into a file path in onActivityResult, falling back to
 * resolveImagePath on KitKat and later. decodeInBackground then runs decodeQrCode with ZXing on a
 * new thread, while progressDialog, shared with that thread, shows progress. Both routes deliver a
 * ZXing Result, so dispatcher receivers see one type.
 */
package cn.solnetro.base.qrcode;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.message.barcode.dispatch.ScanResultDispatcher;
import cn.callalin.android.ui.framework.activity.BaseFragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sawa.module.R;

import java.util.Hashtable;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * 二维码扫描封装
 */
public class QRScanActivity extends BaseFragmentActivity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView scannerView;
    /**
     * Reset for each picked image; it stays null when no route finds a path.
     */
    private String imagePath;
    /**
     * Created per pick and dismissed by the decoding thread on both success and failure.
     */
    private ProgressDialog progressDialog;

    @Override
    public String getStatName() {
        return "二维码扫描";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dh__fragment_qrcode_scan);
        initViews();
    }

    private void initViews() {
        scannerView = (ZBarScannerView) findViewById(R.id.view_scan);
        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving via back dispatches nothing.
                QRScanActivity.this.finish();
            }
        });
        TextView albumView = (TextView) findViewById(R.id.album_view);
        albumView.setVisibility(View.VISIBLE);
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, "选择二维码图片");
                // Request code 100 is the one onActivityResult checks for.
                QRScanActivity.this.startActivityForResult(chooserIntent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            imagePath = null;
            // Content Uris are queried for the DATA column directly and file Uris use their path;
            // other schemes leave imagePath null.
            if (uri.toString().startsWith("content")) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                        imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else if (uri.toString().startsWith("file")) {
                imagePath = uri.getPath();
            }
            if (StringUtils.isEmpty(imagePath)) {
                // When the direct query yields nothing, for example for document-provider Uris,
                // KitKat and later retry through resolveImagePath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    imagePath = resolveImagePath(data);
                }
            }
            // The dialog is shown even when no path was found; decodeQrCode then returns null and
            // the failure toast appears.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在扫描...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            decodeInBackground(imagePath);
        }
    }

    /**
     * Handles three cases: media documents, downloads documents and plain content Uris; anything
     * else yields null.
     */
    private String resolveImagePath(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // The document id is split at the colon and its second part becomes the _ID in
                    // the selection, so "image:57" gives "_id=57".
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    try {
                        // A download's document id is parsed as a number; a non-numeric id is
                        // caught and leaves the path null.
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = queryImagePath(contentUri, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("content".equals(uri.getScheme())) {
                imagePath = queryImagePath(uri, null);
            }
        }
        return imagePath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows;
     * an existing cursor is always closed.
     */
    private String queryImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Runs on the decoding thread: it dismisses the dialog, dispatches the result and closes the
     * activity.
     */
    private void handleDecodeResult(Result result) {
        progressDialog.dismiss();
        ScanResultDispatcher.getInstance().dispatch(result);
        finish();
    }

    /**
     * A new thread per pick keeps file decoding off the main thread.
     */
    private void decodeInBackground(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result decodeResult = decodeQrCode(path);
                if (decodeResult != null) {
                    handleDecodeResult(decodeResult);
                } else {
                    progressDialog.dismiss();
                    DialogUtils.showToast("二维码扫描失败!");
                }
            }
        }).start();
    }

    /**
     * Returns null for an empty path, an unreadable image or an image in which no QR code is
     * found.
     */
    public Result decodeQrCode(String path) {
        Result decodeResult = null;
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decodeFile pass only reads the dimensions, so no pixel memory is allocated
        // before the sample size is known.
        options.inJustDecodeBounds = true;
        // 避免溢出
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Targets about 200 pixels of height: a 1000 px image gives 5 (the decoder may round this
        // down to a power of two), while images under 200 px give 0, which is clamped to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // 图片无法读取时按扫描失败处理
        if (bitmap == null) {
            return null;
        }
        // ARGB pixels feed ZXing's luminance source, binarizer and QR reader with a UTF8 charset
        // hint; decode failures are logged and leave the result null.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            decodeResult = reader.decode(binaryBitmap, hints);
        } catch (NotFoundException | ChecksumException | FormatException e) {
            e.printStackTrace();
        }
        return decodeResult;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while paused and restarted in onResume.
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        // Start camera on resume
        scannerView.startCamera();
    }

    @Override
    public void handleResult(me.dm7.barcodescanner.zbar.Result rawResult) {
        // The ZBar text is wrapped in a ZXing Result with no raw bytes, points or format, so both
        // scan routes dispatch the same type.
        Result decodeResult = new Result(rawResult.getContents(), null, null, null);
        ScanResultDispatcher.getInstance().dispatch(decodeResult);
        finish();
    }

}
