package cn.callalin.android.core.activity;

import android.content.Context;
import android.net.Uri;

import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.api.verify.ErrorDialogActivity;
import cn.callalin.android.core.api.verify.ErrorDialogParams;
import cn.callalin.android.core.api.verify.GeetestVerifyActivity;
import cn.callalin.android.core.api.verify.SMSVerifyActivity;
import cn.callalin.android.core.api.verify.VerifyHandler;

/**
 * 接口错误动作（http://error.nav.example/...）的路由：弹框、短信验证、极验证。
 * 验证类处理者是 {@link VerifyHandler}，ErrorActionInterceptor 通过它等待验证结果后重试请求。
 */
final class ErrorActionHandlers {

    private ErrorActionHandlers() {
    }

    static void register(UrlRouter router) {
        router.registerHandler(ErrorAction.DIALOG_DEFAULT.url, new DialogHandler());
        router.registerHandler(ErrorAction.VERIFY_SMS.url, new SmsVerifyHandler());
        router.registerHandler(ErrorAction.VERIFY_GEETEST.url, new GeetestVerifyHandler());
    }

    /**
     * 弹框内容取自地址参数，参数名见 ErrorDialogParams.EXTRA_*
     */
    static class DialogHandler implements UrlRouter.UrlHandler {
        @Override
        public boolean start(Context context, String url) {
            Uri uri = Uri.parse(url);
            long countDown = 0;
            String countDownValue = uri.getQueryParameter(ErrorDialogParams.EXTRA_COUNT_DOWN);
            if (countDownValue != null) {
                try {
                    countDown = Long.parseLong(countDownValue);
                } catch (NumberFormatException ignored) {
                }
            }
            ErrorDialogParams params = new ErrorDialogParams.Builder()
                    .setTitle(uri.getQueryParameter(ErrorDialogParams.EXTRA_TITLE))
                    .setMessage(uri.getQueryParameter(ErrorDialogParams.EXTRA_MESSAGE))
                    .setOkButton(uri.getQueryParameter(ErrorDialogParams.EXTRA_OK_BUTTON))
                    .setOkAction(uri.getQueryParameter(ErrorDialogParams.EXTRA_OK_ACTION))
                    .setCancelButton(uri.getQueryParameter(ErrorDialogParams.EXTRA_CANCEL_BUTTON))
                    .setCancelAction(uri.getQueryParameter(ErrorDialogParams.EXTRA_CANCEL_ACTION))
                    .setCountDown(countDown)
                    .setCountDownAction(uri.getQueryParameter(ErrorDialogParams.EXTRA_COUNT_DOWN_ACTION))
                    .build();
            ErrorDialogActivity.start(context, params);
            return true;
        }
    }

    static class SmsVerifyHandler extends VerifyHandler {
        @Override
        public boolean start(Context context, String url) {
            SMSVerifyActivity.start(context, Uri.parse(url).getQueryParameter("message"));
            return true;
        }
    }

    static class GeetestVerifyHandler extends VerifyHandler {
        @Override
        public boolean start(Context context, String url) {
            GeetestVerifyActivity.start(context);
            return true;
        }
    }
}
