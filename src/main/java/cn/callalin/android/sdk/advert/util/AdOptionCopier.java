package cn.callalin.android.sdk.advert.util;

import cn.callalin.android.sdk.advert.ad.AdOption;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.AdOptionsStartupImpl;

import java.util.HashMap;

/**
 * Copies every setting of one ad option object into another (the tag map is copied, not shared).
 */
public class AdOptionCopier {

    public static void copy(AdOption from, AdOption target) {
        if (from == null || target == null) {
            return;
        }
        target.setAdId(from.getAdId());
        target.setInterfaceDomain(from.getInterfaceDomain());
        target.setInterfaceAd(from.getInterfaceAd());
        target.setInterfaceDefaultAd(from.getInterfaceDefaultAd());
        target.setInterfaceResource(from.getInterfaceResource());
        target.setInterfaceOfflineTrack(from.getInterfaceOfflineTrack());
        target.setTags(from.getTags() == null ? null : new HashMap<>(from.getTags()));
        target.setClearMemoryCacheBeforeLoad(from.isClearMemoryCacheBeforeLoad());
        target.setAdDotNormalColor(from.getAdDotNormalColor());
        target.setAdDotSelectedColor(from.getAdDotSelectedColor());
        target.setAdDotGone(from.isAdDotGone());
        target.setAdDotSizeInDp(from.getAdDotSizeInDp());
        target.setEnableStartUpBottom(from.isEnableStartUpBottom());
        target.setImageTextThreshold(from.getImageTextThreshold());
        target.setAdItemScrollDurationMs(from.getAdItemScrollDurationMs());
        target.setStyle(from.getStyle());
        target.setDefaultImageId(from.getDefaultImageId());
        target.setGifOneShot(from.isGifOneShot());
        target.setMaxAspectRatioDif(from.getMaxAspectRatioDif());
        target.setAspectRatio(from.getAspectRatio());
        target.sv(from.isSv());
        target.sd(from.isSd());
        target.setD(from.isDAlias());
        target.setCd(from.isCd());
        target.setDmc(from.isDmc());
        if (from instanceof AdOptions && target instanceof AdOptions) {
            AdOptions f = (AdOptions) from;
            AdOptions t = (AdOptions) target;
            t.setAdItemCustomFactory(f.getAdItemCustomFactory());
            t.setAdFilter(f.getAdFilter());
            t.setAdItemFilter(f.getAdItemFilter());
            t.setUIConfig(f.getUIConfig(), false);
            t.setAnimation(f.getAnimation());
        }
        if (from instanceof AdOptionsStartupImpl && target instanceof AdOptionsStartupImpl) {
            AdOptionsStartupImpl f = (AdOptionsStartupImpl) from;
            AdOptionsStartupImpl t = (AdOptionsStartupImpl) target;
            t.setDefaultBottomImageId(f.getDefaultBottomImageId());
            t.setBottomViewMaxHeightInDp(f.getBottomViewMaxHeightInDp());
            t.setBottomView(f.getBottomView());
            t.setMaxDataLoadingTimeMs(f.getMaxDataLoadingTimeMs());
        }
    }
}
