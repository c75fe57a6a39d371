/*
 * Lets the user request an invoice for one order, either as a personal invoice with an editable
 * title or as a tax invoice backed by an uploaded photo. onCreate inflates the layout into the
 * base activity's container, reads the order id from the intent built by start, and links two
 * check boxes so that the chosen type enables either the title view or the upload view. Submit
 * runs InvoiceSubmitTask through AsyncExecutor, either directly with the title text or, for the
 * tax type, after ImageUploadTask has finished. When the result is true, onSubmitResult shows a
 * toast, sends a local refresh broadcast and closes the screen.
 */
package cn.solnetro.branch.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;
import cn.solnetro.branch.common.view.UpLoadImageView;
import cn.solnetro.branch.order.api.OrderApi;

import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.List;

public class InvoiceActivity extends BaseTitleActivity {
	private CheckBox personalCheckBox;
	private CheckBox taxCheckBox;
	private TextView invoiceTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
		container.addView(View.inflate(this, R.layout.activity_invoice, null));
		getTitleShadow().setVisibility(View.GONE);
		((ImageView) findViewById(R.id.iv_question)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionInsuranceDialog.newInstance(getString(R.string.insurance_invoice)).show(getSupportFragmentManager(), " ");
			}
		});
		personalCheckBox = (CheckBox) findViewById(R.id.cb_invoice_personal);
		taxCheckBox = (CheckBox) findViewById(R.id.cb_invoice_tax);
		invoiceTitle = (TextView) findViewById(R.id.tv_invoice_title);
		final View submit = findViewById(R.id.tv_submit);
		final UpLoadImageView upload = (UpLoadImageView) findViewById(R.id.hs_upload);

		String billTitle = getIntent().getStringExtra("");
		// Falls back to -1 when the intent carries no order id, so the boxed value here is never
		// null.
		final Long orderId = getIntent().getLongExtra("orderId", -1L);
		invoiceTitle.setText(billTitle);
		// This initial state matches the personal branch of the listeners below; setChecked(true)
		// runs before any listener is attached, so it fires no callback.
		taxCheckBox.setTextColor(getResources().getColor(R.color.hintPrimary));
		personalCheckBox.setTextColor(getResources().getColor(R.color.fontPrimary));
		invoiceTitle.setTextColor(getResources().getColor(R.color.fontPrimary));
		invoiceTitle.setEnabled(true);
		upload.setEnabled(false);
		personalCheckBox.setChecked(true);
		// Exactly one invoice type stays checked; the personal type edits the title, the tax type uploads a photo
		personalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// When the user unchecks personal while tax is also off, it is checked again. That
				// re-enters this listener with b true, and the nested call applies the personal
				// styling before this call applies it again.
				if (b) {
					taxCheckBox.setChecked(false);
				} else {
					if (!taxCheckBox.isChecked()) {
						personalCheckBox.setChecked(true);
					}
				}
				// The styling reads the box's current state rather than b, so the nested calls
				// that each box triggers in the other end in the same layout.
				if (personalCheckBox.isChecked()) {
					taxCheckBox.setTextColor(getResources().getColor(R.color.hintPrimary));
					personalCheckBox.setTextColor(getResources().getColor(R.color.fontPrimary));
					invoiceTitle.setTextColor(getResources().getColor(R.color.fontPrimary));
					invoiceTitle.setEnabled(true);
					upload.setEnabled(false);
				} else {
					taxCheckBox.setTextColor(getResources().getColor(R.color.fontPrimary));
					personalCheckBox.setTextColor(getResources().getColor(R.color.hintPrimary));
					invoiceTitle.setTextColor(getResources().getColor(R.color.hintPrimary));
					invoiceTitle.setEnabled(false);
					upload.setEnabled(true);
				}
			}
		});
		taxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					personalCheckBox.setChecked(false);
				} else {
					if (!personalCheckBox.isChecked()) {
						taxCheckBox.setChecked(true);
					}
				}
				if (personalCheckBox.isChecked()) {
					taxCheckBox.setTextColor(getResources().getColor(R.color.hintPrimary));
					personalCheckBox.setTextColor(getResources().getColor(R.color.fontPrimary));
					invoiceTitle.setTextColor(getResources().getColor(R.color.fontPrimary));
					invoiceTitle.setEnabled(true);
					upload.setEnabled(false);
				} else {
					taxCheckBox.setTextColor(getResources().getColor(R.color.fontPrimary));
					personalCheckBox.setTextColor(getResources().getColor(R.color.hintPrimary));
					invoiceTitle.setTextColor(getResources().getColor(R.color.hintPrimary));
					invoiceTitle.setEnabled(false);
					upload.setEnabled(true);
				}
			}
		});
		invoiceTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The input dialog is seeded with the current title; its callback receives the
				// EditText itself as the clicked view.
				DialogHelper.showInputDialog(InvoiceActivity.this, "", invoiceTitle.getText().toString(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText editText = (EditText) v;
						invoiceTitle.setText(editText.getText().toString());
					}
				});
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (personalCheckBox.isChecked()) {
					if (StringUtils.isEmpty(invoiceTitle.getText().toString())) {
						DialogUtils.showToast("您必须填写发票抬头");
					} else {
						// The remark is always sent empty; only the title text varies.
						AsyncExecutor.execute(new InvoiceSubmitTask(InvoiceActivity.this, orderId, "", invoiceTitle.getText().toString()));
					}
				} else {
					// Upload the invoice photo first, then submit with the first uploaded image
					AsyncExecutor.execute(new ImageUploadTask<Activity>(InvoiceActivity.this, upload.getNeedUpLoadImagePaths()) {

						@Override
						public void onUploaded(List<String> list) {
							// An empty list, whether from an upload that returned nothing or from
							// no selected images, stops the submit with a prompt.
							if (ListUtils.isEmpty((Collection) list)) {
								DialogUtils.showToast("您还没有上传增值税发票信息照片");
							} else {
								// Only the first uploaded value is sent, passed in the
								// invoiceTitle argument of the API call.
								AsyncExecutor.execute(new InvoiceSubmitTask(InvoiceActivity.this, orderId, "", list.get(0)));
							}
						}
					});
				}
			}
		});
	}

	/**
	 * A null or false result does nothing, so the screen stays open; thrown failures are reported
	 * by the task's onError instead.
	 */
	private void onSubmitResult(Boolean ok) {
		if(ok != null && ok) {
			DialogUtils.showToast("已提交开发票申请");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
			Intent intent = new Intent();
			intent.setAction("cn.solnetro.branch.REFRESH");
			localBroadcastManager.sendBroadcast(intent);
			finish();

		}
	}

	@Override
	protected String getPageTitle() {
		return "";
	}

	/**
	 * The bill title and order id travel as intent extras that onCreate reads back.
	 */
	public static void start(Activity activity, String billTitle, Long orderId) {
		Intent intent = new Intent(activity,InvoiceActivity.class);
		intent.putExtra("",billTitle);
		intent.putExtra("orderId",orderId);
		activity.startActivity(intent);
	}

	/**
	 * Wraps the invoice API call. onStart and onFinish surround it with a loading dialog on the
	 * target activity, onSuccess passes the Boolean to onSubmitResult, and onError shows the
	 * exception message in a toast.
	 */
	private static class InvoiceSubmitTask extends WeakTask<InvoiceActivity, Boolean> {
		private final Long orderId;
		private final String remark;
		private final String invoiceTitle;

		public InvoiceSubmitTask(InvoiceActivity invoiceActivity, Long orderId, String remark, String invoiceTitle) {
			super(invoiceActivity);
			this.orderId = orderId;
			this.remark = remark;
			this.invoiceTitle = invoiceTitle;
		}

		@Override
		public Boolean call() throws ApiException, HttpException, InternalException {
			return new OrderApi().createOrderInvoice(orderId.longValue(), remark, invoiceTitle);
		}

		@Override
		public void onSuccess(Boolean result) {
			getTarget().onSubmitResult(result);
		}

		@Override
		public void onError(Exception e) {
			DialogUtils.showToast("提交开发票申请失败（" + e.getMessage() +")");
		}

		@Override
		public void onStart() {
			DialogHelper.showLoading(getTarget());
		}

		@Override
		public void onFinish() {
			DialogHelper.hideLoading(getTarget());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
