package cn.callalin.android.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ItemView;

/**
 * Image-captcha row: the code input, the captcha image, and over it a progress while loading, an
 * error mark after a failed load and a refresh button. Driven by CaptchaPresenter.
 */
public class CaptchaView extends LinearLayout implements ItemView {

    private EditText code;
    private ImageView captcha;
    private View refresh;
    private View progress;
    private View error;

    public CaptchaView(Context context) {
        super(context);
        init(context);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.account__view_captcha, this, true);
        code = (EditText) findViewById(R.id.captcha_code);
        captcha = (ImageView) findViewById(R.id.captcha_image);
        refresh = findViewById(R.id.captcha_refresh);
        progress = findViewById(R.id.captcha_progress);
        error = findViewById(R.id.captcha_error);
    }

    public EditText getCode() {
        return code;
    }

    public ImageView getCaptcha() {
        return captcha;
    }

    public View getRefresh() {
        return refresh;
    }

    public View getProgress() {
        return progress;
    }

    public View getError() {
        return error;
    }

    @Override
    public View getView() {
        return this;
    }
}
