/*
 * Uses reflection to replace a ViewPager's private scroller with one that animates page changes
 * over a fixed 800 ms, whatever duration the pager asks for.
 */
package cn.callalin.android.ui.framework.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import cn.callalin.android.core.utils.LogUtils;

import java.lang.reflect.Field;

public class ViewPagerUtils {

    public static void injectScroller(Context context, ViewPager viewPager) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(context,
                    new AccelerateDecelerateInterpolator());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            // If the field can't be found or set, the error is only logged at debug level and the
            // pager keeps its own scroller.
            LogUtils.debug("Exception", e);
        }
    }


    static class FixedSpeedScroller extends Scroller {

        private int duration = 800;

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // The duration argument is ignored in favour of the fixed 800 ms.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

    }

}
