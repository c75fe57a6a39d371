/*
 * Touch listener that tracks whether a pointer is currently down on a view and tells an optional
 * TouchManagerListener when touching starts or ends.
 */
package cn.callalin.android.sdk.advert.ad;

import android.view.MotionEvent;
import android.view.View;

import cn.callalin.android.sdk.advert.util.AdLogger;

class TouchManager implements View.OnTouchListener {
    private boolean isTouching;
    private TouchManagerListener adTouchListener;

    public TouchManagerListener getAdTouchListener() {
        return adTouchListener;
    }

    public void setAdTouchListener(TouchManagerListener adTouchListener) {
        this.adTouchListener = adTouchListener;
    }

    public boolean isTouching() {
        return isTouching;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Down, move, hover enter and extra pointer down all count as touching; up, cancel,
        // outside, hover exit and any pointer up clear it, so lifting one of two fingers already
        // reports not touching.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_POINTER_DOWN:
                isTouching = true;
                if (adTouchListener != null) {
                    adTouchListener.onTouching();
                }
                AdLogger.debug("Touching ...");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_POINTER_UP:
                isTouching = false;
                if (adTouchListener != null) {
                    adTouchListener.onLeave();
                }
                AdLogger.debug("Not touch.");
                break;
            default:

                break;
        }
        // Returning false leaves the event unconsumed, so the view still handles its own touches,
        // such as pager swipes.
        return false;
    }

    public interface TouchManagerListener {

        void onTouching();

        void onLeave();
    }
}
