/*
 * Shows the broker's deposit balance and lets the user top it up or withdraw it. DepositTask loads
 * a string map from BrokerFundsApi in onCreate and again in every onRestart, and showDeposit
 * stores that map in payInfo and switches the screen between the has-deposit and no-deposit
 * layouts. The recharge button and openCashSuccess both read payInfo, so they see whatever the
 * most recent successful load returned. Withdrawal runs through WithdrawTask only after the user
 * confirms a dialog, and only a true result leads to the success screen.
 */
package cn.solnetro.branch.main.activity;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.BrokerFundsApi;
import cn.solnetro.branch.util.StringUtils;
import cn.solnetro.branch.pay.account.PayApi;
import cn.solnetro.branch.pay.activity.GetCashSuccessActivity;
import cn.solnetro.branch.pay.activity.RechargeActivity;

import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 我的保证金
 */
public class MyPromiseMoneyActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity {
	/**
	 * balanceView, hasDepositView and noDepositView are bound in initViews and only changed by
	 * showDeposit, which always makes exactly one of the two layouts visible.
	 */
	private TextView balanceView;
	private View hasDepositView;
	private View noDepositView;

	private TextView cashButton;

	private TextView rechargeButton;

	/**
	 * Latest map from getBrokerFunds, or null until the first load succeeds; the keys read are
	 * "deposit" and "payable".
	 */
	private HashMap<String,String> payInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View shadow= getTitleShadow();
		shadow.setVisibility(View.GONE);
		// 保证金页面
		FrameLayout fl = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
		View view = View.inflate(this,R.layout.activity_my_promise,null);
		fl.addView(view);
		initViews();
		// The withdraw button starts disabled and is enabled only once showDeposit sees a deposit
		// greater than zero.
		cashButton.setEnabled(false);
		cashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracker.trackFlowerAccountShow();
				// WithdrawTask is started only from the confirm listener, so dismissing or
				// cancelling the dialog sends no request.
				DialogHelper.showConfirm(MyPromiseMoneyActivity.this, "没有保证金将无法下单，是否需要提取保证金?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AsyncExecutor.execute(new WithdrawTask(MyPromiseMoneyActivity.this));
					}
				});
			}
		});

		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPromiseMoneyActivity.this,RechargeActivity.class);
				// 金额可能尚未加载成功
				intent.putExtra("amount",payInfo == null ? null : payInfo.get("payable"));
				startActivity(intent);

			}
		});
		// 加载保证金
		AsyncExecutor.execute(new DepositTask(this));
	}

	@Override
	protected String getPageTitle() {
		return "我的保证金";
	}

	/**
	 * Nothing changes when "deposit" is empty, so the views keep their previous state; otherwise
	 * the value must parse as a BigDecimal.
	 */
	private void showDeposit(HashMap<String,String> payInfo) {
		this.payInfo = payInfo;
		String deposit = payInfo.get("deposit");
		if(StringUtils.isNotEmpty(deposit)){
			// Example: "12.50" is above 0, so the text becomes "￥12.50" and withdraw is enabled;
			// "0.00" or "-3" fall to the else branch and show "￥ 0.0" with withdraw disabled.
			if(new BigDecimal("0").compareTo(new BigDecimal(deposit))<0){
				StringBuilder sb = new StringBuilder();
				sb.append("￥").append(deposit);
				balanceView.setText(sb);
				hasDepositView.setVisibility(View.VISIBLE);
				noDepositView.setVisibility(View.GONE);
				cashButton.setEnabled(true);
			}else{
				noDepositView.setVisibility(View.VISIBLE);
				hasDepositView.setVisibility(View.GONE);
				balanceView.setText("￥ 0.0");
				cashButton.setEnabled(false);
			}
		}

	}

	/**
	 * Fetches the deposit map in call() and hands it to the activity obtained from getTarget().
	 */
	private static final class DepositTask extends WeakTask {
		DepositTask(MyPromiseMoneyActivity target) {
			super(target);
		}

		@Override
		public Object call() throws InternalException {
			return loadDeposit();
		}

		public HashMap<String,String>  loadDeposit() throws InternalException {
			return new BrokerFundsApi().getBrokerFunds();
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onSuccess(Object o) {
			// The unchecked cast holds because call() returns the HashMap produced by
			// getBrokerFunds.
			onDepositLoaded((HashMap<String,String>) o);
		}

		public void onDepositLoaded(HashMap<String,String>  info) {
			((MyPromiseMoneyActivity) getTarget()).showDeposit(info);
		}
		@Override
		public void onError(Exception e) {
			// On failure only a toast with the exception message is shown; payInfo and the views
			// keep their earlier values.
			LogUtils.stackTraceToString(e);
			cn.callalin.android.core.ui.DialogUtils.showToast("获取保证金额失败！（" + e.getMessage() + "）");
		}
	}


	private void initViews() {
		balanceView = ((TextView) findViewById(R.id.tv_balance));
		cashButton = (TextView) findViewById(R.id.tv_cash);
		rechargeButton = (TextView) findViewById(R.id.tv_recharge);
		hasDepositView = findViewById(R.id.fl_has);
		noDepositView = findViewById(R.id.fl_has_not);

	}

	/**
	 * The amount shown is the deposit that was withdrawn.
	 */
	private void openCashSuccess() {
		// The amount passed is the "deposit" value from the last successful load, read at the
		// moment withdrawal succeeds.
		Intent intent = new Intent(getApplicationContext(), GetCashSuccessActivity.class);
		intent.putExtra("amount", payInfo.get("deposit"));
		intent.putExtra("account", "原路返回到您充值账户");
		startActivity(intent);
	}

	/**
	 * onStart shows a waiting dialog bound to the activity and onFinish removes it, so the dialog
	 * covers the whole request whether it succeeds or fails.
	 */
	private static final class WithdrawTask extends WeakTask {

		WithdrawTask(MyPromiseMoneyActivity target) {
			super(target);
		}

		@Override
		public void onStart() {
			DialogHelper.showWaiting((Activity) getTarget());
		}

		@Override
		public Object call() throws ApiException, HttpException, InternalException {
			return withdraw();
		}

		public Boolean withdraw() throws ApiException, HttpException, InternalException {
			return new PayApi().depositWithdraw();
		}

		@Override
		public void onSuccess(Object o) {
			onWithdrawResult((Boolean) o);
		}

		public void onWithdrawResult(Boolean result) {
			// A null or false result shows nothing at all; only true shows the toast and opens the
			// success screen.
			if (result != null && result) {
				cn.callalin.android.core.ui.DialogUtils.showToast("提现成功，将在1-3个工作日返回您的银行账户！");
				((MyPromiseMoneyActivity) getTarget()).openCashSuccess();
			}
		}

		@Override
		public void onError(Exception e) {
			LogUtils.stackTraceToString(e);
			cn.callalin.android.core.ui.DialogUtils.showToast("提现失败！（" + e.getMessage() + "）");
		}

		@Override
		public void onFinish() {
			DialogHelper.dismissAndRemove((Activity) getTarget());
		}
	}


	@Override
	protected void onRestart() {
		// Coming back from RechargeActivity or GetCashSuccessActivity goes through here, so the
		// new balance and withdraw-button state are reloaded.
		super.onRestart();
		// 每次返回重新加载金额
		AsyncExecutor.execute(new DepositTask(this));
	}


	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so the analytics SDK can time
		// each visit to the page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
