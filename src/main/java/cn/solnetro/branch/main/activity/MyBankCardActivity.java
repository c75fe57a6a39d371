/*
 * Shows the user's bank card either as a bound-card panel with a masked number or as an unbound
 * panel, and lets the user bind or change the card through an edit dialog. LoadBankCardTask
 * fetches the broker info in onCreate and again whenever the "action_update_bank_card_info"
 * broadcast arrives, then picks the panel. The dialog's UpdateBankCardTask sends the new details
 * and, on a true result, fires that same broadcast, so this screen reloads. initViews must run
 * after the layout is added to the framework container and before any task result arrives.
 */
package cn.solnetro.branch.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.MaskUtils;
import cn.solnetro.base.activity.BaseDialogFragment;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.BrokerApi;
import cn.solnetro.branch.login.bean.JavaLoginInfo;

import com.umeng.analytics.MobclickAgent;

/**
 * 描述: 我的银行卡.
 */
public class MyBankCardActivity extends BaseTitleActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy. Each broadcast it receives starts a
     * fresh LoadBankCardTask, so a successful edit in the dialog refreshes the panels.
     */
    private BroadcastReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleShadow().setVisibility(View.GONE);

        // The base title activity supplies this container, and the layout is added into it instead
        // of being set as the content view. The findViewById calls in initViews depend on this
        // addView having run.
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View contentView = View.inflate(this, R.layout.activity_my_bank_card, null);
        fragmentContainer.addView(contentView);

        initViews();

        // The initial load, whose result decides which of the two panels is visible.
        AsyncExecutor.execute(new LoadBankCardTask(this));

        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AsyncExecutor.execute(new LoadBankCardTask(MyBankCardActivity.this));
            }
        };
        // This action string must match the one UpdateBankCardTask sends after a successful
        // update.
        BroadcastHelper.getManager().registerReceiver(updateReceiver, "action_update_bank_card_info");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销银行卡更新广播
        BroadcastHelper.getManager().unregister(updateReceiver);
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    private FrameLayout boundCardLayout;
    private FrameLayout noBankCardLayout;

    private TextView bindButton;
    private TextView modifyButton;
    private TextView cardIdText;

    /**
     * Looks up both panels and their controls. showBoundCard and showUnboundView dereference these
     * fields, so this must run before any load result is delivered.
     */
    private void initViews() {
        bindButton = (TextView) findViewById(R.id.tv_bind);
        noBankCardLayout = (FrameLayout) findViewById(R.id.fl_has_not);

        cardIdText = (TextView) findViewById(R.id.tv_card_id);
        modifyButton = (TextView) findViewById(R.id.tv_modify);
        boundCardLayout = (FrameLayout) findViewById(R.id.fl_has);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("");
    }

    /**
     * Dialog for entering the account number, bank name and owner name. It opens with no arguments
     * for a first bind, or prefilled from a bundle when modifying an existing card.
     */
    public static class BankCardEditDialog extends BaseDialogFragment {

        private EditText accountNumberEdit;
        private EditText bankNameEdit;
        private EditText ownerNameEdit;

        private TextView confirmButton;
        private TextView cancelButton;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_update_bank_card_info, container, false);
            // bindViews prefills the owner name from the logged-in broker's name. When arguments
            // are present, the "ownerName" value below overwrites that prefill.
            bindViews(view);

            Bundle bundle = getArguments();
            // Only the modify path passes a bundle. A missing key yields null, which the EditText
            // shows as empty text.
            if (bundle != null) {
                final String accountNumber = bundle.getString("accountNumber");
                accountNumberEdit.setText(accountNumber);
                // Puts the cursor after the prefilled text. For example, a 16-digit number places
                // it at index 16.
                accountNumberEdit.setSelection(accountNumberEdit.getText().toString().length());
                final String bankName = bundle.getString("bankName");
                bankNameEdit.setText(bankName);
                bankNameEdit.setSelection(bankNameEdit.getText().toString().length());
                final String ownerName = bundle.getString("ownerName");
                ownerNameEdit.setText(ownerName);
                ownerNameEdit.setSelection(ownerNameEdit.getText().toString().length());
            }

            //点击"确定"
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String accountNumber = accountNumberEdit.getText().toString();
                    String bankName = bankNameEdit.getText().toString();
                    String ownerName = ownerNameEdit.getText().toString();
                    // All three fields must pass MaskUtils.isNotEmpty. Otherwise the click does
                    // nothing and the dialog stays open.
                    if (MaskUtils.isNotEmpty(accountNumber)
                            && MaskUtils.isNotEmpty(bankName)
                            && MaskUtils.isNotEmpty(ownerName)) {
                        AsyncExecutor.execute(new UpdateBankCardTask(BankCardEditDialog.this, ownerName, bankName, accountNumber));
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return view;
        }

        public void bindViews(View view) {
            accountNumberEdit = (EditText) view.findViewById(R.id.et_account_number);
            bankNameEdit = (EditText) view.findViewById(R.id.et_bank_name);
            ownerNameEdit = (EditText) view.findViewById(R.id.et_owner_name);
            confirmButton = (TextView) view.findViewById(R.id.tv_ok);
            cancelButton = (TextView) view.findViewById(R.id.tv_cancel);

            JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
            String brokerName = javaLoginInfo.getBroker().getName();
            ownerNameEdit.setText(TextUtils.isEmpty(brokerName) ? "" : brokerName);
        }

        /**
         * Runs the account update off the UI thread and reports back to the dialog through
         * getTarget(). It keeps the entered values so they can also be written into the cached
         * login info.
         */
        private static class UpdateBankCardTask extends WeakTask<BankCardEditDialog, Boolean> {

            private String ownerName;
            private String bankName;
            private String accountNumber;

            UpdateBankCardTask(BankCardEditDialog dialog, String ownerName, String bankName, String accountNumber) {
                super(dialog);
                this.ownerName = ownerName;
                this.bankName = bankName;
                this.accountNumber = accountNumber;
            }

            @Override
            public Boolean call() throws ApiException, HttpException, InternalException {
                // The constructor takes owner, bank, account, while the API call takes account,
                // bank, owner; the fields are reordered here.
                return new BrokerApi().updateAccount(accountNumber, bankName, ownerName);
            }

            @Override
            public void onSuccess(Boolean result) {
                // A null or false result takes no action, so the dialog stays open and no message
                // is shown.
                if (result != null && result) {
                    //发送银行卡更新广播
                    BroadcastHelper.getManager().sendAction("action_update_bank_card_info");
                    getTarget().dismiss();

                    //更新LoginInfo
                    JavaLoginInfo loginInfo = JavaLoginInfo.get();
                    if (loginInfo != null) {
                        JavaLoginInfo.BrokerBean brokerBean = loginInfo.getBroker();
                        brokerBean.setAccountNumber(accountNumber);
                        brokerBean.setBankName(bankName);
                        brokerBean.setOwnerName(ownerName);
                        JavaLoginInfo.set(loginInfo);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtils.stackTraceToString(e);
                // The error is logged and a toast is shown; the dialog stays open so the user can
                // retry.
                DialogUtils.showToast("");
            }
        }
    }

    /**
     * The bind button opens the dialog without arguments, so its fields start empty except for the
     * owner name that bindViews prefills.
     */
    private void showUnboundView() {
        noBankCardLayout.setVisibility(View.VISIBLE);
        boundCardLayout.setVisibility(View.GONE);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is used only to instantiate the fragment class; the
                // dialog is shown through this activity's fragment manager.
                DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(MyBankCardActivity.this.getApplicationContext(), BankCardEditDialog.class.getName());
                dialogFragment.show(getSupportFragmentManager(), "DialogFragment");
            }
        });
    }

    /**
     * The three values are final so the modify listener captures them at load time. A later reload
     * rebinds the listener with the newer values.
     */
    private void showBoundCard(final String accountNumber, final String bankName, final String ownerName) {
        noBankCardLayout.setVisibility(View.GONE);
        boundCardLayout.setVisibility(View.VISIBLE);

        //设置卡号
        cardIdText.setText(MaskUtils.maskText(accountNumber, 4) + "(" + bankName + ")");

        //绑定修改点击事件
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("accountNumber", accountNumber);
                bundle.putString("bankName", bankName);
                bundle.putString("ownerName", ownerName);
                DialogFragment dialogFragment = (DialogFragment) DialogFragment.instantiate(
                        MyBankCardActivity.this.getApplicationContext(), BankCardEditDialog.class.getName(), bundle);
                dialogFragment.show(getSupportFragmentManager(), "DialogFragment");
            }
        });
    }

    /**
     * Fetches broker info in the background and, on success, routes the result to one of the two
     * panels of the activity returned by getTarget().
     */
    private static class LoadBankCardTask extends WeakTask<MyBankCardActivity, JavaLoginInfo.BrokerBean> {

        LoadBankCardTask(MyBankCardActivity activity) {
            super(activity);
        }

        @Override
        public JavaLoginInfo.BrokerBean call() throws InternalException {
            return new BrokerApi().getBrokerInfo();
        }

        @Override
        public void onSuccess(JavaLoginInfo.BrokerBean brokerBean) {
            showBankCardInfo(brokerBean);
        }

        /**
         * The bound panel appears only when the bean exists and all three fields are non-empty.
         * For example, a bean with a number and bank but an empty owner name falls through to the
         * unbound view, as does a null bean.
         */
        public void showBankCardInfo(JavaLoginInfo.BrokerBean brokerBean) {
            if (brokerBean != null) {
                String accountNumber = brokerBean.getAccountNumber();
                String bankName = brokerBean.getBankName();
                String ownerName = brokerBean.getOwnerName();
                if (MaskUtils.isNotEmpty(accountNumber)
                        && MaskUtils.isNotEmpty(bankName)
                        && MaskUtils.isNotEmpty(ownerName)) {
                    getTarget().showBoundCard(accountNumber, bankName, ownerName);
                    return;
                }
            }
            getTarget().showUnboundView();
        }

        @Override
        public void onError(Exception e) {
            // A failed load only logs and shows a toast; neither panel method is called.
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("");
        }
    }
}
