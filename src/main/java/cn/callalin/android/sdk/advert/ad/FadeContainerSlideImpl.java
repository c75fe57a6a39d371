/*
 * Slide container variant on AdItemContainerSlideImpl with no Ad of its own; it appends a
 * default-image page when the options carry a positive default image id and always reports a loop
 * count of -1. Custom views follow the same insert-location rules as the forever container but
 * rebuild the views directly instead of notifying an adapter.
 */
package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.util.ErrorReporter;

class FadeContainerSlideImpl extends AdItemContainerSlideImpl {

    public FadeContainerSlideImpl(
            final ViewGroup.LayoutParams p,
            boolean foreverFirstTimeNoIdle,
            final Context context,
            final int imageViewAdId,
            AdOptions adOptions,
            EventBus eventBus) {
        // The Ad passed to the superclass is null.
        super(p, foreverFirstTimeNoIdle, context, imageViewAdId, null, adOptions, eventBus);
        if (adOptions != null) {
            final Ad ad = new Ad();
            ad.setId(adOptions.getAdId());
            try {
                // Copies the options into a fresh instance of their runtime class; any reflection
                // failure is reported rather than thrown.
                final AdOptions option = adOptions.getClass().newInstance();
                adOptions.copy(option);
                if (option.getDefaultImageId() > 0) {
                    AdView.ViewProvider viewProvider = new AdView.ViewProvider() {
                        @Override
                        public View createNewView() {
                            return AdItemFactory.getInstance().createView(context, imageViewAdId, ad, null, option);
                        }
                    };
                    AdView.ViewInfo vi = new AdView.ViewInfo(viewProvider, -3);
                    // Passes true, so the views are rebuilt as soon as the default page is added.
                    addCustomView(vi, true);
                }
            } catch (Exception e) {
                ErrorReporter.reportError(null, new RuntimeException(e));
            }
        }
    }

    @Override
    public int getLoopCount() {
        return -1;
    }

    @Override
    public void addCustomView(AdView.ViewInfo view, boolean updateNow) {
        if (view.getInsertLocation() == -1) {
            viewInfoList.add(view);
        } else if (view.getInsertLocation() == -2) {
            viewInfoList.add(0, view);
        } else if (view.getInsertLocation() == -3) {
            viewInfoList.add(view); //默认的加在最后
        } else if (view.getInsertLocation() <= viewInfoList.size()) { //只处理在此范围内的添加，其余location不处理（丢弃）
            viewInfoList.add(view.getInsertLocation(), view);
        }
        // Only updateView runs here; no adapter is notified.
        if (updateNow) {
            updateView();
        }
    }
}
