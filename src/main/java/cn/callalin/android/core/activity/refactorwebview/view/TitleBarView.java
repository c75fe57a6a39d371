/*
 * Holds the title bar of the web page. It has a top panel with back, close and option buttons and
 * a title, a URL editor with a text field plus cancel and clear buttons, and a progress bar. The
 * child views are looked up once, after the layout inflater has added them. The getters hand out
 * those same references, and callers attach the behavior to them.
 */
package cn.callalin.android.core.activity.refactorwebview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ItemView;

/**
 * Meets ItemView by returning itself as its view.
 */
public class TitleBarView extends RelativeLayout implements ItemView {
    private RelativeLayout topPanel;
    private ImageView btnBrowserBack;
    private TextView btnBrowserClose;

    private TextView topTitle;

    private RelativeLayout urlEditor;
    private ImageView delContent;
    private ImageButton btnBrowserOption;
    private Button cancel;
    private EditText urlContent;
    private ProgressBar progressBar;

    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookup has to wait until inflation has added the children. Before this point, or
        // for an instance built in code without inflation, every getter returns null.
        bindViews();
    }

    private void bindViews() {
        // findViewById gives null for any id missing from the inflated layout. Each cast assumes
        // the id names a view of that type, and a ClassCastException is thrown here otherwise.
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);
        btnBrowserBack = (ImageView) findViewById(R.id.btn_browser_back);
        btnBrowserClose = (TextView) findViewById(R.id.btn_browser_close);
        btnBrowserOption = (ImageButton) findViewById(R.id.btn_browser_option);
        topTitle = (TextView) findViewById(R.id.top_title);

        urlEditor = (RelativeLayout) findViewById(R.id.url_editor);
        urlContent = (EditText) findViewById(R.id.url_content);
        cancel = (Button) findViewById(R.id.cancel);
        delContent = (ImageView) findViewById(R.id.del_content);

        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The getter name differs from the field; it returns the panel found under top_panel.
     */
    public RelativeLayout getTitleBar() {
        return topPanel;
    }

    public ImageView getBtnBrowserBack() {
        return btnBrowserBack;
    }

    public TextView getBtnBrowserClose() {
        return btnBrowserClose;
    }

    public TextView getTitleTextView() {
        return topTitle;
    }

    public RelativeLayout getUrlEditorView() {
        return urlEditor;
    }

    public ImageView getDelContent() {
        return delContent;
    }

    public ImageButton getBtnBrowserOption() {
        return btnBrowserOption;
    }

    public Button getBtnCancel() {
        return cancel;
    }

    public EditText getUrlContentEditText() {
        return urlContent;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
