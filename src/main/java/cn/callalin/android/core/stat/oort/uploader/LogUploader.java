/*
 * Sends one batch of stored logs. Up to 100 of the oldest rows are read, converted to send models
 * and posted as UTF-8 JSON. A null response throws IOException and leaves the rows in place. Any
 * response leads to a check for a click-event white list sync, then deletes every row whose _id is
 * at most the last sent row's id.
 */
package cn.callalin.android.core.stat.oort.uploader;

import cn.callalin.android.core.CorePrefs;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.stat.oort.api.LogSendApi;
import cn.callalin.android.core.stat.oort.clicklog.ClickEventWhiteList;
import cn.callalin.android.core.stat.oort.db.OortLogDb;
import cn.callalin.android.core.stat.oort.util.LogConverter;
import cn.callalin.android.core.stat.oort.model.LogEventSendModel;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * 事件日志上传者。
 *
 * - 从数据库查询适量的记录
 * - 将记录转换为发送数据，并调用后台接口发送数据
 * - 发送成功后将列表中的记录从数据表中删除
 */
public class LogUploader {

    private final String logSource;

    public LogUploader(String logSource) {
        this.logSource = logSource;
    }

    public void uploadPendingLogs() throws IOException {
        List<OortLogEntity> events = OortLogDb.getInstance().queryOldestLogs();
        if (ListUtils.isEmpty(events)) {
            return;
        }
        // Id of the last row in timestamp order; it becomes the upper _id bound for the delete
        // after sending.
        long eventEndTimestamp = events.get(events.size() - 1).getId();
        List<LogEventSendModel> logs = LogConverter.toSendModels(events);

        LogSendApi api = new LogSendApi();
        ApiResponse response = api.send(LogConverter.toJsonBytes(logs));
        // Throwing here skips the delete, so the same rows are read again on the next upload.
        if (response == null) {
            throw new IOException("日志发送失败");
        }

        // refreshWhiteList catches its own exceptions, so a white list failure never stops the
        // delete that follows.
        refreshWhiteList(response);
        // 发送成功后删除已发送的记录
        OortLogDb.getInstance().deleteUpTo(eventEndTimestamp);
    }

    /**
     * 白名单version值本地保存。
     * 上传一次新数据后，取到返回值的白名单version，与本地version对比，如果远端的更大，则更新本地version值。
     */
    private void refreshWhiteList(ApiResponse response) {
        try {
            // Example: a remote version of 12 against a stored 10 syncs "12" and then stores 12.
            // The version is saved only after sync returns, so a failed sync is tried again on a
            // later upload.
            long currentVersion = response.getData().getLong("oortClientEventLatestVersion");
            if (currentVersion > CorePrefs.getWhiteListVersion()) {
                LogUtils.debug("CLICK_EVENT", "start refreshing white list.");
                ClickEventWhiteList.getInstance().sync(String.valueOf(currentVersion));
                LogUtils.debug("CLICK_EVENT", "end refreshing white list. version=" + currentVersion);
                CorePrefs.setWhiteListVersion(currentVersion);
            }
        } catch (Exception e) {
            // Any failure, such as a response with no data object, is logged and swallowed.
            LogUtils.error("CLICK_EVENT", "更新白名单失败", e);
        }
    }
}
