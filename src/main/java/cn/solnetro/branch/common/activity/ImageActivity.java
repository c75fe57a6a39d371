package cn.solnetro.branch.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;

import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;

/**
 * Shows one picked photo large, with a button to delete it from the upload row it came from.
 */
public class ImageActivity extends BaseTitleActivity {

    /** Told when the shown photo is deleted. */
    public interface OnImageDeleteListener {
        void onImageDeleted(String path);
    }

    /** The row that opened the photo; weak, so the screen does not keep the row alive. */
    private static WeakReference<OnImageDeleteListener> deleteListener;

    public static void start(Context context, String path, OnImageDeleteListener listener) {
        deleteListener = new WeakReference<>(listener);
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("path", path);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "查看图片";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("path");
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        container.addView(View.inflate(this, R.layout.activity_image, null));
        CallalinImageView imageView = (CallalinImageView) findViewById(R.id.iv_image);
        if (path != null && path.startsWith("http")) {
            imageView.loadFromUrl(path, R.mipmap.dh__image_load_default);
        } else if (path != null) {
            imageView.loadFromFile(new File(path), R.mipmap.dh__image_load_default);
        }
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnImageDeleteListener listener = deleteListener == null ? null : deleteListener.get();
                if (listener != null) {
                    listener.onImageDeleted(path);
                }
                finish();
            }
        });
    }
}
