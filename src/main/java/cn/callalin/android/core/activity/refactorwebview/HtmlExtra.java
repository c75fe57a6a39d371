/*
 * Serializable set of options for a web page screen. It is built through Builder and carried as an
 * Intent extra that HTML5Activity reads. Builder starts with the back button, close button,
 * progress bar, title bar and async open all enabled, and the params mode set to WHITE_LIST.
 * Fields that Builder never sets keep their Builder defaults. The result is passed whole to
 * HtmlWebViewFragment. Apart from the lazy menu in getMenuOptions, no field changes after
 * construction.
 */
package cn.callalin.android.core.activity.refactorwebview;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class HtmlExtra implements Serializable {

    private String originUrl; // 原始的HTML5 URL
    private String title; // 界面标题
    private boolean hideOptionButton;   // 是否隐藏选项按钮
    private boolean showBackButton; // 是否显示返回按钮
    private boolean showCloseButton; // 是否显示关闭按钮
    private boolean showProgressBar; // 是否启用进度条
    private boolean showTitleBar;   // 是否显示标题栏
    private String orientation; // 界面方向
    private String statisticsId; // （统计）统计ID
    private String statisticsName; // （统计）统计名称
    private MenuOptions menuOptions; // 界面菜单功能
    /**
     * Defaults to WHITE_LIST from Builder and has no setter there.
     */
    private ParamsMode paramsMode;
    /**
     * Defaults to true from Builder.
     */
    private boolean openAsync;
    /**
     * Builder has no setter for this, so it is always false.
     */
    private boolean urlEditable;
    private boolean supportLongPressed; // 是否支持长按事件
    /**
     * Free-form text passed through unchanged; nothing here parses it.
     */
    private String pageParam;
    private String pageExtra;

    /**
     * Every field keeps the builder's name.
     */
    private HtmlExtra(Builder builder) {
        // Copies every Builder field one to one. The MenuOptions object is shared by reference, so
        // two extras built from the same Builder hold the same menu instance.
        this.originUrl = builder.originUrl;
        this.hideOptionButton = builder.hideOptionButton;
        this.title = builder.title;
        this.showBackButton = builder.showBackButton;
        this.showCloseButton = builder.showCloseButton;
        this.showProgressBar = builder.showProgressBar;
        this.showTitleBar = builder.showTitleBar;
        this.orientation = builder.orientation;
        this.statisticsId = builder.statisticsId;
        this.statisticsName = builder.statisticsName;
        this.menuOptions = builder.menuOptions;
        this.paramsMode = builder.paramsMode;
        this.openAsync = builder.openAsync;
        this.urlEditable = builder.urlEditable;
        this.supportLongPressed = builder.supportLongPressed;
        this.pageParam = builder.pageParam;
        this.pageExtra = builder.pageExtra;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public boolean isHideOptionButton() {
        return hideOptionButton;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public String getOrientation() {
        return orientation;
    }

    public ParamsMode getParamsMode() {
        return paramsMode;
    }

    public boolean isOpenAsync() {
        return openAsync;
    }

    public boolean isSupportLongPressed() {
        return supportLongPressed;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public String getStatisticsId() {
        return statisticsId;
    }

    public String getStatisticsName() {
        return statisticsName;
    }

    public MenuOptions getMenuOptions() {
        // Creates the menu on first read, so callers never get null. An empty MenuOptions reports
        // its default list of refresh, share and copy.
        if (menuOptions == null) {
            menuOptions = new MenuOptions();
        }
        return menuOptions;
    }

    public boolean isUrlEditable() {
        return urlEditable;
    }

    public String getPageParam() {
        return pageParam;
    }

    public String getPageExtra() {
        return pageExtra;
    }

    /**
     * Each setter returns the same Builder so calls can be chained. build can be called more than
     * once and does no validation.
     */
    public static class Builder {
        private String originUrl;
        private String title;
        private String statisticsId, statisticsName;
        private MenuOptions menuOptions;
        private String orientation;
        private boolean urlEditable;
        private String pageParam;
        private String pageExtra;

        /**
         * Builder has no setter for back, close, statistics, long-press or URL editing, so built
         * extras always carry these starting values.
         */
        private boolean showBackButton = true;
        private boolean showCloseButton = true;
        private boolean showProgressBar = true;
        private boolean hideOptionButton;
        private boolean supportLongPressed;
        private boolean showTitleBar = true;
        private boolean openAsync = true;
        /**
         * WHITE_LIST unless changed, since Builder has no paramsMode setter.
         */
        private ParamsMode paramsMode = ParamsMode.WHITE_LIST;

        public Builder showProgressBar(boolean showProgressBar) {
            this.showProgressBar = showProgressBar;
            return this;
        }

        public Builder showTitleBar(boolean showTitleBar) {
            this.showTitleBar = showTitleBar;
            return this;
        }

        public Builder originUrl(@NonNull String originUrl) {
            this.originUrl = originUrl;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder hideOptionButton(boolean hideOptionButton) {
            this.hideOptionButton = hideOptionButton;
            return this;
        }

        public Builder orientation(String orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder menuOptions(MenuOptions menuOptions) {
            this.menuOptions = menuOptions;
            return this;
        }

        public Builder openAsync(boolean openAsync) {
            this.openAsync = openAsync;
            return this;
        }

        public Builder pageParam(String pageParam) {
            this.pageParam = pageParam;
            return this;
        }

        public Builder pageExtra(String pageExtra) {
            this.pageExtra = pageExtra;
            return this;
        }

        public HtmlExtra build() {
            // Takes a snapshot of the current fields; later Builder changes do not affect an extra
            // already built.
            return new HtmlExtra(this);
        }
    }
}
