/*
 * Runs at activity start-up to check for an app update in the background, count launches, trigger
 * the message center from the second launch on and warn when debug mode is on. The update request
 * fetches update info and, on success, shows a dialog only when the server's version is ahead of
 * the installed one. The dialog's OK button either opens a market link or starts an APK download,
 * and progress broadcasts from the download relabel the button. On a forced update, leaving the
 * dialog kills the process. The single static progress receiver is replaced for each new dialog
 * and unregistered when the delegate is destroyed.
 */
package cn.solnetro.base.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.ActivityLifecycleDelegate;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.StatProvider;
import cn.callalin.android.core.message_popup.MessageCenter3;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.update.AppVersion;
import cn.callalin.android.core.update.CheckUpdateInfo;
import cn.callalin.android.core.update.UpdateApi;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.ApkDownloadHelper;

import com.sawa.module.R;

/**
 * upgrade应用的升级代码
 * 
 */
public class UpdateHelper extends ActivityLifecycleDelegate {

	/**
	 * Shared by all dialogs, so at most one progress receiver stays registered at a time.
	 */
	private static BroadcastReceiver progressReceiver;

	public UpdateHelper(Activity activity, StatProvider statProvider) {
		super(activity, statProvider);
	}

	public static class UpdateRequest extends WeakTask {

		public UpdateRequest(Activity activity) {
			super(activity);
		}

		@Override
		public Object call() throws InternalException {
			return fetchUpdateInfo();
		}

		/**
		 * A null result shows no dialog, because isNewerVersion returns false for null.
		 */
		@Override
		public void onSuccess(Object obj) {
			showUpdateDialog((CheckUpdateInfo) obj);
		}

		public CheckUpdateInfo fetchUpdateInfo() throws InternalException {
			return new UpdateApi().checkUpdate();
		}

		public void showUpdateDialog(final CheckUpdateInfo info) {
			if (isNewerVersion(info)) {
				AlertDialog.Builder builder = new AlertDialog.Builder((Context) getTarget());
				View contentView = View.inflate((Context) getTarget(), R.layout.core__activity_update, null);
				builder.setView(contentView);
				final AlertDialog dialog = builder.create();
				// Touching outside closes the dialog only when the update is optional.
				dialog.setCanceledOnTouchOutside(!info.isForceUpdate());

				TextView title = (TextView) contentView.findViewById(R.id.title);
				TextView message = (TextView) contentView.findViewById(R.id.message);
				final Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
				final Button ok = (Button) contentView.findViewById(R.id.btn_ok);

				// Unregistering the previous receiver first stops an older dialog's button from
				// also receiving progress.
				if (progressReceiver != null) {
					BroadcastHelper.getManager().unregister(progressReceiver);
				}
				progressReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// A missing progress extra reads as 1. A value of 105 leaves the label
						// unchanged; any other value is shown as a percentage, so 42 gives
						// 下载进度42%.
						int progress = intent.getIntExtra("progress", 1);
						if (progress != 105) {
							ok.setText("下载进度" + progress + "%");
						}
					}
				};
				BroadcastHelper.getManager().registerReceiver(progressReceiver, "update_progress");

				title.setText(info.getTitle());
				message.setText(info.getMessage());
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (info.isForceUpdate()) {
							// On a forced update, cancelling ends the app process instead of
							// returning to it.
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckUpdateInfo.TrackActionItem action = info.getAction().getOk();
						String url = action.getClickUrl();
						if (StringUtils.isNotEmpty(url) && url.startsWith("market://")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							((Activity) getTarget()).startActivity(intent);
						} else if (!ActivityRouter.setHandlerEnabled(action.getClickUrl(), false)) {
							ApkDownloadHelper.getInstance().startDownload(action.getClickUrl());
							ok.setText("正在下载...");
							// Disabling the button stops another tap from starting a second
							// download; the progress receiver keeps updating its label.
							ok.setEnabled(false);
						}
					}
				});
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Repeated back events from a held key are ignored. Returning false leaves
						// the event unconsumed, so the dialog's default back handling still runs.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							dialog.dismiss();
							if (info.isForceUpdate()) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
						return false;
					}
				});
				dialog.show();
			}

		}

		@Override
		public void onError(Exception e) {
			DialogUtils.showToast("请求更新信息失败！");
			LogUtils.stackTraceToString(e);
		}

		private boolean isNewerVersion(CheckUpdateInfo info) {
			if (info != null) {
				AppVersion myVersion = new AppVersion(DeviceUtils.getVersionName()); // 我方版本号
				AppVersion newVersion = new AppVersion(info.getVersion()); // 服务器返回的最新版本号
				LogUtils.info("update_check", "myVersion=" + myVersion + ",newVersion=" + newVersion);
				// A comparison result of zero or more means the server version is not ahead, so no
				// dialog is shown.
				if (myVersion.compareWith(newVersion) >= 0) { // 与服务器返回的最新版本号进行比较
					LogUtils.info("update_check", "服务器返回的版本号不比我方大");
					return false;
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public void injectContent(Bundle savedInstanceState) {
		super.injectContent(savedInstanceState);
		AsyncExecutor.execute(new UpdateRequest(activity));
		AppConfig.incrementLaunchCount();
		// The count is read after incrementing, so the message center runs only once the count
		// exceeds 1.
		if (AppConfig.getLaunchCount() > 1) {
			MessageCenter3.getInstence().doMessage(activity);
		}

		// Checking savedInstanceState limits the debug warning to a fresh start and skips it when
		// the activity is recreated.
		if (savedInstanceState == null && AppConfig.isDebug()) {
			DialogUtils.showAlertDialog(activity, "提示", "当前处于调试模式下，调试模式下除了抛异常会把异常信息显示出来之外，其他和普通模式没有区别。\n产品发布时记得禁用调试模式！！");
		}

	}

	@Override
	public void handleDestroy() {
		super.handleDestroy();
		// Removes whichever progress receiver the most recent update dialog registered.
		BroadcastHelper.getManager().unregister(progressReceiver);
	}

}
