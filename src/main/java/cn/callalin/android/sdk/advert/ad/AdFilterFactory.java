package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters applied to a loaded ad: the ones set on its options, and for items the SDK's own (an
 * item outside its days, hours or time window is dropped).
 */
public class AdFilterFactory {

    private static final AdOptions.AdItemFilter INACTIVE_ITEM_FILTER = new AdOptions.AdItemFilter() {
        @Override
        public boolean doFilter(AdItem adItem) {
            return !cn.callalin.android.sdk.advert.util.AdUtils.isItemActive(adItem);
        }
    };

    public static AdOptions.AdFilterProvider getDefaultAdFilterProvider(AdOptions options) {
        final List<AdOptions.AdFilter> filters = new ArrayList<>();
        if (options != null && options.getAdFilter() != null) {
            filters.add(options.getAdFilter());
        }
        return new AdOptions.AdFilterProvider() {
            @Override
            public List<AdOptions.AdFilter> getFilters() {
                return filters;
            }

            @Override
            public void addFilter(AdOptions.AdFilter filter) {
                filters.add(filter);
            }
        };
    }

    public static AdOptions.AdItemFilterProvider getDefaultAdItemFilterProvider(AdOptions options) {
        final List<AdOptions.AdItemFilter> filters = new ArrayList<>();
        filters.add(INACTIVE_ITEM_FILTER);
        if (options != null && options.getAdItemFilter() != null) {
            filters.add(options.getAdItemFilter());
        }
        return new AdOptions.AdItemFilterProvider() {
            @Override
            public List<AdOptions.AdItemFilter> getFilters() {
                return filters;
            }

            @Override
            public void addFilter(AdOptions.AdItemFilter filter) {
                filters.add(filter);
            }
        };
    }

    /**
     * True when one of the options' ad filters rejects the ad.
     */
    public static boolean shouldFilterAd(Ad ad, AdOptions options) {
        for (AdOptions.AdFilter filter : getDefaultAdFilterProvider(options).getFilters()) {
            if (filter.doFilter(ad)) {
                return true;
            }
        }
        return false;
    }
}
