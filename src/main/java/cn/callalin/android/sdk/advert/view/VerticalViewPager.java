/*
 * ViewPager that can present its pages vertically and size itself to its content or to a fixed
 * aspect ratio. After setOrientationVertical, a page transformer cancels the horizontal slide and
 * moves pages along Y instead, while swapXY exchanges touch coordinates so the superclass's
 * horizontal drag logic follows vertical finger movement. onMeasure either derives height from
 * width through the AdOptions aspect ratio or takes the largest child size on any axis the parent
 * does not fix.
 */
package cn.callalin.android.sdk.advert.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.callalin.android.message.compat.ViewPropertyCompat;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.Releasable;

/**
 * 竖向ViewPager
 *
 */
public abstract class VerticalViewPager extends ViewPager implements Releasable {

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                ViewPropertyCompat.setAlpha(view, 0);

            } else if (position <= 1) { // [-1,1]

                // Inside [-1, 1] the page is shown; at position 0.5 it is shifted by -0.5 of its
                // width, cancelling the default slide, and by 0.5 of its height, so it sits half a
                // page down.
                ViewPropertyCompat.setAlpha(view, 1);
                // Counteract the default slide transition
                ViewPropertyCompat.setTranslationX(view, view.getWidth() * -position);
                // set Y position to swipe in from top
                ViewPropertyCompat.setTranslationY(view, view.getHeight() * position);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                ViewPropertyCompat.setAlpha(view, 0);
            }
        }
    }

    private boolean vertical;
    private final boolean requestParentIntercept;//按下时是否请求父view不拦截touch事件

    private AdOptions adOptions;

    public VerticalViewPager(Context context, AdOptions adOptions, boolean requestParentIntercept) {
        super(context);
        this.requestParentIntercept = requestParentIntercept;
        this.adOptions = adOptions;
    }

    public void setOrientationVertical() {
        // The majority of the magic happens here
        vertical = true;
        // Nothing resets vertical, so once set the pager stays in vertical mode.
        setPageTransformer(true, new VerticalPageTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int originalWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int originalHeightSpec = MeasureSpec.getSize(heightMeasureSpec);
        int originalHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Aspect ratio mode: width is the exact parent width or, otherwise, the widest measured
        // child, and height is width divided by the ratio, e.g. 720 / 2.0 gives 360. With no
        // children and a non-exact width both become 0.
        if (adOptions != null && adOptions.getAspectRatio() > 0) {
            int calculateWidth = 0;

            switch (originalWidthMode) {
                case MeasureSpec.EXACTLY:
                    calculateWidth = originalWidthSpec;
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    measureChildren(widthMeasureSpec, heightMeasureSpec);

                    int w = 0;
                    for (int i = 0; i < getChildCount(); i++) {
                        w = Math.max(getChildAt(i).getMeasuredWidth(), w);
                    }

                    calculateWidth = w;
                    break;
            }
            int calculateHeight = (int) (calculateWidth / adOptions.getAspectRatio());
            // The computed sizes replace the parent's specs when ViewPager does its own measuring.
            super.onMeasure(calculateWidth + 0x40000000, calculateHeight + 0x40000000);

        } else {
            // Otherwise each visible child is measured against the parent's specs, using its
            // margins when its layout params carry them.
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    final ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp != null && lp instanceof ViewGroup.MarginLayoutParams)
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    else
                        measureChild(child, widthMeasureSpec, heightMeasureSpec);
                }
            }

            // An exact parent size is kept; any other mode is replaced by the tallest child here
            // and by the widest child below.
            switch (originalHeightMode) {
                case MeasureSpec.EXACTLY:
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    int h = 0;
                    for (int i = 0; i < getChildCount(); i++) {
                        h = Math.max(getChildAt(i).getMeasuredHeight(), h);
                    }

                    originalHeightSpec = h;
                    break;
            }

            switch (originalWidthMode) {
                case MeasureSpec.EXACTLY:
                    break;
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    int w = 0;
                    for (int i = 0; i < getChildCount(); i++) {
                        w = Math.max(getChildAt(i).getMeasuredWidth(), w);
                    }

                    originalWidthSpec = w;
                    break;
            }

            super.onMeasure(originalWidthSpec + 0x40000000, originalHeightSpec + 0x40000000);
        }
    }


    private MotionEvent swapXY(MotionEvent ev) {
        // In vertical mode the position is scaled across axes: on a 1000 x 600 view, (100, 300)
        // becomes (500, 60), and swapping again returns (100, 300), which is why
        // onInterceptTouchEvent calls it twice. The event is changed in place.
        if (!vertical) return ev;

        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;

        int count = getAdapter() == null ? 0 : getAdapter().getCount();

        // For action code 0 on a pager with more than one page, and only when
        // requestParentIntercept is true, the parent is asked not to intercept this touch
        // sequence.
        if (ev.getAction() == 0 && count > 1) {
            ViewParent parent = getParent();
            if (parent != null && requestParentIntercept)
                parent.requestDisallowInterceptTouchEvent(true);
        }

        intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is converted before the scrolling logic sees it and is not converted back.
        return super.onTouchEvent(swapXY(ev));
    }

}
