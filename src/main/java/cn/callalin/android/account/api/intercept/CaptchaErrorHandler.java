/*
 * Watches every API response for a failure with error code 30000 and turns it into a captcha
 * prompt on the current activity. The work is posted through ToastUtils rather than done inline,
 * and the response data is parsed as a PopupCaptchaResponse at that point. An activity
 * implementing PopupCaptchaCallback handles the captcha itself. Otherwise a BaseStatusBarActivity
 * gets a CaptchaDialog, and any other activity gets nothing. Parsing or display failures are
 * logged at debug level and swallowed.
 */
package cn.callalin.android.account.api.intercept;

import android.app.Activity;

import cn.callalin.android.account.activity.PopupCaptchaCallback;
import cn.callalin.android.account.api.data.PopupCaptchaResponse;
import cn.callalin.android.account.captcha.CaptchaDialog;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;

public class CaptchaErrorHandler implements ResponseInterceptorBase {

    @Override
    public void intercept(final ApiResponse response, CallalinRequest request) {
        if (!response.isSuccess() && response.getErrorCode() == 30000) {
            // With no current activity there is nowhere to show the prompt, so the response passes
            // through untouched.
            final Activity activity = AppConfig.getActivity();

            if (activity != null) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PopupCaptchaResponse popupCaptchaResponse = response.getData(PopupCaptchaResponse.class);

                            // The callback check comes first, so an activity that is both kinds
                            // handles the captcha itself instead of receiving the stock dialog.
                            if (activity instanceof PopupCaptchaCallback) {
                                ((PopupCaptchaCallback) activity).onPopupCaptcha(popupCaptchaResponse);
                            } else if (activity instanceof BaseStatusBarActivity) {
                                CaptchaDialog.show(((BaseStatusBarActivity) activity).getSupportFragmentManager(), popupCaptchaResponse);
                            }
                        } catch (Exception e) {
                            LogUtils.debug("Exception", e);
                        }
                    }
                });
            }
        }
    }

}
