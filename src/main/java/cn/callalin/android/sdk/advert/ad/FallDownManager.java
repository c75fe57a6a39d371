package cn.callalin.android.sdk.advert.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.callalin.android.sdk.advert.view.FallDownContainer;

/**
 * Drops a view down from above the screen and sends it back up: by an upward swipe on the
 * container, by playUpAnim, or after a tap (which the listener hears as a click).
 */
public class FallDownManager {
    private static final int DURATION_MS = 400;

    public interface FallDownListener {
        void onDownBegin();

        void onDownFinish();

        void onUpBegin();

        void onUpFinish();

        void onClick();
    }

    private final Activity activity;
    private final FallDownContainer container;
    private final View fallView;
    private FallDownListener listener;
    private boolean down;
    private boolean goingUp;
    private float touchStartY;
    private float touchStartTranslation;

    public FallDownManager(Activity activity, FallDownContainer container, View fallView) {
        this.activity = activity;
        this.container = container;
        this.fallView = fallView;
    }

    /**
     * Hides the view above the screen and starts listening to touches.
     */
    public FallDownManager setUp() {
        fallView.setVisibility(View.INVISIBLE);
        container.setTouchDelegate(new FallDownContainer.TouchDelegate() {
            @Override
            public boolean onTouch(MotionEvent event) {
                return handleTouch(event);
            }
        });
        return this;
    }

    public void setFallDownListener(FallDownListener listener) {
        this.listener = listener;
    }

    private float hiddenOffset() {
        int height = fallView.getHeight() > 0 ? fallView.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        return -height;
    }

    public void playFallDown(boolean animate) {
        goingUp = false;
        fallView.setTranslationY(hiddenOffset());
        fallView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onDownBegin();
        }
        if (!animate) {
            fallView.setTranslationY(0);
            onDown();
            return;
        }
        fallView.animate().translationY(0).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fallView.animate().setListener(null);
                onDown();
            }
        }).start();
    }

    private void onDown() {
        down = true;
        if (listener != null) {
            listener.onDownFinish();
        }
    }

    public void playUpAnim() {
        if (goingUp) {
            return;
        }
        goingUp = true;
        if (listener != null) {
            listener.onUpBegin();
        }
        fallView.animate().translationY(hiddenOffset()).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fallView.animate().setListener(null);
                down = false;
                if (listener != null) {
                    listener.onUpFinish();
                }
            }
        }).start();
    }

    private boolean handleTouch(MotionEvent event) {
        if (!down || goingUp) {
            return true;
        }
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                touchStartTranslation = fallView.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - touchStartY;
                // only upward moves follow the finger
                fallView.setTranslationY(Math.min(0, touchStartTranslation + dy));
                return true;
            case MotionEvent.ACTION_UP:
                float moved = event.getRawY() - touchStartY;
                if (Math.abs(moved) <= slop) {
                    fallView.setTranslationY(touchStartTranslation);
                    if (listener != null) {
                        listener.onClick();
                    }
                } else if (moved < 0) {
                    playUpAnim();
                } else {
                    fallView.animate().translationY(0).setDuration(DURATION_MS / 2).start();
                }
                return true;
            default:
                return true;
        }
    }
}
