/*
 * Base screen for this library that reads intent extras, lets a subclass reject them, then puts
 * the subclass's content layout inside a shared layout with a toolbar. onCreate runs a fixed
 * order: parseExtras, isArgsValid, window and toolbar setup, then initContent. initContent
 * inflates getLayoutId, optionally wraps it in a LoadView, sets the title, and then calls
 * initViews and loadData unless markFinish was called. The toolbar's own icon acts as back, and
 * its own title view mirrors the activity title through onTitleChanged. Subclasses change
 * behaviour by overriding the boolean hooks.
 */
package cn.callalin.android.select.car.library.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.select.car.library.R;
import cn.callalin.android.select.car.library.widget.loadview.LoadView;
import cn.callalin.android.select.car.library.widget.loadview.RefreshableView;

public abstract class BaseActivity extends BaseStatusBarActivity {
    protected ViewGroup contentContainer;
    protected Toolbar toolbar;
    protected ImageView toolbarIcon;
    protected TextView toolbarTitle;

    /**
     * Created in initContent only when isLoadViewEnabled returns true, or lazily by getLoadView;
     * otherwise it stays null.
     */
    protected LoadView loadView;

    /**
     * Set by markFinish and read only in initContent, which then calls finish instead of initViews
     * and loadData, so the layout is still built before the activity closes.
     */
    private boolean finishRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are parsed before super.onCreate so that isArgsValid and the later setup can
        // depend on them; an intent with no extras or an empty bundle never reaches parseExtras.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.size() > 0) {
                parseExtras(bundle);
            }
        }
        if (!isArgsValid()) {
            markFinish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asc__base_activity);
        // On API 23 and above the translucent status flag is cleared. On API 21 and above the
        // status bar gets the library color unless isStatusBarColorDisabled returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21 && !isStatusBarColorDisabled()) {
            setStatusBarColor(ActivityCompat.getColor(this, R.color.core__status_bar_color));
        }
        contentContainer = (ViewGroup) findViewById(R.id.mcbd__activity_content);
        toolbar = (Toolbar) findViewById(R.id.asc_base_toolbar);
        // The action bar's own title and up arrow are hidden because the layout supplies its own
        // icon and title views inside the toolbar.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        toolbarIcon = (ImageView) toolbar.findViewById(R.id.asc_base_toolbar_icon);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.asc_base_toolbar_title);

        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Runs after the toolbar views are bound, so the setTitle call inside initContent reaches
        // toolbarTitle through onTitleChanged.
        initContent(savedInstanceState);
    }

    public void initContent(Bundle bundle) {
        //初始化内容
        int layoutId = getLayoutId();
        // A layout id of zero or below adds nothing to the container, but the title, the finish
        // check, initViews and loadData still run.
        if (layoutId > 0) {
            if (isLoadViewEnabled()) {
                loadView = new LoadView(this);
                loadView.setOnRefreshListener(refreshListener);
                contentContainer.addView(loadView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View contentView = LayoutInflater.from(this).inflate(layoutId, loadView, false);
                loadView.setDataView(contentView);
                // The wrapped content starts in the loading state; changing the status later is
                // left to the subclass.
                loadView.setStatus(LoadView.Status.ON_LOADING);
            } else {
                // Inflated with no parent, so the root's layout attributes from the XML are
                // ignored and match-parent params are applied when it is added.
                View contentView = LayoutInflater.from(this).inflate(layoutId, null, false);
                contentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // 设置title为统计名
        setTitle(getStatName());

        if (finishRequested) {
            finish();
        } else {
            initViews(bundle);
            loadData();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The null check covers title changes that happen before onCreate has bound the toolbar
        // views.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * This field initializer runs at construction, before onCreate, so it is set by the time
     * initContent or getLoadView attaches it; it forwards refresh requests to onRefresh.
     */
    RefreshableView.OnRefreshListener refreshListener = new RefreshableView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            BaseActivity.this.onRefresh();
        }
    };

    /**
     * 重新设置状态栏颜色
     *
     * @param statusBarColor 状态栏颜色
     */
    @Override
    public void setStatusBarColor(int statusBarColor) {
        // Besides the superclass handling, on API 21 and above the color is also written straight
        // to the window.
        super.setStatusBarColor(statusBarColor);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(statusBarColor);
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }

    /**
     * @return 状态栏是否不修改颜色,true为不修改
     */
    protected boolean isStatusBarColorDisabled() {
        return false;
    }

    /**
     * Returning false makes onCreate call markFinish, so the activity finishes right after its
     * layout is built and never calls initViews or loadData.
     */
    protected boolean isArgsValid() {
        return true;
    }

    protected boolean isLoadViewEnabled() {
        return false;
    }

    protected abstract void parseExtras(Bundle bundle);

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle bundle);

    protected void onRefresh() {

    }

    /**
     * Needs loadView to exist, either from initContent with isLoadViewEnabled true or from an
     * earlier getLoadView call.
     */
    protected void showLoading() {
        loadView.setStatus(LoadView.Status.ON_LOADING);
    }

    protected abstract void loadData();

    protected void markFinish() {
        this.finishRequested = true;
    }

    /**
     * A LoadView made here is wired to onRefresh but not added to any layout; the caller has to
     * place it.
     */
    public LoadView getLoadView() {
        if (loadView == null) {
            loadView = new LoadView(this);
            loadView.setOnRefreshListener(refreshListener);
        }
        return loadView;
    }
}
