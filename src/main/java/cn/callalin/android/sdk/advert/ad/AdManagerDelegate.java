package cn.callalin.android.sdk.advert.ad;

import android.app.Activity;

import cn.callalin.android.sdk.advert.activity.GlideActivity;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.egglog.EggDebugPanel;
import cn.callalin.android.sdk.advert.util.AdLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Does the work behind AdManager: loads through AdLoader and puts the result into an AdView, or
 * hands item handlers to a data listener.
 */
class AdManagerDelegate {
    private final Random random = new Random();

    <T extends AdListener> void loadAd(final AdView adView, final AdOptions options, final T adListener) {
        if (adView == null || options == null) {
            return;
        }
        adView.setAdListener(adListener);
        AdLoader.loadDataAsync(adView.getAdViewInnerId(), options, new AdLoadListener() {
            @Override
            public void onLoaded(Ad ad) {
                showInView(adView, ad, options, adListener);
            }

            @Override
            public void onFailure(Exception e) {
                AdLogger.log(options.getAdId(), "load fail:" + e);
                adView.close(false);
                if (adListener != null) {
                    adListener.onReceiveError(e);
                }
            }
        });
    }

    <T extends AdListener> AdView loadAd(boolean returnErrorView, AdOptions options, T adListener) {
        return loadAd(new AdContext(null, null, null), returnErrorView, options, adListener);
    }

    /**
     * The view is returned at once and filled when the ad arrives. When loading fails it stays
     * hidden (returnErrorView only decides whether the caller gets the view back at all when no
     * options were given).
     */
    <T extends AdListener> AdView loadAd(AdContext context, boolean returnErrorView, AdOptions options, T adListener) {
        AdView adView = new AdView(context.getContext());
        if (options == null) {
            return returnErrorView ? adView : null;
        }
        loadAd(adView, options, adListener);
        return adView;
    }

    void loadAd(final AdOptions options, final AdDataListener dataListener) {
        AdLoader.loadDataAsync(0, options, new AdLoadListener() {
            @Override
            public void onLoaded(Ad ad) {
                if (dataListener != null) {
                    dataListener.onAdLoaded(buildHandlers(0, ad, options));
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (dataListener != null) {
                    dataListener.onReceiveError(e);
                }
            }
        });
    }

    <T extends AdListener> void loadAd(AdView adView, Ad ad, AdOptions options, T adListener) {
        adView.setAdListener(adListener);
        showInView(adView, ad, options, adListener);
    }

    AdManager.AdResult loadAdSync(AdView adView, AdOptions adOptions, AdActionListener adActionListener) {
        AdManager.AdResult result = loadAdSync(adView == null ? 0 : adView.getAdViewInnerId(), adOptions);
        if (adView != null && result.getAd() != null) {
            final AdView view = adView;
            final AdManager.AdResult r = result;
            final AdOptions options = adOptions;
            final AdActionListener listener = adActionListener;
            view.setAdListener(listener);
            view.post(new Runnable() {
                @Override
                public void run() {
                    showInView(view, r.getAd(), options, listener);
                }
            });
        }
        return result;
    }

    AdManager.AdResult loadAdSync(AdOptions adOptions) {
        return loadAdSync(0, adOptions);
    }

    private AdManager.AdResult loadAdSync(int innerId, final AdOptions adOptions) {
        final AdManager.AdResult result = new AdManager.AdResult();
        AdLoader.loadDataSync(innerId, adOptions, new AdLoadListener() {
            @Override
            public void onLoaded(Ad ad) {
                result.setAd(ad);
                result.setAdItemHandlers(buildHandlers(0, ad, adOptions));
            }

            @Override
            public void onFailure(Exception e) {
                AdLogger.log(adOptions.getAdId(), "sync load fail:" + e);
            }
        }, false);
        return result;
    }

    private static <T extends AdListener> void showInView(AdView adView, Ad ad, AdOptions options, T adListener) {
        boolean shown = adView.show(ad, options);
        if (adListener == null) {
            return;
        }
        if (shown) {
            adListener.onAdLoaded(buildHandlers(adView.getAdViewInnerId(), ad, options));
        } else {
            adListener.onReceiveError(new cn.callalin.android.sdk.advert.exception.AdListNotFoundException("no item to show now"));
        }
    }

    private static List<AdItemHandler> buildHandlers(int innerId, Ad ad, AdOptions options) {
        List<AdItemHandler> handlers = new ArrayList<>();
        if (ad != null && ad.getList() != null) {
            for (AdItem item : ad.getList()) {
                handlers.add(new AdItemHandler(innerId, ad, item, options));
            }
        }
        return handlers;
    }

    static void loadGlideAd(Activity activity, AdOptions adOptions, int maxWaitingSeconds) {
        GlideActivity.show(activity, adOptions, maxWaitingSeconds * 1000);
    }

    static void loadGlideAd(Activity activity, List<AdItemHandler> handlerList) {
        GlideActivity.show(activity, handlerList);
    }

    static void loadGlideAd(Activity activity, Ad ad) {
        GlideActivity.show(activity, ad);
    }

    void showDebugDialog(AdOptions options, Ad ad, AdItem adItem) {
        new EggDebugPanel(options, ad, adItem).showPanel();
    }

    boolean triggerErrorClickRate(AdItemHandler adItemHandler) {
        return adItemHandler != null && triggerErrorClickRate(adItemHandler.getAdItem());
    }

    /**
     * With the item's error click rate (0..1) as chance, marks a click on its close button as an
     * error click (EC) and answers true.
     */
    boolean triggerErrorClickRate(AdItem adItem) {
        if (adItem == null || adItem.getErrorClickRate() <= 0) {
            return false;
        }
        boolean hit = random.nextDouble() < adItem.getErrorClickRate();
        adItem.setEC(hit);
        return hit;
    }

}
