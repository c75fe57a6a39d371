/*
 * Placeholder shown when content is empty, with a message, an image and an optional refresh on
 * tap. After inflation it binds its child views, loads the default message and installs a click
 * handler. Tapping it while visible with a listener set hides it and calls onRefresh. show, hide
 * and setHidden switch its visibility, and the text and image setters act on the bound views, so
 * they need an inflated instance.
 */
package cn.callalin.android.ui.framework.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.framework.core.R;

public class EmptyView extends RelativeLayout {

    private TextView textView;
    private ImageView imageView;

    private String emptyText;

    private OnRefreshListener refreshListener;

    public interface OnRefreshListener {

        public void onRefresh();
    }

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static EmptyView inflate(Context context) {
        return (EmptyView) ViewUtils.inflate(context, R.layout.ui_framework__view_empty);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        loadDefaultText();
        setupClickListener();
    }

    private void bindViews() {
        textView = (TextView) findViewById(R.id.ui_framework__empty_view_text);
        imageView = (ImageView) findViewById(R.id.ui_framework__empty_view_image);
    }

    private void loadDefaultText() {
        emptyText = StringUtils.getStringResource(R.string.ui_framework__default_empty_message);
    }

    /**
     * Hiding before onRefresh means further taps do nothing until show is called again.
     */
    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null && getVisibility() == View.VISIBLE) {
                    hide();
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * An empty or null text hides the label, but a non-empty one leaves its visibility as it is;
     * setEmptyTextStatus can show it again.
     */
    public void setEmptyText(String text) {
        this.emptyText = text;
        textView.setText(emptyText);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        }
    }

    public void setEmptyImage(int resId) {
        imageView.setImageResource(resId);
        // setImageResource runs first; a negative id then hides the image.
        if (resId < 0) {
            imageView.setVisibility(GONE);
        }
    }

    public void show() {
        if (TextUtils.isEmpty(emptyText)) {
            textView.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setHidden(false);
    }

    /**
     * true gives GONE, freeing its layout space; false gives INVISIBLE, which is what hide uses.
     */
    public void setHidden(boolean hide) {
        if (hide) {
            setVisibility(GONE);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void setEmptyTextStatus(int visibility) {
        textView.setVisibility(visibility);
    }
}
