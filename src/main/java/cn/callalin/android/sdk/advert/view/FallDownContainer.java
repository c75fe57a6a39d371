package cn.callalin.android.sdk.advert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of the full-screen drop ad: hands every touch to the FallDownManager first.
 */
public class FallDownContainer extends FrameLayout {

    public interface TouchDelegate {
        /**
         * @return true when the touch was used
         */
        boolean onTouch(MotionEvent event);
    }

    private TouchDelegate touchDelegate;

    public FallDownContainer(Context context) {
        super(context);
    }

    public FallDownContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchDelegate(TouchDelegate touchDelegate) {
        this.touchDelegate = touchDelegate;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (touchDelegate != null && touchDelegate.onTouch(ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchDelegate != null && touchDelegate.onTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
