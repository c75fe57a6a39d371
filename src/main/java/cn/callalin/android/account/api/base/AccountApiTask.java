/*
 * Wraps an activity-bound API task so that a non-empty loading message shows a loading indicator
 * while the task runs, and any error becomes a short toast. onStart shows the indicator, onFinish
 * closes it, and onError reports the failure.
 */
package cn.callalin.android.account.api.base;

import android.widget.Toast;

import cn.callalin.android.account.activity.BaseAccountActivity;
import cn.callalin.android.core.api.async.ActivityTask;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ThrowableUtils;

public abstract class AccountApiTask<A extends BaseAccountActivity, T> extends ActivityTask<A, T> {
    private String loadingMessage;

    public AccountApiTask(A activity, String loadingMessage) {
        super(activity);
        this.loadingMessage = loadingMessage;
    }

    @Override
    public void onFinish() {
        // The same emptiness test as in onStart, so loading is dismissed only when it was shown.
        if (!StringUtils.isEmpty(loadingMessage)) {
            getActivity().dismissLoading();
        }
    }

    @Override
    public void onStart() {
        if (!StringUtils.isEmpty(loadingMessage)) {
            // For example, a loadingMessage of "登录" displays "正在登录...".
            getActivity().showLoading("正在" + loadingMessage + "...");
        }
    }

    @Override
    public void onError(Exception e) {
        BaseAccountActivity activity = getActivity();
        String message = ThrowableUtils.getRootMessage(e);
        // Falls back to the generic network-failure text when the exception chain has no root
        // message.
        Toast.makeText(activity, StringUtils.isEmpty(message) ? "网络连接失败" : message, Toast.LENGTH_SHORT).show();
    }
}
