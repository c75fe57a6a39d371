/*
 * Base for ValidationActivity presenters: subclasses implement onClick to send a code and onBind
 * to submit it. They may override parseIntent and onActivityResult, whose defaults accept any
 * Intent and ignore results.
 */
package cn.callalin.android.account.activity.validation;

import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.core.api.exception.WeakRefLostException;

import java.lang.ref.WeakReference;

public abstract class ValidationPresenter {

    /**
     * A weak reference does not keep a closed activity from being collected while a task still
     * holds the presenter.
     */
    private WeakReference<ValidationActivity> activityRef;

    public ValidationPresenter(ValidationActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    // 页面已被回收或正在关闭时抛出异常
    protected ValidationActivity getActivity() {
        ValidationActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing())
            throw new WeakRefLostException();
        return activity;
    }

    public boolean parseIntent(Intent intent) { return true; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    protected void updateLoginState() {
        // Only promotes to CheckType.TRUE; any other type leaves AccountHelper untouched, and
        // getActivity throws when the activity is gone.
        if (getActivity().getCheckResponse().getCheckType() == CheckType.TRUE) {
            AccountHelper.setCheckType(CheckType.TRUE);
        }
    }

    public abstract void onClick(View v);
    public abstract void onBind(String accountName, String smsCode);

}
