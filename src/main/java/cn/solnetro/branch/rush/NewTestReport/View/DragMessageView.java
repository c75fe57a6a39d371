package cn.solnetro.branch.rush.NewTestReport.View;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that slides open: its first child lies behind (the actions, at the right edge) and
 * its second child in front. Dragging the front to the left by the width of the back opens the
 * row; a drag under half of it closes again.
 */
public class DragMessageView extends FrameLayout {

    public interface OnDragChangeListener {
        void onOpen();

        void onClose();

        void onStartDrag();
    }

    private final ViewDragHelper dragHelper;
    private View backView;
    private View frontView;
    private boolean open;
    private OnDragChangeListener mOnDragChangeListener;

    public DragMessageView(Context context) {
        this(context, null);
    }

    public DragMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == frontView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return backView == null ? 0 : backView.getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int range = backView == null ? 0 : backView.getWidth();
                return Math.max(-range, Math.min(0, left));
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                if (mOnDragChangeListener != null) {
                    mOnDragChangeListener.onStartDrag();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int range = backView == null ? 0 : backView.getWidth();
                setOpen(-frontView.getLeft() > range / 2, true);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backView = getChildAt(0);
        frontView = getChildAt(1);
    }

    public void setmOnDragChangeListener(OnDragChangeListener listener) {
        this.mOnDragChangeListener = listener;
    }

    public void close() {
        setOpen(false, true);
    }

    private void setOpen(boolean open, boolean smooth) {
        if (frontView == null) {
            return;
        }
        int left = open ? -backView.getWidth() : 0;
        if (smooth && dragHelper.smoothSlideViewTo(frontView, left, frontView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            frontView.offsetLeftAndRight(left - frontView.getLeft());
        }
        if (this.open != open) {
            this.open = open;
            if (mOnDragChangeListener != null) {
                if (open) {
                    mOnDragChangeListener.onOpen();
                } else {
                    mOnDragChangeListener.onClose();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
