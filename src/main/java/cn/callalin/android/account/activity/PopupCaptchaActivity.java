/*
 * Shows a captcha image in a half-height popup window and sends the text the user types to the
 * server; on success it returns a token to the caller and finishes. The `PopupCaptchaResponse`
 * passed in the intent extra supplies the title, the image URL and the data sent back with the
 * answer. `onCreate` binds the views, then `initData` reads the extra and loads the first image
 * through `refreshCaptcha`. Every button goes through `onClicked`: OK calls `submit`, which runs
 * the task from `createTask` on `AsyncExecutor`, and subclasses can override that task. The task's
 * callbacks either put the token in the result intent or reload the image, depending on the error.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.account.api.CaptchaApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.UUID;

public class PopupCaptchaActivity extends BaseAccountActivity implements TextWatcher {
    private TextView titleView;
    private ImageView captchaImageView;
    private EditText captchaInput;
    private View clearButton;
    private ProgressBar progressBar;
    private TextView errorView;

    /**
     * Set once in `initData` from the intent extra. `refreshCaptcha` reads the image URL from it,
     * and it is protected so that subclasses can pass it to their own tasks.
     */
    protected PopupCaptchaResponse captchaResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before `setContentView`, otherwise Android rejects
        // the request, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.account__dialog_captcha);

        // The views must be bound before `initData`, because `initData` writes to the title and
        // input fields and `refreshCaptcha` uses the image, progress and error views.
        bindViews();

        initData();

        setupWindow();

        setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sizes the activity window like a dialog: full width, height set to half the display (a 1920
     * px tall screen gives 960 px), centred horizontally, with `y` set to minus 50 dp converted to
     * pixels.
     */
    private void setupWindow() {
        Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getResources().getDisplayMetrics().heightPixels / 2;
        params.y = -DensityUtils.dipToPx(50.0F);
        params.x = 0;
        window.setAttributes(params);
        // Clearing the decor view's background and padding leaves only the layout's own background
        // visible and lets it fill the sized window edge to edge.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        captchaImageView = (ImageView) findViewById(R.id.captcha_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_view);
        errorView = (TextView) findViewById(R.id.error_view);
        captchaInput = (EditText) findViewById(R.id.captcha_input);
        clearButton = findViewById(R.id.captcha_clear);

        // One listener serves all five clickable views, so every click is dispatched by view id in
        // `onClicked`.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked(v);
            }
        };

        findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        findViewById(R.id.captcha_refresh).setOnClickListener(clickListener);
        // Tapping the image itself also reloads it, just like the refresh button.
        captchaImageView.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field directly instead of using `s`. `INVISIBLE` rather than `GONE` keeps the
        // clear button's space, so the layout does not shift while typing.
        if (StringUtils.isEmpty(captchaInput.getText().toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public so that the login subclass can override it, and that subclass calls this first. When
     * the extra is missing, only a toast is shown: the text watcher is not attached, no image is
     * loaded, and the activity stays open.
     */
    public void initData() {
        captchaResponse = (PopupCaptchaResponse) getIntent().getSerializableExtra("__captcha_response__");
        if (captchaResponse == null) {
            DialogUtils.showToast("非法的验证码弹框请求");
        } else {
            captchaInput.addTextChangedListener(this);
            if (StringUtils.isNotEmpty(captchaResponse.getTitle())) {
                titleView.setText(captchaResponse.getTitle());
            }

            // Passing null keeps the title set above; only a non-empty text replaces it.
            refreshCaptcha(null);
        }
    }

    public void onClicked(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_ok) {
            submit();
        } else if (id == R.id.captcha_refresh || id == R.id.captcha_view) {
            refreshCaptcha(null);
        } else if (id == R.id.captcha_clear) {
            captchaInput.setText("");
        }
    }

    /**
     * An empty input stops with a toast and sends nothing. Otherwise the typed text goes unchanged
     * into whichever task `createTask` returns.
     */
    private void submit() {
        String captchaText = captchaInput.getText().toString();
        if (StringUtils.isEmpty(captchaText)) {
            DialogUtils.showToast("请输入验证码");
        } else {
            AsyncExecutor.execute(createTask(captchaText));
        }
    }

    /**
     * This is the hook the login subclass overrides to send a different request with the same
     * typed text.
     */
    protected AsyncCallback createTask(String captchaText) {
        return new CaptchaTokenTask(this, captchaResponse, captchaText);
    }

    @Override
    public String getStatName() {
        return "验证码窗口";
    }

    /**
     * Declared static, so it holds no hidden reference to the activity and reaches it only through
     * `getActivity()`. `requestToken`'s result flows from `call` into `onSuccess`.
     */
    private static class CaptchaTokenTask extends AccountApiTask {

        private CaptchaApi apiService;
        private PopupCaptchaResponse captchaResponse;
        private String captchaText;

        public CaptchaTokenTask(PopupCaptchaActivity activity, PopupCaptchaResponse captchaResponse, String captchaText) {
            super(activity, "验证");

            apiService = new CaptchaApi();
            this.captchaResponse = captchaResponse;
            this.captchaText = captchaText;
        }

        @Override
        public void onSuccess(Object data) {
            // The cast to `String` matches the type that `requestToken` returns from `call`.
            deliverToken((String) data);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestToken();
        }

        public String requestToken() throws ApiException, HttpException, InternalException {
            return apiService.verifyCaptcha(captchaResponse, captchaText);
        }

        @Override
        public void onError(Exception e) {
            if (e instanceof ApiException) {
                final ApiException exception = (ApiException) e;
                // Error code 20011 reloads the image and shows the server message as the title.
                // Other errors are shown as a toast. The refresh is posted through
                // ToastUtils.post rather than run directly.
                if (exception.getErrorCode() == 20011) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            ((PopupCaptchaActivity) getActivity()).refreshCaptcha(exception.getMessage());
                        }
                    });
                    return;
                }
            }
            // Falls back to a fixed failure message when the exception carries no message,
            // including the case where it is null.
            DialogUtils.showToast(StringUtils.isNotEmpty(e.getMessage()) ? e.getMessage() : "验证失败，请重试");
        }

        /**
         * The result extra key must match exactly what the caller reads; the result is
         * `RESULT_OK`, and the dialog closes right after.
         */
        public void deliverToken(String token) {
            PopupCaptchaActivity captchaActivity = (PopupCaptchaActivity) getActivity();

            Intent intent = new Intent();
            intent.putExtra("__captcha_token_", token);
            captchaActivity.setResult(Activity.RESULT_OK, intent);

            captchaActivity.finish();
        }
    }

    /**
     * Resets the dialog for a fresh attempt. It puts a gray placeholder in place of the old image,
     * shows the spinner, hides the error text, starts loading a new image and clears the input. A
     * non-empty `text` becomes the new title, which is how error 20011 shows the server message.
     */
    protected void refreshCaptcha(String text) {
        if (StringUtils.isNotEmpty(text)) {
            titleView.setText(text);
        }

        captchaImageView.setImageResource(R.drawable.account__gray_bg);

        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        final String captchaUrl = captchaResponse.getCaptchaUrl();
        String randomUrl;

        // append a random parameter so the captcha image is never served from cache
        int position = captchaUrl.indexOf("?");
        // Example with a 32-character UUID (dashes removed): `c` becomes `c?_r=…`, `c?` becomes
        // `c?_r=…`, and `c?a=1` becomes `c?a=1&_r=…`.
        if(position != -1) {
            randomUrl = position == captchaUrl.length() - 1 ?
                    captchaUrl + "_r=" + UUID.randomUUID().toString().replace("-", "") :
                    captchaUrl + "&_r=" + UUID.randomUUID().toString().replace("-", "");
        } else {
            randomUrl = captchaUrl + "?_r=" + UUID.randomUUID().toString().replace("-", "");
        }

        // The listener only switches the two status views: a completed load hides both, while a
        // failed or cancelled load shows the error text and hides the spinner.
        ImageLoaderHelper.getImageLoader().displayImage(randomUrl, captchaImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Clearing the input here means text typed for the previous image is never submitted
        // against the new one.
        captchaInput.setText("");
    }
}
