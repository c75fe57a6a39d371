/*
 * Loads a captcha image for the bound CaptchaModel and lets the user reload it. bindModel stores
 * the model, starts the first load and wires the view's refresh control to load again. Each load
 * runs a CaptchaLoader through AsyncExecutor, and its callbacks switch progress, error and image
 * visibility on the CaptchaView. A successful response supplies the id kept here and the image
 * shown, so getCaptchaId and getCaptchaCode together give the pair a caller submits.
 */
package cn.callalin.android.account.ui;

import android.view.View;

import cn.callalin.android.account.api.AccountApi;
import cn.callalin.android.account.api.data.CaptchaResponse;
import cn.callalin.android.account.data.CaptchaModel;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.ui.framework.mvp.BasePresenter;

public class CaptchaPresenter extends BasePresenter<CaptchaView, CaptchaModel> {
    private CaptchaModel model;
    private String captchaId;

    public CaptchaPresenter(CaptchaView view) {
        super(view);
    }

    @Override
    public void bindModel(CaptchaModel model) {
        // A null model is ignored, so no load starts and the refresh listener is not installed.
        if (model == null)
            return;
        this.model = model;
        loadCaptcha();
        view.getRefresh().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
    }

    /**
     * Reads model, so it needs an earlier bindModel call with a non-null model.
     */
    public void loadCaptcha() {
        AsyncExecutor.execute(new CaptchaLoader(model.requestUrl));
    }

    public String getCaptchaCode() {
        return view.getCode().getText().toString();
    }

    public String getCaptchaId() {
        return captchaId;
    }

    private class CaptchaLoader implements AsyncCallback<CaptchaResponse> {
        private String requestUrl;

        public CaptchaLoader(String requestUrl) {
            this.requestUrl = requestUrl;
        }

        /**
         * Each call builds a fresh AccountApi, fetches the model's URL and maps the payload to
         * CaptchaResponse.
         */
        @Override
        public CaptchaResponse call() throws InternalException {
            AccountApi accountApi = new AccountApi();
            return accountApi.fetch(requestUrl).getData(CaptchaResponse.class);
        }

        @Override
        public void onStart() {
            view.getProgress().setVisibility(View.VISIBLE);
            view.getError().setVisibility(View.INVISIBLE);
            view.getCaptcha().setVisibility(View.INVISIBLE);
            // Disabling refresh keeps the button from starting another request until onFinish
            // enables it again.
            view.getRefresh().setEnabled(false);
        }

        @Override
        public void onFinish() {
            view.getProgress().setVisibility(View.INVISIBLE);
            view.getRefresh().setEnabled(true);
        }

        @Override
        public void onError(Exception e) {
            view.getError().setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(CaptchaResponse result) {
            view.getCaptcha().setVisibility(View.VISIBLE);
            // The id is replaced only on success, so after an error the id from the last
            // successful load stays.
            captchaId = result.getCaptchaId();
            ImageLoaderHelper.getImageLoader().displayImage(result.getCaptchaUrl(), view.getCaptcha());
        }
    }
}
