/*
 * Drives the browser title bar view from a TitleBarModel. bindModel wires every button to onClick
 * and applies the model's options. When URL editing is enabled, it also lets the user tap the
 * title to open a hidden URL editor. On a submit key, the editor's text is given a scheme if
 * needed and passed to the UrlSubmitListener. Back, close and option clicks go to the
 * TitleBarListener. Delete, cancel and title clicks only change the view. bindModel must run
 * before updateProgress, because it loads the fade animation and sets the progress flag.
 */
package cn.callalin.android.core.activity.refactorwebview.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import cn.callalin.android.core.activity.refactorwebview.model.TitleBarModel;
import cn.callalin.android.core.activity.refactorwebview.view.TitleBarView;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.BasePresenter;

public class TitleBarPresenter extends BasePresenter<TitleBarView, TitleBarModel> implements View.OnClickListener {

    /**
     * While null, back, close and option clicks are silently ignored.
     */
    private TitleBarListener listener;
    /**
     * Stays false unless the model enables it; updateProgress does nothing while it is false.
     */
    private boolean showProgressBar;
    /**
     * Gates showUrl and decides whether the title reacts to clicks at all.
     */
    private boolean urlEditable;

    private AlphaAnimation progressDismissAnimation;
    private UrlSubmitListener urlSubmitListener;

    public TitleBarPresenter(TitleBarView view) {
        super(view);
    }


    @Override
    public void bindModel(TitleBarModel model) {

        // Loaded even when the model is null, so updateProgress always has an animation after
        // binding.
        progressDismissAnimation = (AlphaAnimation) AnimationUtils
                .loadAnimation(view.getContext(), R.anim.core__webview_progress_dismiss);

        view.getBtnBrowserOption().setOnClickListener(this); //设置右侧按钮点击监听
        view.getBtnBrowserBack().setOnClickListener(this);
        view.getBtnBrowserClose().setOnClickListener(this);
        view.getDelContent().setOnClickListener(this);
        view.getBtnCancel().setOnClickListener(this);

        // With a null model the defaults remain: no progress updates, no URL editing, and button
        // visibility as set in the layout.
        if (model != null) {
            showProgressBar = model.isShowProgressBar();  //是否展示进度条
            if (model.getTitle() != null) {
                view.getTitleTextView().setText(model.getTitle());  // 设置title
            }
            // The option button is only ever made visible here, never hidden, so its initial state
            // comes from the layout.
            if (!model.isHideRightButton()) {
                view.getBtnBrowserOption().setVisibility(View.VISIBLE);  // 设置菜单按钮
            }
            if (!model.isShowBackButton()) {
                view.getBtnBrowserBack().setVisibility(View.INVISIBLE); // 设置后退按钮
            }
            urlEditable = model.isUrlEditable();  // 是否可编辑Url
            if (urlEditable) {
                view.getUrlContentEditText().setText(model.getUrl()); // 设置编辑Url
                view.getTitleTextView().setOnClickListener(this); //对标题添加点击监听，用于展示Url输入框
                view.getUrlContentEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() { // Edit输入结束或键盘回车事件
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String url = view.getUrlContentEditText().getText().toString();
                        // Empty text swallows the action; non-empty text returns false, so the
                        // default editor handling still runs, even after a submit.
                        boolean consumed = true;
                        if (!StringUtils.isEmpty(url)) {
                            if (isSubmitAction(actionId, event)) {
                                if (!url.startsWith("file:///") && !URLUtil.isNetworkUrl(url)) {
                                    url = "http://" + url;
                                }
                                if (urlSubmitListener != null) {
                                    urlSubmitListener.onUrlSubmit(url);
                                }
                                // The editor and keyboard close on submit even when no
                                // UrlSubmitListener is set.
                                hideUrlEditor();
                                hideKeyboard();
                            }
                            consumed = false;
                        }
                        return consumed;
                    }
                });
            }
        }
    }

    /**
     * Accepts the IME Go action or an Enter key-down event; the matching key-up is ignored, so one
     * Enter press submits once.
     */
    private boolean isSubmitAction(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_GO
                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    private void hideKeyboard() {
        // Any failure while hiding the keyboard is only logged, so a submit never fails because of
        // it.
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtils.debug("exception", e.getMessage());
        }
    }

    public void setUrlSubmitListener(UrlSubmitListener listener) {
        urlSubmitListener = listener;
    }

    public void showCloseButton() {
        view.getBtnBrowserClose().setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        view.getBtnBrowserClose().setVisibility(View.INVISIBLE);
    }


    /**
     * When URL editing is off, the call changes nothing; when on, the URL appears both as the
     * title and in the editor.
     */
    public void showUrl(String url) {
        if (urlEditable) {
            setTitle(url);
            view.getUrlContentEditText().setText(url);
        }
    }

    private void showUrlEditor() {
        view.getUrlEditorView().setVisibility(View.VISIBLE);
        // Places the cursor after the last character so typing continues at the end of the URL.
        view.getUrlContentEditText().setSelection(view.getUrlContentEditText().length());
    }

    private void hideUrlEditor() {
        // INVISIBLE keeps the editor's layout space, unlike GONE.
        view.getUrlEditorView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {     // 点击某个按钮
        // The three editor controls are handled locally first; only the remaining buttons need the
        // listener.
        if (v == view.getDelContent()) {
            view.getUrlContentEditText().setText(""); //点击删除输入框的字符
        } else if (v == view.getTitleTextView()) {
            showUrlEditor(); // 展示输入Url输入框
        } else if (v == view.getBtnCancel()) {
            hideUrlEditor(); // 隐藏输入Url输入框
        } else {
            if (listener != null) {
                if (v == view.getBtnBrowserBack()) {
                    listener.onBackClick();  // 后退按钮点击事件
                } else if (v == view.getBtnBrowserClose()) {
                    listener.onCloseClick();  // 关闭按钮点击事件
                } else if (v == view.getBtnBrowserOption()) {
                    listener.onOptionClick();    // 菜单按钮点击事件
                }
            }
        }
    }

    public void setTitle(CharSequence title) {
        view.getTitleTextView().setText(title);
    }

    public void updateProgress(int newProgress) {
        if (showProgressBar) {   // 更新进度
            // At 100 the fade-out animation is attached and the bar hidden; any lower value shows
            // it again, and setProgress below runs in both cases.
            if (newProgress == 100) {
                view.getProgressBar().setAnimation(progressDismissAnimation);
                view.getProgressBar().setVisibility(View.INVISIBLE);
            } else {
                view.getProgressBar().setVisibility(View.VISIBLE);
            }
            view.getProgressBar().setProgress(newProgress);
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // GONE, unlike INVISIBLE, removes the whole title bar from the layout.
            view.setVisibility(View.VISIBLE);  //设置可见
        } else {
            view.setVisibility(View.GONE);      //设置不可见
        }
    }

    public void setTitleBarListener(TitleBarListener listener) {
        this.listener = listener;       // TitleBar监听事件，按钮点击回调
    }

    public static interface TitleBarListener {   // TitlBar 回调接口
        void onOptionClick();

        void onBackClick();

        void onCloseClick();
    }

    public interface UrlSubmitListener {
        void onUrlSubmit(String url);
    }
}
