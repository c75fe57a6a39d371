/*
 * Withdraws money to the bank account on record. onCreate reads the owner name, bank name and
 * account number from the stored login info. If any of them is missing, it shows a toast and "暂无"
 * and stops there. Otherwise it shows the masked account, limits the amount to two decimals, wires
 * the commit button and starts a balance request. The two WeakTask classes run the withdraw and
 * balance calls through AsyncExecutor and then call back into the activity they were given:
 * showBalance fills the balance line, and openSuccessPage hands the amount and the owner name to
 * GetCashSuccessActivity before closing this page.
 */
package cn.solnetro.branch.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.bean.MineCenterBean;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 提现
 */
public class GetCashActivity extends CommonBaseActivity {

    /**输入提现金额*/
    private EditText amountInput;
    /**显示帐户名*/
    private TextView accountNameView;
    /**余额*/
    private TextView balanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_cash);

        amountInput = (EditText) findView(R.id.et_cash);
        accountNameView = (TextView) findView(R.id.tv_account_name);
        TextView accountView = (TextView) findView(R.id.tv_account);

        String bankName;
        String account;
        String userName;

        // All three values come from the contract when one exists, even a null field. The broker
        // is used only when there is no contract, so the two sources are never mixed field by
        // field.
        JavaLoginInfo info = JavaLoginInfo.get();
        if (info != null) {
            JavaLoginInfo.ContractBean contractBean = info.getContract();
            JavaLoginInfo.BrokerBean brokerBean = info.getBroker();
            userName = contractBean != null ? contractBean.getOwnerName()
                    : brokerBean != null ? brokerBean.getOwnerName()
                    : null;
            bankName = contractBean != null ? contractBean.getBankName()
                    : brokerBean != null ? brokerBean.getBankName()
                    : null;
            account = contractBean != null ? contractBean.getAccountNumber()
                    : brokerBean != null ? brokerBean.getAccountNumber()
                    : null;
        } else {
            userName = null;
            bankName = null;
            account = null;
        }

        // In this branch no listeners are set and no balance is fetched, and balanceView stays
        // unassigned. The commit button does nothing, and showBalance and openSuccessPage can't be
        // reached.
        if (userName == null || bankName == null || account == null) {
            DialogUtils.showToast("您的账户信息不全，无法提现！");
            accountNameView.setText("暂无");
            accountView.setText("暂无");
        } else {
            accountNameView.setText(userName);
            // Only the last five characters of a long account are shown: bank "XX" with account
            // "123456789" gives "XX(56789)". An account shorter than five characters is shown
            // whole.
            if (account.length() < 5) {
                accountView.setText(bankName + "(" + account + ")");
            } else {
                accountView.setText(bankName + "(" + account.substring(account.length() - 5) + ")");
            }

            // balanceView is looked up only here, so showBalance relies on this branch having run.
            balanceView = (TextView) findView(R.id.tv_balance);
            amountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    if (StringUtils.isNotEmpty(text) && text.contains(".")) {
                        int index = text.indexOf(".");
                        // Counts how many digits go past the second decimal. For "12.345", index
                        // is 2 and length is 6−2−3=1, so the text becomes "12.34". setText runs
                        // this watcher again, and then length is 0, so nothing more changes. For
                        // "12.3", length is −1 and the text stays as it is.
                        int length = text.length() - index - 3;
                        if (length > 0) {
                            amountInput.setText(text.subSequence(0, text.length() - length));
                            // Replacing the text would otherwise move the cursor, so it is put
                            // back at the end.
                            amountInput.setSelection(amountInput.getText().toString().length());
                        }
                    }
                }
            });

            ((TextView)findView(R.id.tv_commit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.track(GetCashActivity.this, "ClickPutForward", "点击提现", 1);
                    String amount = amountInput.getText().toString();
                    // Blank text, including text of only spaces, is refused before any request is
                    // sent.
                    if (isBlank(amount)) {
                        DialogUtils.showToast("您还没有输入转账金额");
                    } else {
                        // A new task is started on every tap, carrying the amount as it read at
                        // that moment.
                        AsyncExecutor.execute(new WithdrawCallback(GetCashActivity.this, amount));
                    }
                }
            });

            // Runs only once the account data is complete. Its result fills the balance line, and
            // a failure shows a toast.
            AsyncExecutor.execute(new BalanceCallback(this));
        }
    }


    /**打开成功页面*/
    private void openSuccessPage() {
        Intent intent = new Intent(getApplicationContext(), GetCashSuccessActivity.class);
        // The amount is read again from the input field, so it matches the value the watcher
        // trimmed.
        intent.putExtra("amount", amountInput.getText().toString());
        // The success page gets the owner name shown on this page, not the account number.
        intent.putExtra("account", accountNameView.getText().toString());
        startActivity(intent);//打开结果页面
        finish();//打开成功页面后结束此Activity
    }

    /**显示余额*/
    private void showBalance(String balance) {
        // A null or empty balance shows the placeholder "-.--" rather than an empty amount.
        if (StringUtils.isNotEmpty(balance)) {
            balanceView.setText(new StringBuilder().append("花生账户余额 ￥").append(balance));
        } else {
            balanceView.setText("花生账户余额 ￥ -.--");
        }
    }

    /**提现*/
    private static final class WithdrawCallback extends WeakTask {

        private final String amount;

        /**
         * The activity given to super is the one that getTarget() later returns for the UI
         * callbacks.
         */
        WithdrawCallback(GetCashActivity activity, String amount) {
            super(activity);
            this.amount = amount;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestWithdraw();
        }

        @Override
        public void onSuccess(Object data) {
            // call() returns the Boolean from createTransferRecord, so the cast here matches it.
            onWithdrawResult((Boolean) data);
        }

        public Boolean requestWithdraw() throws ApiException, HttpException, InternalException {
            return new PayApi().createTransferRecord(amount); //提现
        }

        public void onWithdrawResult(Boolean result) {
            // Only TRUE shows the toast and opens the success page. false or null leaves the page
            // as it is, with no message.
            if (result != null && result) {
                ((GetCashActivity) getTarget()).showToast("提现成功，将在1-3个工作日返回您的银行账户！");
                ((GetCashActivity) getTarget()).openSuccessPage();
            }
        }

        @Override
        public void onError(Exception e) {
            // The exception's message is also put into the toast, so the user sees the reason the
            // call failed.
            LogUtils.stackTraceToString(e);
            ((GetCashActivity) getTarget()).showToast("提现失败！（" + e.getMessage() + "）");
        }
    }

    /**获取余额*/
    private static final class BalanceCallback extends WeakTask {

        BalanceCallback(GetCashActivity activity) {
            super(activity);
        }

        @Override
        public Object call() throws InternalException {
            return fetchBalance();
        }

        @Override
        public void onSuccess(Object data) {
            onBalanceLoaded((MineCenterBean) data);
        }

        public MineCenterBean fetchBalance() throws InternalException {
            return new PayApi().getBalance();
        }

        /**
         * Takes just the balance field from the bean. showBalance then chooses between the amount
         * and the placeholder.
         */
        public void onBalanceLoaded(MineCenterBean result) {
            ((GetCashActivity) getTarget()).showBalance(result.getBalance());
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            ((GetCashActivity) getTarget()).showToast("获取账户余额失败！（" + e.getMessage() + "）");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("提现页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("提现页面");
    }
}
