/*
 * Manages the features of one namespace. On construction it loads them from storage. It offers two
 * upload paths, a full one and an unuploaded-only one, and both are queued on the shared executor.
 * Each path copies the property map, calls JupiterApi, updates push tags from the difference
 * between old and new values, and then finishUpload marks the copied entries as uploaded, records
 * a run and persists. Both paths return at once when push is not registered. A caught API failure
 * leaves the properties unmarked and unsaved, so a later call sends them again.
 */
package cn.callalin.android.jupiter;

import android.content.Context;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.RemoteConfig;
import cn.callalin.android.core.runlimit.RunLimiter.IntervalRunner;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.jupiter.api.JupiterApi;
import cn.callalin.android.push.PushManager;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * 特征上传器。负责一个命名空间下的特征的管理和上传
 */
public final class PropertyUploader {
    public static final String TAG = PropertyUploader.class.getName();

    /**
     * 存储该命名空间下的所有特征
     */
    private JupiterProperties properties;

    /**
     * 本地存储
     */
    private PropertyStorage storage;

    /**
     * 远程上传
     */
    private JupiterApi remoteUploader;

    /**
     * 全量上传完成后记录一次执行
     */
    private IntervalRunner completion;
    /**
     * This is the single-thread executor shared by all namespaces, given by JupiterManager.
     */
    private ExecutorService executor;

    /**
     * 控制未上传特征的上传频率
     */
    private IntervalRunner deferredRunner;

    /**
     * 一个命名空间的上传器：特征从本地存储读出，经 JupiterApi 在 executor 上上传；
     * 未上传特征的上传每天至多一次。
     */
    public PropertyUploader(Context context, String namespace, PropertyStorage storage, ExecutorService executor) {
        this.storage = storage;
        this.executor = executor;
        // These properties are verified, and loadFrom replaces their empty map with the stored
        // one.
        this.properties = new JupiterProperties(namespace);
        this.properties.loadFrom(storage);
        this.remoteUploader = JupiterApi.getInstance();
        // The names include the namespace, so each namespace keeps its own run record for each
        // path.
        this.completion = IntervalRunner.getInstance(context, "jupiter_upload_all_" + namespace);
        this.deferredRunner = IntervalRunner.getInstance(context, "jupiter_upload_unuploaded_" + namespace);
    }

    public JupiterProperties getProperties() {
        return properties;
    }

    /**
     * Synchronising stops two saves of this uploader from overlapping.
     */
    public synchronized void persist() {
        properties.saveTo(storage);
    }

    /**
     * 推送已注册时，在后台上传所有特征并同步标签。
     */
    public void scheduleUploadAll(final String pushId) {
        if (!PushManager.getInstance().isRegistered()) {
            LogUtils.debug(TAG, "推送还未注册成功");
            return;
        }

        LogUtils.debug(TAG, "推送注册成功了");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "准备上传所有特征");
                logProperties(properties);

                try {
                    // The copy is taken before the upload, so only these snapshots are marked
                    // later; values set during the upload stay pending.
                    Map<String, JupiterProperties.JupiterProperty> sent = properties.getPropertiesCopy();
                    remoteUploader.uploadFeatures(properties, pushId);
                    // Tags are updated only after uploadFeatures returns without one of the caught
                    // exceptions.
                    syncAllTags();
                    finishUpload(completion, sent);
                } catch (InternalException | ApiException | HttpException e) {
                    LogUtils.debug(TAG, String.format("上传没有成功：%s", e.getMessage()));
                }
            }
        });
    }

    private void logProperties(JupiterProperties properties) {
        LogUtils.debug(TAG, properties.namespace);
        for (JupiterProperties.JupiterProperty prop : properties.getPropertiesValuesCopy()) {
            LogUtils.debug(TAG, String.format("", prop.key, Arrays.toString(prop.valuesCopy().toArray()), prop.uploaded));
        }
    }

    /**
     * 全量同步标签。
     */
    private void syncAllTags() {
        syncTags(false);
    }

    /**
     * 推送已注册时，在满足间隔要求后上传未上传的特征
     */
    public void scheduleUploadUnuploaded(final String pushId) {
        if (!PushManager.getInstance().isRegistered()) {
            LogUtils.debug(TAG, "推送还未注册成功");
            return;
        }

        LogUtils.debug(TAG, "推送注册成功了");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The remote flag defaults to false; when it is true, the interval limit is
                // skipped.
                if (RemoteConfig.getInstance().getBooleanConfig("jupiter_upload_every_time", false)) {
                    uploadUnuploaded(pushId);
                } else {
                    // Otherwise deferredRunner decides whether the upload runs; its run is
                    // recorded in finishUpload only after a successful upload.
                    deferredRunner.runIfAllowed(new Runnable() {
                        @Override
                        public void run() {
                            uploadUnuploaded(pushId);
                        }
                    });
                }
            }
        });
    }

    private void uploadUnuploaded(String pushId) {
        LogUtils.debug(TAG, "准备上传未上传特征");
        logProperties(properties);

        try {
            Map<String, JupiterProperties.JupiterProperty> sent = properties.getPropertiesCopy();
            remoteUploader.uploadUnsentFeatures(properties, pushId);
            syncPendingTags();
            finishUpload(deferredRunner, sent);
        } catch (InternalException | ApiException | HttpException e) {
            LogUtils.debug(TAG, String.format("上传没有成功：%s", e.getMessage()));
        }
    }

    /**
     * 同步未上传标签
     */
    private void syncPendingTags() {
        syncTags(true);
    }

    /**
     * For each property, tags for old values minus new values are removed and tags for new values
     * minus old values are added. For example, old {"a","b"} and new {"b","c"} remove a and add c,
     * and b is left alone. Empty values produce no tag.
     */
    private void syncTags(boolean syncPendingOnly) {
        PushManager pushManager = PushManager.getInstance();
        for (Map.Entry<String, JupiterProperties.JupiterProperty> entry : properties.getPropertiesCopy().entrySet()) {
            JupiterProperties.JupiterProperty property = entry.getValue();
            if (syncPendingOnly && property.uploaded) { // 仅上传未上传的特征
                continue;
            }

            // Non-pushable properties are skipped in both modes.
            if (!property.pushable) {
                LogUtils.debug(TAG, property.key + "是不能推送的");
                continue;
            }
            // 移除旧标签
            Set<String> toRemove = property.oldValuesCopy();
            toRemove.removeAll(property.valuesCopy());

            // 添加新标签
            Set<String> toAdd = property.valuesCopy();
            toAdd.removeAll(property.oldValuesCopy());

            // 移除需要移除的标签
            for (String value : toRemove) {
                if (!value.isEmpty()) {
                    String tag = String.format("", property.key, value);
                    LogUtils.debug(TAG, "在推送服务上删除标签" + tag);
                    pushManager.removeTag(tag);
                }
            }

            // 添加需要添加的标签
            for (String value : toAdd) {
                if (!value.isEmpty()) {
                    String tag = String.format("", property.key, value);
                    LogUtils.debug(TAG, "在推送服务上添加标签" + tag);
                    pushManager.addTag(tag);
                }
            }
        }
    }

    private void finishUpload(IntervalRunner runner, Map<String, JupiterProperties.JupiterProperty> sent) {
        // 标记上传前读到的特征为已上传
        for (Map.Entry<String, JupiterProperties.JupiterProperty> entry : sent.entrySet()) {
            JupiterProperties.JupiterProperty property = entry.getValue();
            // Entries that were already uploaded are skipped, and markUploaded itself ignores
            // entries that were replaced after the copy.
            if (!property.uploaded) {
                properties.markUploaded(property);
            }
        }

        // The runner passed in is completion for a full upload and deferredRunner for an
        // unuploaded pass, so a full upload does not reset the deferred interval.
        runner.recordRun();
        // Saving after the marking writes the new uploaded flags to storage.
        persist();

        LogUtils.debug(TAG, "");
        logProperties(properties);
    }
}
