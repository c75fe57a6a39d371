package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.util.AdImageCache;
import cn.callalin.android.sdk.advert.view.AdImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image ad item: the item's image scaled to the slot width (GIFs play), or the options' default
 * image when there is no item.
 */
class AdItemImageViewImpl extends AdItemView {
    private AdImageView imageView;
    private int imageWidth;
    private int imageHeight;

    AdItemImageViewImpl(Context context) {
        super(context);
    }

    @Override
    public void setUpAdParams(Context context, int adViewInnerId, Ad ad, AdItem item, EventBus bus, AdOptions adOptions) {
        super.setUpAdParams(context, adViewInnerId, ad, item, bus, adOptions);
        imageView = new AdImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (item == null) {
            if (adOptions != null && adOptions.getDefaultImageId() > 0) {
                imageView.setImageResource(adOptions.getDefaultImageId());
            }
            return;
        }
        String url = item.getImageUrl(true);
        if (StringUtils.isEmpty(url)) {
            url = item.getImageUrl(false);
        }
        if (StringUtils.isEmpty(url)) {
            return;
        }
        final String imageUrl = url;
        AdImageCache.display(imageUrl, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                imageView.displayGifIfNeed(imageUrl, bitmap);
                requestLayout();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    @Override
    public void release() {
        super.release();
        if (imageView != null) {
            imageView.release();
        }
    }

    @Override
    public int getOriginWidth() {
        return imageWidth;
    }

    @Override
    public int getOriginHeight() {
        return imageHeight;
    }
}
