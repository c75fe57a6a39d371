/*
 * Post-processes a fetched ad result before display. The ad-level filters, item filters and image
 * validation run first, followed by local bookkeeping from the database. Any failure is reported
 * by throwing AdListNotFoundException or ImageLoadFailException, not by returning null. The Ad's
 * item list is changed in place, and each AdItem is changed in place as well. The bookkeeping uses
 * the parity of adShowTime to decide visibility and merges the stored click and view times, which
 * are cleared for fresh network results or for cached ads with showLogType 1.
 */
package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.bean.AdItemImages;
import cn.callalin.android.sdk.advert.util.AdImageCache;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.db.entity.AdItemEntity;
import cn.callalin.android.sdk.advert.db.utils.AdvertDbUtils;
import cn.callalin.android.sdk.advert.exception.AdListNotFoundException;
import cn.callalin.android.sdk.advert.exception.ImageLoadFailException;

import java.util.List;

class AdDataProcessor {
    /**
     * Filtering runs first, so the database lookups and flag setting only touch items that
     * survived filtering and image checks.
     */
    static AdLoader.AdRequestResult process(AdOptions options, AdLoader.AdRequestResult requestResult) {
        requestResult = applyFilter(options, requestResult);
        return applyServerLogic(requestResult, options);
    }

    //应用自定义过滤条件
    private static AdLoader.AdRequestResult applyFilter(AdOptions options, AdLoader.AdRequestResult requestResult) {
        // A null result, a null ad and an empty item list are all treated the same way, by
        // throwing.
        if (requestResult == null || requestResult.ad == null || ListUtils.isEmpty(requestResult.ad.getList())) {
            throw new AdListNotFoundException();
        }
        int adId = options.getAdId();
        Ad ad = requestResult.ad;
        AdOptions.AdFilterProvider adFilterProvider = AdFilterFactory.getDefaultAdFilterProvider(options);
        AdOptions.AdItemFilterProvider adItemFilterProvider = AdFilterFactory.getDefaultAdItemFilterProvider(options);

        if (ListUtils.isNotEmpty(adFilterProvider.getFilters())) {
            for (AdOptions.AdFilter adFilter : adFilterProvider.getFilters()) {
                // A single ad filter returning true rejects the whole ad, not just some items.
                if (adFilter.doFilter(ad)) {
                    AdLogger.logFilter(adId, "remove ad that filtered:" + ad.getId());
                    throw new AdListNotFoundException();
                }
            }
        }
        // Items are removed while iterating, so i-- keeps the index on the element that shifted
        // in. Example: in [A,B,C], removing B at i=1 sets i to 0, and the loop's i++ then visits C
        // at index 1.
        for (int i = 0; i < ad.getList().size(); i++) {
            AdItem adItem = ad.getList().get(i);
            boolean remove = false;
            if (!ListUtils.isEmpty(adItemFilterProvider.getFilters())) {
                for (AdOptions.AdItemFilter filter : adItemFilterProvider.getFilters()) {
                    // The first filter returning true decides the outcome, and the remaining
                    // filters are skipped.
                    remove = filter.doFilter(adItem);
                    if (remove) {
                        break;
                    }
                }
            }
            if (remove) {
                ad.getList().remove(i);
                AdLogger.logFilter(adId, "remove ad item that filtered:" + adItem.getAdvertId());
                i--;
            } else {
                // Only items that were kept have their images fetched, and the fetch time is
                // recorded on the item.
                long start = System.currentTimeMillis();
                if (options.isClearMemoryCacheBeforeLoad()) {
                    AdImageCache.clearMemoryCache();
                }
                List<AdItemImages> allImagesAndSizeFromNet = adItem.getAllImagesAndSizeFromNet(true);
                adItem.setImageDownloadTime(System.currentTimeMillis() - start);
                for (AdItemImages adItemImages : allImagesAndSizeFromNet) {
                    // One image with zero width or height aborts processing of the entire ad with
                    // an exception, rather than dropping just this item.
                    if (adItemImages.getWidth() == 0 || adItemImages.getHeight() == 0) {
                        AdLogger.logItem(adId, adItem.getAdvertId(), "invalid image：" + allImagesAndSizeFromNet.toString());
                        throw new ImageLoadFailException("Image width:" + adItemImages.getWidth()
                                + ",height:" + adItemImages.getHeight() + ",url:" + adItemImages.getImage());
                    }
                }
                // The filters run a second time, so they now see the item with its images and
                // download time filled in.
                if (!ListUtils.isEmpty(adItemFilterProvider.getFilters())) {
                    for (AdOptions.AdItemFilter filter : adItemFilterProvider.getFilters()) {
                        remove = filter.doFilter(adItem);
                        if (remove) {
                            break;
                        }
                    }
                }
                if (remove) {
                    ad.getList().remove(i);
                    AdLogger.logFilter(adId, "Remove ad item filtered:" + adItem.getAdvertId());
                    i--;
                }
            }
        }

        // Throws if every item was filtered out.
        if (ListUtils.isEmpty(ad.getList())) {
            throw new AdListNotFoundException();
        }
        // The new result wraps the same, already mutated Ad and keeps the original isFromNet flag.
        return new AdLoader.AdRequestResult(requestResult.isFromNet, ad);
    }

    //应用内置Server逻辑
    private static AdLoader.AdRequestResult applyServerLogic(AdLoader.AdRequestResult requestResult, AdOptions options) {
        if (ListUtils.isEmpty(requestResult.ad.getList())) {
            throw new AdListNotFoundException();
        }
        for (AdItem item : requestResult.ad.getList()) {
            //应用奇数激活逻辑
            applyServerAtvLogic(item);
            //应用展示与点击记录逻辑
            applyServerViewAndClickLogic(requestResult, item, options);
        }
        return requestResult;
    }

    //应用展示与点击记录逻辑
    private static void applyServerViewAndClickLogic(AdLoader.AdRequestResult requestResult, AdItem item, AdOptions options) {
        // The tags hash computed from the options is part of the database key, together with the
        // ad id and advert id, so records are kept separately per tag set.
        String tagsHash = AdUtils.computeTagsHash(options);
        AdItemEntity adItemEntity = AdvertDbUtils.queryAdItemEntity(item.getAdId(), item.getAdvertId(), tagsHash);
        if (adItemEntity != null) {
            // Only positive stored times are copied onto the item, and zero is treated as nothing
            // recorded.
            if (adItemEntity.getClickTime() > 0) {
                item.setLastClickTime(adItemEntity.getClickTime());
                AdLogger.logRecord(item.getAdId(), "fill item，click:" + AdUtils.formatTime(item.getLastClickTime()));
            }
            if (adItemEntity.getViewTime() > 0) {
                item.sv();
                item.setLastViewTime(adItemEntity.getViewTime());
                AdLogger.logRecord(item.getAdId(), "fill item，View:" + AdUtils.formatTime(item.getLastViewTime()));
            }
            // The reset runs at most once per item object, because setProcessed(true) at the end
            // marks the item for later passes.
            if (!item.hadProcessed()) {
                // A fresh network result discards the stored view time. A cached result with
                // showLogType 1 discards it too and also turns on cache view counting.
                if (requestResult.isFromNet) {
                    item.snv();
                    item.setLastViewTime(0);
                    AdLogger.logRecord(item.getAdId(), "from net，clear view time");
                } else if (requestResult.ad.getShowLogType() == 1) {
                    item.snv();
                    item.setLastViewTime(0);
                    item.setCacheViewCount(true);
                    AdLogger.logRecord(item.getAdId(), "enable cache view count，clear view time");
                }
                // When the view time ends up zero, either because it was cleared or never
                // recorded, the stored entity is rewritten with a view time of 0.
                if (item.getLastViewTime() <= 0) {
                    adItemEntity.setViewTime(0);
                    AdvertDbUtils.insertOrUpdateAdItemEntity(adItemEntity);
                    AdLogger.logRecord(item.getAdId(), "update db viewTime->0");
                }
            }
        }
        // This is set even when no database record exists for the item.
        item.setProcessed(true);
    }

    //应用Server奇数激活逻辑
    private static void applyServerAtvLogic(AdItem item) {
        // An odd adShowTime calls atv() and hides the item, while an even one shows it. For
        // example, 3 or -3 hides the item and 4 shows it.
        if (item.getAdShowTime() % 2 != 0) {
            item.atv();
            item.setShouldShow(false);
        } else {
            item.setShouldShow(true);
        }
    }
}
