/*
 * Shows the wallet: the spendable balance, historical income and an activity balance, with entries
 * for withdrawing, recharging, an award page and account details. onCreate wires the buttons and
 * then starts BalanceTask, HistoryIncomeTask and TotalIncomeTask independently; each task writes
 * only its own view when it finishes, so they can complete in any order. onRestart reloads only
 * the balance and the history income. Withdrawal is gated twice: the button stays disabled until a
 * positive balance arrives, and the click checks for a bound bank account first.
 */
package cn.solnetro.branch.main.activity;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.branch.R;
import cn.solnetro.branch.bean.MineCenterBean;
import cn.solnetro.branch.util.StringUtils;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.activity.AccountDetailActivity;
import cn.solnetro.branch.pay.activity.GetCashActivity;
import cn.solnetro.branch.pay.activity.RechargeActivity;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

/**
 * 我的钱包
 */
public class MyWalletActivity extends CommonBaseActivity {
	/**
	 * Each text view is filled by a single task: balanceView by BalanceTask, historyIncomeView by
	 * HistoryIncomeTask and totalIncomeView by TotalIncomeTask.
	 */
	private TextView balanceView;
	private TextView historyIncomeView;
	private TextView totalIncomeView;
	/**
	 * Held as a plain View because showBalance changes only its enabled state and background.
	 */
	private View cashButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		cashButton = findView(R.id.tv_cash);
		TextView rechargeView = (TextView) findView(R.id.tv_recharge);
		// 活动余额
		totalIncomeView  = (TextView) findView(R.id.activity_price);
		// 历史收入
		historyIncomeView = (TextView) findView(R.id.tv_balance_history);

		// The activity-balance block is shown only for brokers whose isGrabOrder() is true.
		if(!JavaLoginInfo.get().getBroker().isGrabOrder()){
			findView(R.id.fl_activity).setVisibility(View.GONE);
		}


		// Disabled until showBalance receives a balance above zero.
		cashButton.setEnabled(false);
		cashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracker.trackFlowerAccountShow();
				// The contract's account number takes precedence: when a contract exists, the
				// broker's number is never consulted, even if the contract's number is empty.
				String accountNumber = null;
				JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
				if (javaLoginInfo != null) {
					JavaLoginInfo.ContractBean contract = javaLoginInfo.getContract();
					JavaLoginInfo.BrokerBean broker = javaLoginInfo.getBroker();
					if (contract != null) {
						accountNumber = contract.getAccountNumber();
					} else if (broker != null) {
						accountNumber = broker.getAccountNumber();
					}
				}
				// With no account number the user is asked to bind a card and MyBankCardActivity
				// opens only on the "去绑定" choice; otherwise GetCashActivity opens directly.
				if (StringUtils.isEmpty(accountNumber)) {
					DialogHelper.showDualChoice(MyWalletActivity.this, "提现需要先绑定银行卡，是否立即绑定？", "去绑定", "稍后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openActivity(MyBankCardActivity.class);
						}
					});
				} else {
					openActivity(GetCashActivity.class);
				}
			}
		});
		findView(R.id.have_e_look).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
				Intent intent = new Intent(MyWalletActivity.this,CarMasterActivity.class);
				// The user's token is appended as the userToken query parameter to
				// AppConfig.awardUrl, and the resulting URL is passed to CarMasterActivity.
				intent.putExtra("url", AppConfig.awardUrl + "?userToken=" + javaLoginInfo.getToken());
				startActivity(intent);

			}
		});
		rechargeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(RechargeActivity.class);
			}
		});

		balanceView = ((TextView) findView(R.id.tv_balance));
		// The three requests are independent; a failure in one leaves the other two views
		// untouched.
		AsyncExecutor.execute(new BalanceTask(this));
		AsyncExecutor.execute(new HistoryIncomeTask(this));
		AsyncExecutor.execute(new TotalIncomeTask(this));

	}

	/**
	 * Loads a MineCenterBean through PayApi.getBalance and forwards only its balance string to
	 * showBalance.
	 */
	private static final class BalanceTask extends WeakTask {

		BalanceTask(MyWalletActivity target) {
			super(target);
		}

		@Override
		public Object call() throws InternalException {
			return fetchMineCenter();
		}

		@Override
		public void onSuccess(Object o) {
			onBalanceLoaded((MineCenterBean) o);
		}

		public MineCenterBean fetchMineCenter() throws InternalException {
			return new PayApi().getBalance();
		}

		@Override
		public void onError(Exception e) {
			LogUtils.stackTraceToString(e);
			((MyWalletActivity) getTarget()).showToast("获取账户余额失败！（" + e.getMessage() + "）");
		}

		public void onBalanceLoaded(MineCenterBean result) {
			((MyWalletActivity) getTarget()).showBalance(result.getBalance());
		}
	}

	/**
	 * Loads the cash-back total as a string; showHistoryIncome ignores an empty value.
	 */
	private static final class HistoryIncomeTask extends WeakTask {

		HistoryIncomeTask(MyWalletActivity target) {
			super(target);
		}

		@Override
		public Object call() throws InternalException {
			return fetchHistoryIncome();
		}

		@Override
		public void onSuccess(Object o) {
			onHistoryIncome((String) o);
		}

		public String fetchHistoryIncome() throws InternalException {
			return new AccountApi().getCashBackTotal();
		}

		@Override
		public void onError(Exception e) {
			LogUtils.stackTraceToString(e);
			((MyWalletActivity) getTarget()).showToast("获取历史累计返利失败！（" + e.getMessage() + "）");
		}

		public void onHistoryIncome(String result) {
			((MyWalletActivity) getTarget()).showHistoryIncome(result);
		}
	}
	/**
	 * Loaded only in onCreate, not in onRestart, and it declares no onError of its own, unlike the
	 * other two tasks.
	 */
	private static final class TotalIncomeTask extends WeakTask {
		public TotalIncomeTask(MyWalletActivity target) {
			super(target);
		}
		@Override
		public Object call() throws InternalException {
			return fetchTotalIncome();
		}
		@Override
		public void onSuccess(Object o) {
			showTotalIncome((String) o);
		}

		public String fetchTotalIncome() throws InternalException {
			return new PayApi().getTempAccountTotal();
		}

		public void showTotalIncome(String totalIncome) {
			MyWalletActivity activty = (MyWalletActivity) getTarget();
			// Example: null or "" shows "0元", and "35.2" shows "35.2元".
			activty.totalIncomeView.setText(TextUtils.isEmpty(totalIncome) ? "0元" : totalIncome + "元");
		}
	}


	/**
	 * Example: "88.00" enables the button with the blue background and shows "￥88.00"; "0" shows
	 * "￥0" with a gray, disabled button. An empty value leaves everything unchanged.
	 */
	private void showBalance(String balance) {
		if(StringUtils.isNotEmpty(balance)){
			if(new BigDecimal("0").compareTo(new BigDecimal(balance))<0){
				cashButton.setBackgroundResource(R.drawable.dh__shape_blueprimary_r1111_r5_w0);
				cashButton.setEnabled(true);
			}else{
				cashButton.setBackgroundResource(R.drawable.dh__shape_grayccc_r1111_r5_w0);
				cashButton.setEnabled(false);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("￥").append(balance);
			balanceView.setText(sb);
		}
	}

	/**
	 * Example: "120" shows "历史累计收入120元"; an empty value keeps the text from the layout or the
	 * previous load.
	 */
	private void showHistoryIncome(String totalIncome) {
		if(StringUtils.isNotEmpty(totalIncome)){
			historyIncomeView.setText("历史累计收入"+totalIncome+"元");
		}
	}



	@Override
	protected void onRestart() {
		// The activity balance is not refreshed here, so it keeps the value from onCreate while
		// the activity lives.
		super.onRestart();
		AsyncExecutor.execute(new BalanceTask(this));
		AsyncExecutor.execute(new HistoryIncomeTask(this));
	}

	@Override
	public String getStatName() {
		// Appends this page's label to the base class's statistics name.
		return super.getStatName() + "我的钱包";
	}

	@Override
	public void secondary(View v) {
		// Records the click and then opens the account-detail list.
		ClickTracker.trackFlowerAccountDetail();
		openActivity(AccountDetailActivity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
