package cn.callalin.android.sdk.advert.view;

import android.view.View;

import java.util.List;

/**
 * ForeverAdapter whose page views come from the data element itself (which keeps the view it made),
 * so a copy page and its real page show the same view.
 */
public abstract class CacheForeverAdapter<T> extends ForeverAdapter<T> {

    public CacheForeverAdapter(ForeverViewPager pager, List<T> originDataList) {
        super(pager, originDataList);
    }

    /**
     * The view of element, at its index in the original list.
     */
    public abstract View instantiateView(T element, int position);

    @Override
    public View instantiateView(T data, int adjustPosition, int position) {
        return instantiateView(data, adjustPosition);
    }
}
