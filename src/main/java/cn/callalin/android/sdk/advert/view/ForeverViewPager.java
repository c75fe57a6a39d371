/*
 * Looping pager that forwards page-change events to its own listener list, with positions already
 * translated to real item indexes by the attached ForeverAdapter. It registers a single internal
 * listener with the superclass; setOnPageChangeListener and addOnPageChangeListener only add to
 * the list, skipping nulls and an instance already present, and release() empties it. Both next()
 * and the position translation cast the adapter, so a ForeverAdapter must be attached first.
 */
package cn.callalin.android.sdk.advert.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限轮播 ViewPager,实际数据依次是： 最后一个数据,1,2,3,4,...,size-1,1
 *
 */
public class ForeverViewPager extends VerticalViewPager {
    private List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();

    public ForeverViewPager(boolean requestParentIntercept, Context context, AdOptions adOptions) {
        super(context, adOptions, requestParentIntercept);
        init();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Keeps children drawn in plain index order.
        return i;
    }

    private void init() {
        super.setOnPageChangeListener(new OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float v, int i1) {

                // Scroll offsets are passed unchanged; only the position is mapped, so a listener
                // sees padding page 0 as the last real item.
                for (OnPageChangeListener listener : listeners) {
                    if (listener != null)
                        listener.onPageScrolled(((ForeverAdapter) getAdapter()).calculateAdjustPosition(position), v, i1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : listeners) {
                    if (listener != null)
                        listener.onPageSelected(((ForeverAdapter) getAdapter()).calculateAdjustPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                for (OnPageChangeListener listener : listeners) {
                    if (listener != null)
                        listener.onPageScrollStateChanged(i);
                }
            }
        });
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Adds rather than replaces, so an earlier listener keeps receiving events.
        addOnPageChangeListener(listener);
    }

    @Override
    public synchronized void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null) {

            boolean has = false;
            // Identity comparison: an equal but distinct listener object is still added.
            for (int i = 0; i < listeners.size(); i++) {
                if (listener == listeners.get(i)) {
                    has = true;
                    break;
                }
            }
            if (!has)
                listeners.add(listener);
        }
    }

    public void next() {
        ((ForeverAdapter) getAdapter()).next();
    }


    @Override
    public void release() {
        if (listeners != null) {
            listeners.clear();
            AdLogger.logInfo(getClass().getSimpleName() + " release");
        }
    }
}
