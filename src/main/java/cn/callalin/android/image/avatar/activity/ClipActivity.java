/*
 * Screen that shows one image file in a ClipImageLayout, lets the user crop it, and returns the
 * crop as a PNG in the image cache directory. onCreate wires the views first, then reads the
 * source path, and shows the image only when a path was found. The confirm button hands clip, save
 * and result to AppConfig.runTask. Both the back text view and the system back key return a
 * cancelled result.
 */
package cn.callalin.android.image.avatar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.image.avatar.view.ClipImageLayout;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipActivity extends BaseStatusBarActivity {

    private ClipImageLayout imageView;
    private TextView backTextView;

    private String imagePath;
    /**
     * Default label for the back text view; readIntentExtras replaces it only with a non-empty
     * extra.
     */
    private String leftText = "返回";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core__activity_clip_photo);
        this.initViews();
        if (this.readIntentExtras()) {
            this.showImage();
        }
    }

    /**
     * Returns false, after a toast and finish(), when neither the data Uri nor the "__image_url__"
     * extra gives a non-empty path. A non-null data Uri wins even when the extra is also present.
     */
    private boolean readIntentExtras() {
        {
            String leftText = getIntent().getStringExtra("__extra_left_photo_text__");
            if (StringUtils.isNotEmpty(leftText)) {
                this.leftText = leftText;
            }
        }

        String imageUrl = getIntent().getStringExtra("__image_url__");
        Uri imageUri = getIntent().getData();
        if (imageUri != null) {
            imagePath = imageUri.getPath();
        } else {
            imagePath = imageUrl;
        }
        if (StringUtils.isEmpty(imagePath)) {
            DialogUtils.showToast("未找到图片");
            finish();
        }
        return StringUtils.isNotEmpty(imagePath);
    }

    private void showImage() {
        backTextView.setText(leftText);
        imageView.setImageResource(new File(imagePath));
    }

    private void initViews() {
        imageView = (ClipImageLayout) findViewById(R.id.clip_image);

        backTextView = (TextView) findViewById(R.id.user__tv_back);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCancelled();
            }
        });

        findViewById(R.id.user__tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClip();
            }
        });
    }

    @Override
    public void onBackPressed() {
        returnCancelled();
        super.onBackPressed();
    }

    @Override
    public String getStatName() {
        return "剪切图片页面";
    }

    private void returnCancelled() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("__extra_left_photo_text__", leftText);
        // A bare file-scheme Uri keeps the relayed cancel broadcast matching ClipLauncher's "file"
        // data-scheme filter.
        resultIntent.setData(Uri.parse("file://"));

        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private void startClip() {
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this, "裁剪中...");
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                // A null or empty bitmap, a failed write and any other exception all end in the
                // failure toast. The finally block dismisses the progress dialog on every path.
                try {
                    Bitmap clipBitmap = imageView.clip();
                    File clipImageFile = saveBitmapToFile(clipBitmap);
                    // saveBitmapToFile reports every failure it handles as null, so throwing here
                    // sends that case into the same catch and toast.
                    if (clipImageFile == null) {
                        throw new RuntimeException();
                    } else {
                        returnResult(clipImageFile);
                    }
                } catch (Exception e) {
                    DialogUtils.showToast("裁剪失败，请重试。");
                } finally {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void returnResult(File clipImageFile) {
        Intent intent = new Intent();
        // The path goes out both as the data Uri and as the "__image_url__" extra; ClipLauncher
        // reads the Uri path first and falls back to the extra.
        intent.setData(Uri.fromFile(clipImageFile));
        intent.putExtra("__image_url__", clipImageFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private File saveBitmapToFile(Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        File file = null;
        FileOutputStream fos = null;
        try {
            file = createCacheFile("png");
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ex) {
            // A failed write is caught by the file checks below.
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        // Write errors above are swallowed, so success is judged from the file itself. For
        // example, a file that was created but left at 0 bytes is reported as null.
        if (file != null && (!file.exists() || file.length() == 0)) {
            file = null;
        }
        return file;
    }

    //　根据扩展名获取文件
    private File createCacheFile(String extName) {
        // The name is the current millisecond count plus the extension. mkdirs creates the cache
        // directory when it is absent, and its result is not checked.
        String fileName = System.currentTimeMillis() + "." + extName;
        File targetDir = StorageUtils.getCacheDirectory(AppConfig.getApplication());
        targetDir.mkdirs();
        return new File(targetDir, fileName);
    }
}
