package cn.callalin.android.sdk.advert.ad;

import android.content.Context;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.event.EventBusFactory;

/**
 * Makes the view of one ad item: the app's own (AdItemCustomFactory) if it gives one, a text view
 * for text items, an image view otherwise. A null item gives the options' default image.
 */
class AdItemFactory {
    private static final AdItemFactory instance = new AdItemFactory();

    static AdItemFactory getInstance() {
        return instance;
    }

    AdItemView createView(Context context, int adViewInnerId, Ad ad, AdItem item, AdOptions options) {
        AdItemView view = null;
        if (options != null && options.getAdItemCustomFactory() != null && item != null) {
            view = options.getAdItemCustomFactory().createAdItemView(context, ad, item, options);
        }
        if (view == null) {
            if (item != null && (AdItem.ADVERT_TYPE_TEXT.equalsIgnoreCase(item.getType())
                    || options != null && options.getStyle() == AdOptions.Style.TEXT)) {
                view = new AdItemTextViewImpl(context);
            } else {
                view = new AdItemImageViewImpl(context);
            }
        }
        view.setUpAdParams(context, adViewInnerId, ad, item, EventBusFactory.getBus(), options);
        if (options != null && options.getUIConfig() != null) {
            view.setUIConfig(options.getUIConfig());
        }
        return view;
    }
}
