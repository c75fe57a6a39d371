package cn.callalin.android.sdk.advert.event.handler;

import android.app.Activity;
import android.content.Context;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.UrlRouter;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.ad.AdItemHandler;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.event.EventBusFactory;
import cn.callalin.android.sdk.advert.event.target.EventAIC;
import cn.callalin.android.sdk.advert.event.target.EventAdCloseRequest;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.webview.AdWebActivity;
import cn.callalin.android.sdk.advert.webview.AdWebParams;

/**
 * Handles a click on an ad item (EventAIC): records it, then opens the item's target: an app
 * route through ActivityRouter, a "_self" page in the ad web page, other pages in a browser (or
 * the ad web page when there is none).
 */
public class EventAdItemHandler implements EventBus.EventHandler<EventAIC> {

    /**
     * Where a click on the item leads (null when it leads nowhere).
     */
    public static String getClickUrl(AdItem adItem) {
        if (adItem == null || adItem.getContent() == null) {
            return null;
        }
        return adItem.getContent().getUrl();
    }

    @Override
    public Class<EventAIC> getEventClass() {
        return EventAIC.class;
    }

    @Override
    public void handleEvent(EventAIC event) {
        Ad ad = event.getAd();
        AdItem item = event.getAdItem();
        if (ad == null || item == null) {
            return;
        }
        AdOptions options = event.getAdOptions() != null ? event.getAdOptions() : new AdOptions.Builder(ad.getId()).build();
        new AdItemHandler(event.getAdViewInnerId(), ad, item, options).fireClickStatistic();
        String url = getClickUrl(item);
        AdLogger.log(ad.getId(), "click " + item.getAdvertId() + " -> " + url);
        if (!StringUtils.isEmpty(url)) {
            open(ad, item, options, url);
        }
        if (ad.isCloseAfterClick()) {
            EventBusFactory.getBus().fireEvent(new EventAdCloseRequest(event.getAdViewInnerId(), ad, item,
                    EventAdCloseRequest.CloseType.CLICK_CONTENT, true));
        }
    }

    private static void open(Ad ad, AdItem item, AdOptions options, String url) {
        UrlRouter.UrlHandler route = ActivityRouter.findHandler(url);
        if (route != null) {
            Activity activity = AppConfig.getActivity();
            Context context = activity != null ? activity : AppConfig.getApplication();
            if (route.start(context, url)) {
                return;
            }
        }
        if (!item.idl() && AdUtils.openUrlExternally(url)) {
            return;
        }
        AdWebParams params = new AdWebParams();
        params.setAdOption(options);
        params.setSpaceId(ad.getId());
        params.setAdvertId(item.getAdvertId());
        params.setResourceId(item.getResourceId());
        params.setUniqKey(item.getUniqKey());
        params.setEc(item.isEC());
        params.setHtmlExtra(new HtmlExtra.Builder().originUrl(url).title(item.getTitle()).build());
        AdWebActivity.launch(params);
    }
}
