/*
 * FrameLayout for the bottom of a list, meant to be inflated from its layout so onFinishInflate
 * can find the inner bottom frame.
 */
package cn.callalin.android.ui.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.framework.core.R;

public class CommonListBottomView extends FrameLayout {

    private FrameLayout bottomView;

    public CommonListBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommonListBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonListBottomView(Context context) {
        super(context);
    }

    /**
     * Casts the inflated root, so the layout's root element must be this class.
     */
    public static CommonListBottomView inflate(Context context) {
        return (CommonListBottomView) ViewUtils.inflate(context, R.layout.ui_framework__view_common_list_bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bottomView = (FrameLayout) findViewById(R.id.ui_framework__bottom_view);
    }

    /**
     * Null when the view was built with a constructor instead of inflated, since only inflation
     * calls onFinishInflate.
     */
    public FrameLayout getBottomView() {
        return bottomView;
    }
}
