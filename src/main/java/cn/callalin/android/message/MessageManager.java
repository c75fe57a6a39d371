/*
 * Stores message groups from the server in MessageDb and forwards each newly inserted message to a
 * single registered listener. saveMessages inserts one group at a time, fills IM user info into
 * each returned entity and converts it to MessageJsonData. After all groups it sets the
 * message-center preference flag and logs an event. SaveMessagesTask wraps the same call as a
 * Runnable whose fields the caller fills before running it.
 */
package cn.callalin.android.message;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.message.api.data.MessageGroupData;
import cn.callalin.android.message.api.data.MessageRootData;
import cn.callalin.android.message.statistics.EventStatistics;
import cn.callalin.android.message.web.data.MessageJsonData;
import cn.callalin.android.message.web.db.MessageDataService;
import cn.callalin.android.message.web.db.MessageDb;
import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;

import java.util.List;

/**
 * 消息管理类
 */
public class MessageManager {
    public interface Listener {
        void onMessage(MessageJsonData message);
    }

    private static class InstanceHolder {
        private static MessageManager INSTANCE = new MessageManager();
    }

    /**
     * All three fields must be set before run, which calls saveMessages on the given manager with
     * the stored data and extra string.
     */
    static class SaveMessagesTask implements Runnable {
        MessageRootData data;
        String extra;
        MessageManager manager;

        @Override
        public void run() {
            this.manager.saveMessages(this.data, this.extra);
        }
    }

    public static MessageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MessageManager() {
    }

    private Listener listener;

    /**
     * 保存消息
     */
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void saveMessages(MessageRootData message, String func) {
        // A null root or an empty item list returns before anything is written, including the
        // preference flag.
        if (message == null || ListUtils.isEmpty(message.getItemList())) {
            return;
        }
        List<MessageGroupData> groups = message.getItemList();
        for (MessageGroupData group : groups) {
            // Null or empty groups are skipped one by one, and the other groups in the list are
            // still saved.
            if (group == null || ListUtils.isEmpty(group.getItemList())) {
                continue;
            }
            List<MercuryMessageEntity> entityList = MessageDb.insert(
                    MessageDataService.convertRootDataToEntity(group, func));
            // Only entities returned by insert reach the listener, so messages that insert does
            // not return are never reported.
            if (!ListUtils.isEmpty(entityList)) {
                for (MercuryMessageEntity entity : entityList) {
                    // User info is filled in before the entity is converted, so the conversion
                    // sees the enriched entity.
                    MessageDataService.fillUserInfoForIm(entity);
                    MessageJsonData jsonMsg = MessageDataService.convertForWebDataService(entity);
                    if (listener != null) {
                        listener.onMessage(jsonMsg);
                    }
                }
            }
        }
        // This runs once per call after all groups, even when no entity was inserted.
        PreferenceUtils.putBoolean("message_center", "show_message_icon", true);
        EventStatistics.onEvent("");
    }

    @Deprecated
    public void refreshBadge(boolean b) {
        MessageBadge.broadcastUnreadCount();
    }

    /**
     * Only one listener is kept. Setting another replaces it, and null stops delivery.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
