/*
 * A reusable title bar that inflates its layout into itself and fills the title text, right text,
 * side icons and red dot from XML attributes. It also routes taps on the back button and on the
 * right area. Taps go to an optional OnTitleClickListener. Without a listener, back finishes the
 * hosting activity and the right area does nothing. initView must run once per constructor,
 * because it assigns every view field that the setters and onClick use.
 */
package cn.solnetro.base.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.sawa.module.R;

public class TitleView extends FrameLayout implements View.OnClickListener {

    private TextView titleText;
    private View redDot;

    private View rightContainer;
    private TextView rightText;

    public interface OnTitleClickListener {

        void onBackClick();
        void onRightClick();
    }

    private OnTitleClickListener titleClickListener;

    public TitleView(Context context) {
        super(context);
        initView(null);
    }

    /**
     * Delegates to the three-argument constructor, so initView runs only once on this path.
     */
    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // attachToRoot is true, so the returned view is this TitleView itself, and the later
        // findViewById calls search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dh__base_title, this, true);
        View backView = view.findViewById(R.id.btn_back);
        titleText = (TextView) view.findViewById(R.id.tv_title);

        redDot = view.findViewById(R.id.view_user_red_dot);
        rightContainer = view.findViewById(R.id.fl_right);
        rightText = (TextView) view.findViewById(R.id.tv_right);

        backView.setOnClickListener(this);
        rightContainer.setOnClickListener(this);

        // When the view is built from code without attributes, the icons, texts and red dot keep
        // whatever the layout sets.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleView);

            Drawable leftDrawable = a.getDrawable(R.styleable.TitleView_wzLeftDrawable);
            if (leftDrawable != null) {
                ImageView leftImg = (ImageView) view.findViewById(R.id.iv_left);
                leftImg.setImageDrawable(leftDrawable);
            }

            Drawable rightDrawable = a.getDrawable(R.styleable.TitleView_wzRightDrawable);
            if (rightDrawable != null) {
                ImageView rightImg = (ImageView) view.findViewById(R.id.iv_right);
                rightImg.setImageDrawable(rightDrawable);
                // Only the right icon is made visible here. The left icon keeps its layout
                // visibility and only has its image replaced.
                rightImg.setVisibility(View.VISIBLE);
            }

            String titleTextString = a.getString(R.styleable.TitleView_wzTitleText);
            if (StringUtils.isNotEmpty(titleTextString)) {
                titleText.setText(titleTextString);
            }

            String rightTextString = a.getString(R.styleable.TitleView_wzRightText);
            if (StringUtils.isNotEmpty(rightTextString)) {
                rightText.setText(rightTextString);
            }

            boolean leftRed = a.getBoolean(R.styleable.TitleView_wzLeftRedDot, false);
            // INVISIBLE, not GONE, so the dot keeps its space in the layout when hidden. Without
            // the attribute the dot defaults to hidden.
            redDot.setVisibility(leftRed ? View.VISIBLE : View.INVISIBLE);

            // Recycled only after the last attribute is read, because the TypedArray must not be
            // used after recycle.
            a.recycle();
        }
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setRightText(String rightText) {
        this.rightText.setText(rightText);
    }

    @Override
    public void onClick(View view) {
        // A listener replaces the default back behaviour completely. If getActivityFromView gives
        // no activity, the tap is ignored.
        if (view.getId() == R.id.btn_back) {
            if (titleClickListener != null) {
                titleClickListener.onBackClick();
            } else {
                //默认
                Activity activity = ActivityUtils.getActivityFromView(this);
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (view.getId() == R.id.fl_right) {
            if (titleClickListener != null) {
                titleClickListener.onRightClick();
            }
        }
    }

    /**
     * Passing null restores the default back behaviour and makes right-area taps do nothing.
     */
    public void setOnTitleClickListener(OnTitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    /**
     * The returned container already has this view as its click listener. Setting another click
     * listener on it replaces that, so onClick no longer dispatches right-area taps.
     */
    public View getRightClickView() {
        return rightContainer;
    }

    public void setLeftRed(boolean showred) {
        redDot.setVisibility(showred ? View.VISIBLE : View.INVISIBLE);
    }

}
