/*
 * Shows a popup captcha as a DialogFragment: an image loaded from the URL in a
 * PopupCaptchaResponse, a text field for the answer, and buttons to refresh, clear, cancel or
 * submit. The static show stores the response on a new instance before showing it, and
 * onCreateDialog builds the window, binds the views and loads the first image, so the response
 * must be set before the dialog is created. Submitting runs the task returned by createVerifyTask,
 * which a subclass can override; the task reports back through dismissLoading, dismiss and
 * loadCaptcha. A loading dialog is created lazily and released in onDetach.
 */
package cn.callalin.android.account.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.callalin.android.account.api.CaptchaApi;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.UUID;

/**
 * a dialog for input and verify captcha
 */
public class CaptchaDialog extends DialogFragment implements TextWatcher, View.OnClickListener {
    /**
     * Protected so subclasses can set and read it. bindViews reads its title and loadCaptcha reads
     * its image URL, so it must be non-null before the dialog is created.
     */
    protected PopupCaptchaResponse captchaResponse;
    protected LoadingDialog loadingDialog;
    private ImageView captchaImage;
    private TextView titleView;
    private TextView errorView;
    private ProgressBar progressBar;
    private EditText captchaInput;
    private View clearButton;

    /**
     * A null response gets an error toast and nothing is shown, because the dialog cannot build an
     * image URL without one.
     */
    public static void show(FragmentManager fragmentManager, PopupCaptchaResponse captchaResponse) {
        if (captchaResponse == null) {
            DialogUtils.showToast("非法的验证码弹框请求");
            return;
        }
        CaptchaDialog dialog = new CaptchaDialog();
        dialog.captchaResponse = captchaResponse;
        dialog.show(fragmentManager, (String) null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.Account__Dialog);
        View root = View.inflate(getContext(), R.layout.account__dialog_captcha, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(root, layoutParams);
        bindViews(root);

        configureWindow(dialog);

        return dialog;
    }

    private void configureWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Width is the full screen width minus 60 dp, which leaves about 30 dp on each side of the
        // horizontally centered window. For example, a 1080 px wide screen at density 3 gives 1080
        // - 180 = 900 px.
        params.width = DeviceUtils.getRealWidth(window.getWindowManager()) - DensityUtils.dipToPx(60.0F);
        window.setAttributes(params);
        // Clearing the decor background and padding leaves only the inflated layout visible inside
        // the window.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.title);
        captchaImage = (ImageView) root.findViewById(R.id.captcha_view);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_view);
        errorView = (TextView) root.findViewById(R.id.error_view);
        captchaInput = (EditText) root.findViewById(R.id.captcha_input);
        clearButton = root.findViewById(R.id.captcha_clear);

        // 初始化各种事件
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        root.findViewById(R.id.btn_ok).setOnClickListener(this);
        root.findViewById(R.id.captcha_refresh).setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        captchaInput.addTextChangedListener(this);

        if (StringUtils.isNotEmpty(captchaResponse.getTitle())) {
            titleView.setText(captchaResponse.getTitle());
        }
        // The first image is requested here, while the dialog is being created, with no title
        // override.
        loadCaptcha(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            submitCaptcha();
        } else if (id == R.id.captcha_refresh || id == R.id.captcha_view) {
            loadCaptcha(null);
        } else if (id == R.id.captcha_clear) {
            captchaInput.setText("");
        }
    }

    private void submitCaptcha() {
        String input = captchaInput.getText().toString();
        if (StringUtils.isEmpty(input)) {
            DialogUtils.showToast("请输入验证码");
            return;
        }
        AsyncExecutor.execute(createVerifyTask(input));
    }

    protected AsyncCallback createVerifyTask(String input) {
        return new CaptchaVerifyTask(this, getActivity(), captchaResponse, input);
    }

    /**
     * A non-empty msg replaces the title, as the verify task does with a server message; null
     * keeps the current title. Each call resets the image to a gray placeholder, shows the
     * progress bar, hides the error text and clears the input, so an old answer is never paired
     * with a new image.
     */
    protected void loadCaptcha(final String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            titleView.setText(msg);
        }
        captchaImage.setImageResource(R.drawable.account__gray_bg);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        String captchaUrlStr = captchaResponse.getCaptchaUrl();
        // A random _r parameter gives every load a distinct URL. The separator depends on the
        // existing query: '/c' becomes '/c?_r=…', '/c?' becomes '/c?_r=…', and '/c?a=1' becomes
        // '/c?a=1&_r=…', where … is a 32-character hex UUID with its dashes removed.
        int index = captchaUrlStr.indexOf("?");
        if (index != -1) {
            if (index == captchaUrlStr.length() - 1) {
                captchaUrlStr += "_r=" + UUID.randomUUID().toString().replace("-", "");
            } else {
                captchaUrlStr += "&_r=" + UUID.randomUUID().toString().replace("-", "");
            }
        } else {
            captchaUrlStr += "?_r=" + UUID.randomUUID().toString().replace("-", "");
        }
        // Failure and cancellation both show the error text, and completion hides it; the progress
        // bar is hidden in all three end states.
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        };
        ImageLoaderHelper.getImageLoader().displayImage(captchaUrlStr, captchaImage, listener);

        captchaInput.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * When the field is empty the clear button is set to INVISIBLE rather than GONE, so it still
     * takes up its layout space.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String input = captchaInput.getText().toString();
        if (StringUtils.isEmpty(input)) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the field instead of calling getLoadingDialog, so dismissing never creates a loading
     * dialog just to close it.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Releases the loading dialog when the fragment leaves its activity, because the loading
     * dialog is built on an activity taken from AppConfig, not from this fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Created on first use with AppConfig.getActivity() rather than this fragment's activity; each
     * verify task's onStart is what first calls it.
     */
    protected LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(AppConfig.getActivity());
        }
        return loadingDialog;
    }

    /**
     * Static nested task that holds the dialog directly and passes the activity to WeakTask. On
     * success it closes both dialogs; on error it either reloads the captcha or shows a toast.
     */
    private static class CaptchaVerifyTask extends WeakTask {
        CaptchaDialog dialog;
        private CaptchaApi api = new CaptchaApi();

        private PopupCaptchaResponse captchaResponse;
        private String captchaText;

        public CaptchaVerifyTask(CaptchaDialog dialog, Activity activity, PopupCaptchaResponse captchaResponse, String captchaText) {
            super(activity);
            this.captchaResponse = captchaResponse;
            this.captchaText = captchaText;
            this.dialog = dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            dialog.getLoadingDialog().setMessage("正在验证...");
        }

        @Override
        public void onSuccess(Object result) {
            onVerified((String) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return verifyCaptcha();
        }

        public String verifyCaptcha() throws ApiException, HttpException, InternalException {
            return api.verifyCaptcha(captchaResponse, captchaText);
        }

        @Override
        public void onError(Exception e) {
            dialog.dismissLoading();
            if (e instanceof ApiException) {
                final ApiException exception = (ApiException) e;
                // Only error code 20011 reloads the captcha, with the server message as title.
                // Every other error leaves the dialog open and shows the error message as a toast.
                if (exception.getErrorCode() == 20011) {
                    // The reload touches views, so it goes through ToastUtils.post instead of
                    // running inline.
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.loadCaptcha(exception.getMessage());
                        }
                    });
                    return;
                }
            }
            // If the message is null or empty, a generic verification-failed text is shown
            // instead.
            String message = e.getMessage();
            DialogUtils.showToast(StringUtils.isNotEmpty(message) ? message : "验证失败，请重试");
        }

        /**
         * Success closes the loading dialog and then the captcha dialog; the token is not passed
         * on from here.
         */
        public void onVerified(String token) {
            dialog.dismissLoading();
            dialog.dismiss();
        }
    }
}
