package cn.callalin.android.core.activity.refactorwebview.model;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 网页标题栏的展示数据，由 TitleBarPresenter 绑定到 TitleBarView
 */
public class TitleBarModel implements BaseModel {

    private boolean visible;
    private String title;
    private String url;
    private boolean hideRightButton;
    private boolean showProgressBar;
    private boolean urlEditable;
    private boolean showBackButton;

    public TitleBarModel(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHideRightButton() {
        return hideRightButton;
    }

    public void setHideRightButton(boolean hideRightButton) {
        this.hideRightButton = hideRightButton;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isUrlEditable() {
        return urlEditable;
    }

    public void setUrlEditable(boolean urlEditable) {
        this.urlEditable = urlEditable;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }
}
