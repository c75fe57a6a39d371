package cn.callalin.android.core.message_popup;

import android.app.Activity;
import android.app.AlertDialog;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 消息中心：应用再次启动时处理本地保存的公告，先删去过期的，再把最新一条未读公告（标题与摘要）
 * 弹给当前页面并记为已读。消息库不可用时只记日志。
 */
public class MessageCenter3 {

    private static MessageCenter3 instance;

    public static synchronized MessageCenter3 getInstence() {
        if (instance == null) {
            instance = new MessageCenter3();
        }
        return instance;
    }

    public void doMessage(Activity activity) {
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageDao.deleteExpiredMessages();
                    JSONArray page = MessageDao.getMessagePage(1, 1);
                    if (page.length() == 0) {
                        return;
                    }
                    final JSONObject message = page.getJSONObject(0);
                    final String nid = message.optString("nid");
                    JSONObject stored = MessageDao.getMessage(nid);
                    if (!stored.optBoolean("result") || isRead(nid)) {
                        return;
                    }
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            Activity target = activityRef.get();
                            if (target == null || target.isFinishing()) {
                                return;
                            }
                            new AlertDialog.Builder(target)
                                    .setTitle(message.optString("title"))
                                    .setMessage(message.optString("summary"))
                                    .setPositiveButton("知道了", null)
                                    .show();
                            MessageDao.markAsRead(nid);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.debug("MessageCenter3", e);
                }
            }
        });
    }

    private static boolean isRead(String nid) {
        if (StringUtils.isEmpty(nid)) {
            return true;
        }
        android.database.Cursor cursor = null;
        try {
            cursor = MessageDao.getDatabase().rawQuery("select flags from message_center where msg_id is ?", new String[]{nid});
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
