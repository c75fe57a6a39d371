/*
 * Pages through images given as URLs, showing each as a zoomable PhotoView with a circular
 * progress bar while Universal Image Loader fetches it. instantiateItem inflates and adds the page
 * and starts the load; destroyItem removes the page and drops its bitmap. Each page is identified
 * by its root view, which is both the item object and the view.
 */
package cn.callalin.android.album.library.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.album.library.view.CircleProgressBar;
import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.framework.core.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoDetailAdapter extends PagerAdapter {

    private List<String> paths;
    private ImageLoader imageLoader;

    public PhotoDetailAdapter(List<String> paths) {
        this.paths = paths;
        imageLoader = ImageLoaderHelper.getImageLoader();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Clearing the bitmap releases the PhotoView's hold on the image once the page leaves the
        // pager; a failure here is only logged.
        try {
            ((PhotoView) view.findViewById(R.id.photo_view)).setImageBitmap(null);
        } catch (Exception e) {
            LogUtils.debug("Exception:", e);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = paths.get(position);
        View view = View.inflate(container.getContext(), R.layout.album__photo_detail_item, null);
        final CircleProgressBar progressBar = (CircleProgressBar) view.findViewById(R.id.progressBar);
        // An OutOfMemoryError during setup or at the start of display is logged, and the page is
        // still returned, possibly without an image.
        try {
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            photoView.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {

                }
            });
            container.addView(view);
            imageLoader.displayImage(url, photoView, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Loading start shows the bar and completion hides it; failure and
                    // cancellation leave it as it is.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, new ImageLoadingProgressListener() {
                // Highest percentage shown so far for this page, so the bar never moves backwards.
                private int lastProgress;

                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    progressBar.setMaxProgress(100);
                    // Example: 512 of 2048 bytes gives 25, and a later report of 24 is not
                    // applied.
                    int per = (int) (current * 100.0 / total);
                    if (lastProgress < per) {
                        lastProgress = per;
                        progressBar.setProgress(per);
                    }
                    // The bar is hidden on reaching 100 as well as on completion, whichever comes
                    // first.
                    if (per == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            LogUtils.debug("Exception:", e);
        }
        return view;
    }

}
