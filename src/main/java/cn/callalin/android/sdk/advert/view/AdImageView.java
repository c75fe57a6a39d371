/*
 * Shows an ad image that starts as a still bitmap and switches to playing an animation once its
 * bytes load. Each displayGifIfNeed overload sets the still image right away on the calling
 * thread, then hands byte loading, setBytes and startAnimation to a task run through
 * AppConfig.runTask. The task rereads the released flag between steps, so a release() that lands
 * mid-load stops the remaining steps. Any exception is logged and ends the task without being
 * rethrown.
 */
package cn.callalin.android.sdk.advert.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import java.io.InputStream;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.sdk.advert.ad.Releasable;
import cn.callalin.android.sdk.advert.util.AdImageCache;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.view.gif.GifImageView;

public class AdImageView extends GifImageView implements Releasable {
    /**
     * Volatile so that the write made by release() is seen by a queued task, whichever thread runs
     * it.
     */
    private volatile boolean released;

    public AdImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AdImageView(Context context) {
        super(context);
    }

    public void displayGifIfNeed(final String imageUri, Bitmap defaultBitmap) {
        setImageDrawable(new BitmapDrawable(AppConfig.getApplication().getResources(), defaultBitmap));
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (released) {
                        logGiveUp();
                        return;
                    }
                    // Reads the whole cached stream into memory before handing it to the animation
                    // decoder; a failure here or in setBytes is caught below and only logged.
                    byte[] bytes = IoUtils.readStreamBytes(AdImageCache.getInputStream(imageUri));
                    if (released) {
                        logGiveUp();
                        return;
                    }
                    setBytes(bytes);
                    if (released) {
                        logGiveUp();
                        return;
                    }
                    startAnimation();
                } catch (Exception e) {
                    AdLogger.log("display fail not gif " + e);
                }
            }
        });
    }

    public void displayGifIfNeed(final int assetId) {
        // The resource is opened twice: this stream is decoded as a plain bitmap for the immediate
        // placeholder and closed here, and the task opens a fresh stream for the raw bytes.
        InputStream placeholderStream = getResources().openRawResource(assetId);
        try {
            setImageBitmap(BitmapFactory.decodeStream(placeholderStream));
        } finally {
            IoUtils.closeQuietly(placeholderStream);
        }
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (released) {
                        logGiveUp();
                        return;
                    }
                    InputStream animationStream = getResources().openRawResource(assetId);
                    try {
                        setBytes(IoUtils.readStreamBytes(animationStream));
                    } finally {
                        IoUtils.closeQuietly(animationStream);
                    }
                    if (released) {
                        logGiveUp();
                        return;
                    }
                    if (released) {
                        logGiveUp();
                        return;
                    }
                    startAnimation();
                } catch (Exception e) {
                    AdLogger.log("display fail not gif " + e);
                }
            }
        });
    }

    private void logGiveUp() {
        AdLogger.logDebug("AdImageView release,give up display");
    }

    @Override
    public void release() {
        // Acts only on the first call; the flag is set before clear() so any task that checks it
        // afterwards gives up.
        if (!released) {
            released = true;
            clear();
            AdLogger.logDebug("-----" + AdImageView.class.getSimpleName() + "释放------");
        }
    }
}
