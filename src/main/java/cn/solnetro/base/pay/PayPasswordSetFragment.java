/*
 * Collects a new six-digit pay password twice on a digital keyboard and submits it. Key events go
 * through handleKey, which edits either firstPassword or secondPassword depending on isFirstInput.
 * Filling six digits in the first stage switches to the confirm stage, and filling six in the
 * second compares the two entries. A match runs SetPasswordTask with the token from the arguments
 * while a loading dialog shows; a mismatch clears both entries and starts over.
 */
package cn.solnetro.base.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.common.view.DigitalKeyBoardView;
import cn.solnetro.base.common.view.PasswordView;
import cn.solnetro.base.pay.api.PayPasswordApi;

import com.sawa.module.R;

public class PayPasswordSetFragment extends BaseFragment implements View.OnClickListener {
    private TextView tipView;
    private LoadingDialog progressDialog;
    private PasswordView passwordView;
    private String firstPassword = "";
    private String secondPassword = "";
    /**
     * True while the first entry is being typed; it is set in initViews and afterwards changed
     * only by showStage.
     */
    private boolean isFirstInput;
    private String token;
    private View finishLayout;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        readToken();
        tipView = (TextView) view.findViewById(R.id.tv_des);
        finishLayout = view.findViewById(R.id.ll_finish);
        passwordView = (PasswordView) view.findViewById(R.id.view_password);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        ((DigitalKeyBoardView) view.findViewById(R.id.ll_keyboard)).setOnKeyDownListener(new DigitalKeyBoardView.OnKeyDownListener() {
            @Override
            public void onKeyDown(int val) {
                handleKey(val);
            }
        });
        progressDialog = new LoadingDialog(getContext());
        isFirstInput = true;
    }

    private void readToken() {
        if (getArguments() != null) {
            token = getArguments().getString("token");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dh__fragment_pay_password_set;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_finish) {
            getActivity().finish();
        }
    }

    private void handleKey(int key) {
        // The keyboard reports -1 for delete; every other value is treated as a digit.
        if (key == -1) {
            deleteDigit();
        } else {
            inputDigit(key);
        }
    }

    private void deleteDigit() {
        // Deleting from an empty entry leaves it empty but still redraws the dots.
        if (isFirstInput) {
            if (firstPassword.length() > 0) {
                firstPassword = firstPassword.substring(0, firstPassword.length() - 1);
            }
            showPassword(firstPassword);
        } else {
            if (secondPassword.length() > 0) {
                secondPassword = secondPassword.substring(0, secondPassword.length() - 1);
            }
            showPassword(secondPassword);
        }
    }

    private void inputDigit(int digit) {
        if (isFirstInput) {
            firstPassword = appendDigit(firstPassword, digit);
            // The stage switch is posted 100 ms later, after appendDigit has already drawn the
            // sixth dot.
            if (firstPassword.length() == 6) {
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showStage(1);
                    }
                }, 100);
            }
        } else {
            secondPassword = appendDigit(secondPassword, digit);
            if (secondPassword.length() == 6) {
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAndSubmit();
                    }
                }, 100);
            }
        }
    }

    private String appendDigit(String input, int digit) {
        // Digits beyond six are dropped and the string is returned unchanged, so the caller's
        // length check still sees 6.
        if (input.length() < 6) {
            input += String.valueOf(digit);
            showPassword(input);
        }
        return input;
    }

    private void showPassword(String input) {
        passwordView.updateDots(input);
    }

    private void showStage(int stage) {
        // Only stage 0 counts as first input; any other value means the confirm stage. Both stages
        // start with an empty confirmation.
        isFirstInput = stage == 0;
        secondPassword = "";
        if (stage == 0) {
            tipView.setText("请设置花生支付密码，以做支付验证");
            showPassword(firstPassword);
        } else {
            tipView.setText("请再输入一遍您刚才设置的密码");
            showPassword(secondPassword);
        }
    }

    private void checkAndSubmit() {
        // For example, 123456 followed by 123456 submits, while 123456 followed by 123465 shows a
        // mismatch toast, clears both entries and returns to stage 0.
        if (firstPassword.equals(secondPassword)) {
            AsyncExecutor.execute(new SetPasswordTask(this, firstPassword, token));
            // The dialog is shown here and dismissed in SetPasswordTask.onFinish.
            progressDialog.setMessage("密码正在更新");
            progressDialog.show();
        } else {
            DialogUtils.showToast("两次密码不一致,请重新输入");
            firstPassword = "";
            secondPassword = "";
            showStage(0);
        }
    }

    private static final class SetPasswordTask extends WeakTask {
        private String password;
        private String token;

        SetPasswordTask(PayPasswordSetFragment target, String pwd, String token) {
            super(target);
            password = pwd;
            this.token = token;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return updatePassword();
        }

        /**
         * Returns the Boolean from setPayPassword, which is called with the token from the
         * verification step.
         */
        public Boolean updatePassword() throws ApiException, HttpException, InternalException {
            return new PayPasswordApi().setPayPassword(password, token);
        }

        @Override
        public void onSuccess(Object code) {
            onPasswordSet((Boolean) code);
        }

        /**
         * The finish layout appears only when the returned Boolean is true.
         */
        public void onPasswordSet(Boolean setSuccess) {
            // Boolean.TRUE.equals treats a null result as failure instead of throwing on unboxing.
            if (Boolean.TRUE.equals(setSuccess)) {
                ((PayPasswordSetFragment) getTarget()).finishLayout.setVisibility(View.VISIBLE);
            } else {
                DialogUtils.showToast("密码更新失败，请稍后重试");
            }
        }

        @Override
        public void onError(Exception e) {
            String tip = e.getMessage();
            // An empty exception message falls back to the generic failure text.
            if (StringUtils.isEmpty(tip)) {
                tip = "密码更新失败，请稍后重试";
            }
            DialogUtils.showToast("密码更新失败: " + tip);
        }

        /**
         * Dismisses the dialog shown by checkAndSubmit, reaching it through the fragment held by
         * the task.
         */
        @Override
        public void onFinish() {
            ((PayPasswordSetFragment) getTarget()).progressDialog.dismiss();
        }
    }
}
