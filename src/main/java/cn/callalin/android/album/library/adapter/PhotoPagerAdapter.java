/*
 * Pages through local ImageData entries. An AppConfig task decodes each image against the screen
 * height, and the UI thread sets the result on a PhotoView. The PhotoView tag tracks each page's
 * state: the image path while loading, Boolean.TRUE once this adapter has set the decoded bitmap,
 * and Boolean.FALSE after the page is destroyed. destroyItem recycles a bitmap only in the TRUE
 * state, and cancel stops later results from being posted.
 */
package cn.callalin.android.album.library.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.callalin.android.album.library.model.ImageData;
import cn.callalin.android.album.library.utils.ImageDecoder;
import cn.callalin.android.album.library.utils.MediaStoreHelper;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<ImageData> images = new ArrayList<>();
    private Activity activity;
    /**
     * Checked only before posting a result, so a decode already running still finishes after
     * cancel.
     */
    private boolean cancelled = false;
    private int screenHeight;

    public PhotoPagerAdapter(Activity activity) {
        this.activity = activity;
        int[] size = MediaStoreHelper.getScreenSize(this.activity);
        // Index 1 of getScreenSize is taken as the height and passed to every decode.
        screenHeight = size[1];
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Keeps the given list itself and does not notify the pager.
     */
    public void setImages(List<ImageData> images) {
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PhotoView target = (PhotoView) object;
        Bitmap bitmap;
        Object tag = target.getTag();
        // Marking the page FALSE before removal lets a pending ImageLoadTask see that it is gone
        // and skip decoding.
        target.setTag(Boolean.FALSE);
        container.removeView(target);
        Drawable drawable = target.getDrawable();
        if (drawable != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Only a bitmap this adapter decoded and set (tag TRUE) is recycled; a page whose
            // decode never finished is left alone.
            if (tag == Boolean.TRUE && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                Log.e("ESA", " bitmap recycle");
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(activity);
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photoView.setBackgroundColor(0xff000000);
        photoView.setAdjustViewBounds(true);

        ImageData image = images.get(position);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        photoView.setTag(image.getPath());
        AppConfig.runTask(new ImageLoadTask(image, photoView));
        return photoView;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private class ImageLoadTask implements Runnable {
        private ImageData imageData;
        private ImageView imageView;

        private ImageLoadTask(ImageData imageData, ImageView imageView) {
            this.imageData = imageData;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            try {
                // The short pause gives a page swiped past quickly time to be destroyed, so the
                // FALSE check below can skip its decode.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LogUtils.debug("Exception", e);
            }
            if (imageView.getTag() == Boolean.FALSE) {
                Log.e("ESA", "not need to load image");
                return;
            }
            final Bitmap bitmap = ImageDecoder.decodeImage(imageData, screenHeight);
            if (bitmap != null && !cancelled) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applied only if the tag still holds this image's path, so a page
                        // destroyed in the meantime (tag FALSE) or one already set (tag TRUE) is
                        // not overwritten.
                        if (imageView != null && imageView.getTag().toString().equals(imageData.getPath())) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setTag(Boolean.TRUE);
                        }
                    }
                });
            }
        }
    }
}
