/*
 * Adds a title bar above the fragment container. The title layout replaces the base one, and
 * onCreate fills its title slot with the bar from initTitleView. getPageTitle is then shown as the
 * title and also returned as the stat name.
 */
package cn.callalin.android.ui.framework.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.activity.title.CommonTitleView;
import cn.callalin.android.ui.framework.activity.title.TitleBar;

public abstract class BaseTitleActivity extends BaseFragmentActivity {

    private FrameLayout titleContainer;
    private TitleBar titleView;
    private View titleShadow;

    @Override
    protected int getLayoutId() {
        return R.layout.ui_framework__activity_base_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it sets the content view that the findViewById
        // calls below search.
        super.onCreate(savedInstanceState);
        titleContainer = (FrameLayout) findViewById(R.id.ui_framework__base_title_container);
        titleShadow = findViewById(R.id.ui_framework__title_shadow);
        initTitleView();
        setTitleView(titleView);
        setTitle(getPageTitle());
    }

    /**
     * This is the override point for another bar; whatever it assigns must be a View as well as a
     * TitleBar, because setTitleView casts it to View.
     */
    protected void initTitleView() {
        this.titleView = CommonTitleView.inflate(this);
    }

    @Override
    public String getStatName() {
        return getPageTitle();
    }

    @Override
    public void setTitle(CharSequence title) {
        // This relies on titleView, which is only set during onCreate.
        titleView.setTitle(title);
    }

    protected abstract String getPageTitle();

    public TitleBar getTitleView() {
        return titleView;
    }

    public View getTitleShadow() {
        return titleShadow;
    }

    protected <V extends TitleBar> void setTitleView(V titleBar) {
        this.titleView = titleBar;
        // The container is cleared first, so swapping bars later leaves just the new one shown.
        titleContainer.removeAllViews();
        titleContainer.addView((View) titleBar);
    }
}
