/*
 * Builds the personal-center screen. initViews binds the views, fills a vertical RecyclerView menu
 * from the parallel menuTitles and menuIcons arrays, shows the broker name and starts one balance
 * fetch. onResume starts a broker fetch that loads the head image. Each network call runs in a
 * static WeakTask subclass passed to AsyncExecutor; the task is built with this fragment and calls
 * back into its private methods through getTarget(). The withdraw, recharge and settle rows only
 * become clickable once showBalance runs. Logout shows a loading indicator, calls the broker
 * availability API, then clears stored login, token and push state and restarts the app.
 */
package cn.solnetro.branch.main.home;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.base.about.AboutActivity;
import cn.solnetro.base.about.AboutInfo;
import cn.solnetro.base.common.bean.PushInfo;
import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.ops.ActivityOperator;
import cn.solnetro.base.common.push.PushHelper;
import cn.solnetro.base.feedback.FeedbackListActivity;
import cn.solnetro.base.pay.PayPasswordActivity;
import cn.solnetro.base.pay.PayPasswordSetActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.bean.MineCenterBean;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.login.api.BrokerApi;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.BrokerInfo;
import cn.solnetro.branch.main.activity.CarMasterActivity;
import cn.solnetro.branch.main.activity.EnquiryActivity;
import cn.solnetro.branch.main.activity.MyBankCardActivity;
import cn.solnetro.branch.main.activity.MyInviteCodeActivity;
import cn.solnetro.branch.main.activity.MyWalletActivity;
import cn.solnetro.branch.main.activity.NewMainActivity;
import cn.solnetro.branch.main.activity.OrderListActivity;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.activity.GetCashActivity;
import cn.solnetro.branch.pay.activity.PayToAccountActivity;
import cn.solnetro.branch.pay.activity.RechargeActivity;
import cn.solnetro.branch.rush.activity.TestOrderListActivity;

import com.sawa.module.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心页
 */
public class MineCenterFragment extends BaseFragment implements View.OnClickListener {
   
    /**
     * These three views are written only by showBalance, so they keep whatever the layout gives
     * them until BalanceTask succeeds.
     */
    private TextView balanceView;
    private TextView bankCardNumView;
    private TextView loadTimeView;
    /**
     * The withdraw, recharge and settle rows get their click listeners only inside showBalance, so
     * they do nothing before the balance loads or after a failed load.
     */
    private LinearLayout withdrawLayout;
    private LinearLayout rechargeLayout;
    private LinearLayout settleLayout;
    private LinearLayout myBankCardLayout;
    /**
     * Created in initViews and shown around the pay-password check; PayPasswordCheckTask dismisses
     * it by reaching into this field through its target fragment.
     */
    private LoadingDialog loadingDialog;
    private CallalinCircleImageView headImageView;
    /**
     * menuTitles and menuIcons are parallel arrays of nine entries: index i gives row i's title
     * and icon, and MenuAdapter's switch uses the same index. Reordering one means reordering the
     * other and the switch cases too.
     */
    private String menuTitles[] = {"我的诊断", "我的询价", "我的订单", "我的邀请码", "支付密码", "功能说明", "意见反馈", "关于我们", "用户协议"};
    /**
     * getItemCount uses menuTitles.length, so this array must be at least as long as the titles,
     * or binding throws ArrayIndexOutOfBoundsException.
     */
    private int menuIcons[] = {R.mipmap.mine_zhenduan, R.mipmap.mine_xunjia, R.mipmap.mine_dingdan, R.mipmap.dh__ic_geren_yaoqing, R.mipmap.dh__ic_geren_mima, R.mipmap.dh_ic_geren_gongneng, R.mipmap.dh__ic_geren_yijian, R.mipmap.dh__ic_geren_guanyu, R.mipmap.dh__ic_geren_xieyi};
    /**
     * Lets the doubly nested dialog listener in showBalance reach this fragment's activity through
     * a plain field.
     */
    private BaseFragment self = this;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        final View contentView = getContentView();
        TextView branchNameView = (TextView) contentView.findViewById(R.id.tv_branchName);
        TextView backView = (TextView) contentView.findViewById(R.id.iv_mine_center_back); //返回

        TextView outView = (TextView) contentView.findViewById(R.id.tv_mine_center_out); //退出登录
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_mine_center);

        backView.setOnClickListener(this);
        outView.setOnClickListener(this);
        contentView.findViewById(R.id.ll_balance).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the menu arrays, which are already initialised as fields by the time
        // initViews runs.
        recyclerView.setAdapter(new MenuAdapter());
        // Neither the login info nor the broker is null-checked here, so the screen expects a
        // stored login. When the broker name is empty, the branch name view keeps its layout text.
        JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
        JavaLoginInfo.BrokerBean brokerBean = javaLoginInfo.getBroker();
        if(!StringUtils.isEmpty(brokerBean.getName())){
            branchNameView.setText(brokerBean.getName());
        }
        // Must exist before any menu click can reach checkPayPassword, which calls setMessage and
        // show on it.
        loadingDialog = new LoadingDialog(getActivity());
        headImageView = (CallalinCircleImageView) contentView.findViewById(R.id.iv_user_photo);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(getActivity(), "ClickHeadPortrait", "点击个人中心头像", 1);
                Intent intent = new Intent(getActivity(), CarMasterActivity.class);
                JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
                // Only brokers whose isGrabOrder() is true open the page; for others the click is
                // tracked and nothing else happens. For example, broker id 42 gives the url
                // billboardUserUrl + "?myId=42&brokerId=42".
                if (javaLoginInfo.getBroker().isGrabOrder()) {
                    intent.putExtra("url", cn.solnetro.base.config.AppConfig.billboardUserUrl + "?myId=" + javaLoginInfo.getBroker().getId() + "&brokerId=" + javaLoginInfo.getBroker().getId());
                    startActivity(intent);
                }
            }
        });
        balanceView = (TextView) contentView.findViewById(R.id.tv_balance);
        bankCardNumView = (TextView) contentView.findViewById(R.id.tv_bank_card_num);
        loadTimeView = (TextView) contentView.findViewById(R.id.tv_load_time);
        bankCardNumView = (TextView) contentView.findViewById(R.id.tv_bank_card_num);
        settleLayout = (LinearLayout) contentView.findViewById(R.id.ll_jiezhang);
        withdrawLayout = (LinearLayout) contentView.findViewById(R.id.ll_tixian);
        rechargeLayout = (LinearLayout) contentView.findViewById(R.id.ll_chongzhi);
        myBankCardLayout = (LinearLayout) contentView.findViewById(R.id.ll_my_bank_card);
        myBankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MyBankCardActivity.class);
            }
        });
        // The balance is fetched once per view creation, whereas BrokerTask runs again on every
        // onResume.
        AsyncExecutor.execute(new BalanceTask(this));
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_mine_center;
    }

    /**
     * Loads the account summary. Its result comes back into showBalance, and a failure is reported
     * as a toast.
     */
    private static final class BalanceTask extends WeakTask {

        public BalanceTask(MineCenterFragment fragment) {
            super(fragment);
        }

        @Override
        public Object call() throws InternalException {
            return fetchBalance();
        }

        public MineCenterBean fetchBalance() throws InternalException {
            return new PayApi().getBalance();
        }

        @Override
        public void onSuccess(Object data) {
            // The cast relies on call() returning the MineCenterBean from PayApi.getBalance().
            onBalanceLoaded((MineCenterBean) data);
        }

        public void onBalanceLoaded(MineCenterBean mineCenterBean) {
            ((MineCenterFragment) getTarget()).showBalance(mineCenterBean);
        }

        @Override
        public void onError(Exception e) {
            // The toast embeds the exception message: a message of "timeout" shows
            // 获取账户余额失败！（timeout）.
            LogUtils.stackTraceToString(e);
            ((MineCenterFragment) getTarget()).showToast("获取账户余额失败！（" + e.getMessage() + "）");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three views registered in initViews; any other view reaching this
        // listener is ignored.
        int id = v.getId();
        if (id == R.id.iv_mine_center_back) { //返回
            getActivity().finish();
        } else if (id == R.id.tv_mine_center_out) { //退出登录
            EventTracker.onEvent(getActivity(), "ClickSignOut", "点击退出登录", 1);
            // Signs the analytics profile off before the asynchronous logout starts, so this
            // happens even if the network call later fails.
            MobclickAgent.onProfileSignOff();
            logout();
        } else if (id == R.id.ll_balance) {
            EventTracker.onEvent(getActivity(), "ClickAccountBalance", "点击账户余额", 1);
            openActivity(MyWalletActivity.class);//账户余额
        }
    }

    private void logout() {
        // The loading indicator shown here is hidden again in LogoutTask.onFinish.
        showLoading();
        AsyncExecutor.execute(new LogoutTask(this));
    }

    /**
     * A non-static inner class, so its bindings can read the fragment's arrays and start
     * activities through the fragment.
     */
    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        /**
         * The inflater is taken from the activity when the adapter is constructed, which happens
         * inside initViews.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(inflater.inflate(R.layout.view_mine_center, parent, false));
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, final int position) {
            // The row index selects both the title and the icon, and the click switch below uses
            // the same index.
            holder.titleView.setText(menuTitles[position]);
            holder.iconView.setImageResource(menuIcons[position]);
            // Every bind installs a fresh listener that captures this position, so a recycled
            // holder always acts for its current row.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cases 0 to 8 match the nine menuTitles entries. An index with no case does
                    // nothing.
                    switch (position) {
                        case 0: //我的诊断
                            JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
                            // Non-grab-order brokers get a toast instead of the diagnosis list,
                            // but the click is tracked in both cases.
                            if (javaLoginInfo.getBroker().isGrabOrder()) {
                                Intent intent = new Intent(getActivity(), TestOrderListActivity.class);
                                startActivity(intent);
                            } else {
                                DialogUtils.postToast(getActivity(), "非车大师暂不支持查看");
                            }
                            EventTracker.onEvent(getActivity(), "ClickDiagnosis", "点击我的诊断", 1);
                            break;
                        case 1: //我的询价
                            Intent enquiryIntent = new Intent(getActivity(), EnquiryActivity.class);
                            startActivity(enquiryIntent);
                            EventTracker.onEvent(getActivity(), "ClickInquiry", "点击我的询价", 1);
                            break;
                        case 2: //我的订单
                            Intent orderIntent = new Intent(getActivity(), OrderListActivity.class);
                            startActivity(orderIntent);
                            EventTracker.onEvent(getActivity(), "ClickOrder", "点击我的订单", 1);
                            break;
                        case 3: //我的邀请码
                            Intent inviteIntent = new Intent(getActivity(), MyInviteCodeActivity.class);
                            startActivity(inviteIntent);
                            EventTracker.onEvent(getActivity(), "ClickInvitationCode", "点击我的邀请码", 1);
                            break;
                        case 4: //支付密码
                            EventTracker.onEvent(getActivity(), "ClickPassword", "点击支付密码", 1);
                            // No page opens directly here: checkPayPassword asks the server first,
                            // and openPayPassword then picks the page.
                            checkPayPassword();
                            break;
                        case 5: //功能说明
                            EventTracker.onEvent(getActivity(), "ClickFunctionalDescription", "点击功能说明", 1);
                            Intent intent = new Intent(getActivity(), CarMasterActivity.class);
                            // The web page address comes from a string resource, so it can change
                            // without touching this code.
                            intent.putExtra("url", getString(R.string.explain));
                            startActivity(intent);
                            break;
                        case 6: //意见反馈
                            EventTracker.onEvent(getActivity(), "ClickFeedback", "点击意见反馈", 1);
                            FeedbackListActivity.start(getActivity());
                            break;
                        case 7: //关于我们
                            EventTracker.onEvent(getActivity(), "ClickAboutUs", "点击关于我们", 1);
                            showAboutPage();
                            break;
                        case 8: //用户协议
                            // This row is tracked through ClickTracker rather than EventTracker,
                            // unlike the other rows.
                            ClickTracker.trackUserAgreement();
                            Intent aboutIntent = new Intent(getActivity(), CarMasterActivity.class);
                            aboutIntent.putExtra("url", getString(R.string.user_protocol));
                            startActivity(aboutIntent);
                            break;
                    }
                }
            });
            // Rows 0, 3 and 5 show the badge view; a recycled row of another position hides it.
            if (position == 0 || position == 3 || position == 5)
                holder.badgeView.setVisibility(View.VISIBLE);
            else
                holder.badgeView.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // The row count follows the titles array: nine rows.
            return menuTitles.length;
        }

        /**
         * Caches the four child views of a row so that binding does not repeat findViewById.
         */
        class MenuViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            ImageView iconView;
            TextView titleView;
            TextView badgeView;

            MenuViewHolder(View view) {
                super(view);
                itemLayout = (RelativeLayout) view.findViewById(R.id.ll_main_home_menu);
                titleView = (TextView) view.findViewById(R.id.tv_main_home_title);
                iconView = (ImageView) view.findViewById(R.id.iv_main_home_icon);
                badgeView = (TextView) view.findViewById(R.id.tv_sp);
            }
        }
    }

    /**
     * Runs the broker availability call during logout. Whether it succeeds or fails, the local
     * logout runs afterwards.
     */
    private static class LogoutTask extends WeakTask {

        LogoutTask(MineCenterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Object data) {
            // The cast assumes call() returned the Boolean from BrokerApi.isAvailable().
            onLogoutResult((Boolean) data);
        }

        @Override
        public Object call() {
            return fetchAvailable();
        }

        public Boolean fetchAvailable() {
            return new BrokerApi().isAvailable();
        }

        // The result is not needed; local logout happens in onFinish either way
        public void onLogoutResult(Boolean result) {
        }

        @Override
        public void onError(Exception e) {
            // A failed availability call does not stop the logout; the exception goes to LogUtils
            // only.
            LogUtils.stackTraceToString(e);
        }

        /**
         * Hides the loading indicator before logoutAndRestart finishes the activity.
         */
        @Override
        public void onFinish() {
            ((MineCenterFragment) getTarget()).hideLoading();
            ((MineCenterFragment) getTarget()).logoutAndRestart();
        }
    }

    /**
     * The message must be set before show so that the dialog displays it from the start.
     */
    private void checkPayPassword() {
        loadingDialog.setMessage("努力加载中...");
        loadingDialog.show();
        AsyncExecutor.execute(new PayPasswordCheckTask(this));
    }

    /**
     * Asks the server whether a pay password exists. The answer chooses between the change page
     * and the set page, and onFinish closes the loading dialog in either outcome.
     */
    private static class PayPasswordCheckTask extends WeakTask {

        PayPasswordCheckTask(MineCenterFragment fragment) {
            super(fragment);
        }

        @Override
        public Object call() throws InternalException {
            return fetchPayPasswordCheck();
        }

        public Boolean fetchPayPasswordCheck() throws InternalException {
            return new AccountApi().hasPayPassword();
        }

        @Override
        public void onSuccess(Object data) {
            // The cast assumes call() returned the Boolean from AccountApi.hasPayPassword().
            onPayPasswordChecked((Boolean) data);
        }

        public void onPayPasswordChecked(Boolean enabled) {
            ((MineCenterFragment) getTarget()).openPayPassword(enabled);
        }

        @Override
        public void onError(Exception e) {
            // Only a generic retry toast is shown; the dialog is still closed in onFinish.
            DialogUtils.showToast("请求失败，请重试");
        }

        /**
         * Reads loadingDialog straight from the fragment, since this static class has no other way
         * to reach it.
         */
        @Override
        public void onFinish() {
            ((MineCenterFragment) getTarget()).loadingDialog.dismiss();
        }
    }

    /**
     * true with a non-empty phone opens PayPasswordActivity for that phone; true with an empty
     * phone opens nothing; false opens PayPasswordSetActivity with null.
     */
    private void openPayPassword(Boolean enabled) {
        if (enabled) {
            String phone = JavaLoginInfo.get().getUser().getPhone();
            if (!TextUtils.isEmpty(phone))
                PayPasswordActivity.launch(getActivity(), phone);
        } else
            PayPasswordSetActivity.launch(getActivity(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the onPageEnd call in onPause, so each visible span is timed as
        // one page view.
        MobclickAgent.onPageStart("个人中心");
        // Refetches the broker on every resume, so a head image changed elsewhere shows up on
        // return.
        AsyncExecutor.execute(new BrokerTask(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人中心");
    }

    /**
     * Fetches the broker profile for the head image. It does not override onError, so failures are
     * left to WeakTask's own handling.
     */
    private static class BrokerTask extends WeakTask {

        public BrokerTask(MineCenterFragment fragment) {
            super(fragment);
        }

        @Override
        public Object call() throws InternalException {
            return fetchBroker();
        }

        public BrokerInfo fetchBroker() throws InternalException {
            return new BrokerApi().getBrokerInfo();
        }

        @Override
        public void onSuccess(Object data) {
            onBrokerLoaded((BrokerInfo) data);
        }

        public void onBrokerLoaded(BrokerInfo user) {
            ((MineCenterFragment) getTarget()).loadHeadImage(user);
        }
    }

    /**
     * Loads the head image URL into the circular view, with the given mipmap used as the
     * placeholder image. Neither getBrokerEntity() nor the URL is null-checked here.
     */
    private void loadHeadImage(BrokerInfo broker) {
        headImageView.loadFromUrl(broker.getBrokerEntity().getHeadImage(), R.mipmap.dh__ic_dingdan_zhanweitu);
    }

    /**
     * Push data is read before PushInfo.clear() below, which would otherwise wipe the id and tag.
     * Tags are removed only when a push id exists. After local state is cleared, this activity and
     * every NewMainActivity are finished, then the component named by the package name and
     * cn.solnetro.base.config.AppConfig.deviceId is started.
     */
    private void logoutAndRestart() {
        String pushId = PushInfo.getPushId();
        if (StringUtils.isNotEmpty(pushId)) {
            PushHelper.removeTag(pushId);
            PushHelper.deleteTag(PushInfo.getPushTag());
        }
        JavaLoginInfo.clear();
        TokenInfo.clear();
        PushInfo.clear();
        getActivity().finish();
        // finishIncluded is given simple class names, so it matches NewMainActivity by its short
        // name only.
        ActivityOperator.finishIncluded(new String[]{NewMainActivity.class.getSimpleName()});
        Intent intent = new Intent();
        // The package name comes from the imported core AppConfig, while the class name comes from
        // the base AppConfig field.
        intent.setComponent(new ComponentName(AppConfig.getPackageName(),
                cn.solnetro.base.config.AppConfig.deviceId));
        startActivity(intent);
    }

    /**
     * Passes fixed contact details to AboutActivity. Only the version is read at runtime, from
     * DeviceUtils.getVersionName().
     */
    private void showAboutPage() {
        AboutInfo aboutInfo = new AboutInfo();
        aboutInfo.setAppName(getResources().getString(R.string.app_name));
        aboutInfo.setEmail("contactus@company.example");
        aboutInfo.setLogo(R.mipmap.ic_launcher);
        aboutInfo.setTell("13800000000");
        aboutInfo.setVersion(DeviceUtils.getVersionName());
        aboutInfo.setWeb("www.company.example");
        aboutInfo.setWxPublic("示例公众号");
        AboutActivity.launch(getActivity(), aboutInfo);
    }

    private void showBalance(MineCenterBean balance) {
        balanceView.setText(balance.getBalance());
        // Appending an empty string turns the card count into text, so a numeric value is not
        // taken by setText as a string resource id.
        bankCardNumView.setText( balance.getCardNum()+ "");
        // If the server sends no last time, the current time is shown, so the label is never left
        // empty.
        if (balance.getLastTime() != null) {
            loadTimeView.setText(DateUtils.formatYearMonthDayTime(balance.getLastTime()));
        } else {
            loadTimeView.setText(DateUtils.formatYearMonthDayTime(System.currentTimeMillis()));
        }
        withdrawLayout.setOnClickListener(new View.OnClickListener() { //提现
            @Override
            public void onClick(View v) {
                ClickTracker.trackFlowerAccountShow();
                JavaLoginInfo loginInfo = JavaLoginInfo.get();
                // The contract's account number wins. The broker's is used only when there is no
                // contract: a contract with an empty account number still leads to the bind
                // prompt, even if the broker has one.
                String accountNumber = null;
                if (loginInfo != null) {
                    final JavaLoginInfo.ContractBean contract = loginInfo.getContract();
                    final JavaLoginInfo.BrokerBean broker = loginInfo.getBroker();
                    if (contract != null) {
                        accountNumber = contract.getAccountNumber();
                    } else if (broker != null) {
                        accountNumber = broker.getAccountNumber();
                    }
                }
                // An empty or missing account number asks the user to bind a bank card first;
                // otherwise the withdraw page opens.
                if (cn.solnetro.branch.util.StringUtils.isEmpty(accountNumber)) {
                    // Only the first button gets a listener, which opens the bank card page.
                    // Choosing the second button opens nothing.
                    DialogHelper.showDualChoice(self.getActivity(), "提现需要先绑定银行卡，是否立即绑定？", "去绑定", "稍后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MineCenterFragment.this.openActivity(MyBankCardActivity.class);
                        }
                    });
                } else {
                    // Reached only when an account number was found above.
                    openActivity(GetCashActivity.class);
                }
            }
        });
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge page opens first and the click is tracked afterwards, unlike the
                // menu rows that track before acting.
                MineCenterFragment.this.openActivity(RechargeActivity.class);
                EventTracker.onEvent(getActivity(), "ClickRecharge", "点击充值", 1);
            }
        });
        settleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settlement page with no precondition check, unlike the withdraw row.
                openActivity(PayToAccountActivity.class); //结算
            }
        });
    }
}
