/*
 * Title bar view built from the ui_framework__view_common_title layout, with a title text, a back
 * button, and left and right slots that callers fill through the TitleBar methods. Its child views
 * are looked up in onFinishInflate, so the fields are filled when the view comes from that layout,
 * as inflate does; an instance made through a constructor alone never finds them and they stay
 * null. The back button finds its hosting activity from the clicked view and sends it Back.
 */
package cn.callalin.android.ui.framework.activity.title;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ItemView;

public class CommonTitleView extends RelativeLayout implements TitleBar, ItemView {

    private LinearLayout leftContainer;
    private LinearLayout rightContainer;

    protected TextView titleText;
    protected ImageView leftButton;

    public CommonTitleView(Context context) {
        super(context);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static CommonTitleView inflate(Context context) {
        // The cast assumes the root of that layout is a CommonTitleView.
        return (CommonTitleView) ViewUtils.inflate(context, R.layout.ui_framework__view_common_title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleText = (TextView) findViewById(R.id.ui_framework__common_title_view_title);
        this.leftButton = (ImageView) findViewById(R.id.ui_framework__common_title_view_left_button);
        this.leftContainer = (LinearLayout) findViewById(R.id.ui_framework__common_title_view_left_container);
        this.rightContainer = (LinearLayout) findViewById(R.id.ui_framework__common_title_view_right_container);
        // This runs after leftButton has been found above, so the listener lands on the inflated
        // button.
        bindBackButton();
    }

    private void bindBackButton() {
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ActivityUtils.getActivityFromView(v);
                // A view not attached to an activity makes the click do nothing.
                if (activity != null) {
                    // Any exception from onBackPressed falls back to finish(), so the button still
                    // closes the screen.
                    try {
                        activity.onBackPressed();
                    } catch (Exception e) {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitle(int titleRes) {
        // The resource id is resolved through StringUtils before it is set, unlike the
        // CharSequence overload.
        titleText.setText(StringUtils.getStringResource(titleRes));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addLeftView(View leftView, ViewGroup.LayoutParams layoutParams) {
        // A null view leaves the slot as it is. Otherwise the old content is removed first, so the
        // slot holds only the new view, and null params fall back to addView's default layout
        // params.
        if (leftView != null) {
            leftContainer.removeAllViews();
            if (layoutParams == null) {
                leftContainer.addView(leftView);
            } else {
                leftContainer.addView(leftView, layoutParams);
            }
        }
    }

    @Override
    public void addRightView(View rightView, ViewGroup.LayoutParams layoutParams) {
        if (rightView != null) {
            rightContainer.removeAllViews();
            if (layoutParams == null) {
                rightContainer.addView(rightView);
            } else {
                rightContainer.addView(rightView, layoutParams);
            }
        }
    }

}
