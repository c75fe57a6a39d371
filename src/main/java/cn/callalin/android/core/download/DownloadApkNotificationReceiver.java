/*
 * Handles the stop-download broadcast that ApkDownloadTask attaches to its progress notification.
 * It cancels the download for the URL it carries and removes the notification with the id it
 * carries.
 */
package cn.callalin.android.core.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.callalin.android.core.config.AppConfig;

/**
 * 停止下载通知
 */
public class DownloadApkNotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null && "cn.callalin.android.jifen.action.stop_download".equals(intent.getAction())){
			
			String downloadUrl = intent.getStringExtra("download_url");
			int nid = intent.getIntExtra("notification_id", -1);
			
			// Nothing happens without a URL; the id falls back to -1 when the extra is absent.
			if(!TextUtils.isEmpty(downloadUrl)){
				
				ApkDownloadManager.getInstance().stopDownload(downloadUrl);
				((NotificationManager) AppConfig.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nid);
			}
		}
	}
}
