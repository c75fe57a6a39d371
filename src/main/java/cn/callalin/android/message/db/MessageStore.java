/*
 * Deprecated singleton that reads message groups and items from the local database named mercury
 * at version 3. Groups come back with the newest update first, and a group's items with the newest
 * post first. clearAll calls delete on the item table and then on the group table.
 */
package cn.callalin.android.message.db;

import cn.callalin.android.core.db.Db;
import cn.callalin.android.core.db.NamedStringList;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.message.entity.MessageGroupEntity;
import cn.callalin.android.message.entity.MessageItemEntity;

import java.util.Collections;
import java.util.List;

/**
 * 消息存储帮助类，使用Mercury数据库
 */
@Deprecated
public class MessageStore {

    private static MessageStore instance = new MessageStore();
    private Db database = new Db("mercury", 3);

    private MessageStore() {
    }

    public static MessageStore getInstance() {
        return instance;
    }

    public List<MessageGroupEntity> getGroups() {
        return database.queryList(MessageGroupEntity.class,
                NamedStringList.of("select * from t_message_group order by last_update_time desc"));
    }

    public void clearAll() {
        database.delete(MessageItemEntity.class, "");
        database.delete(MessageGroupEntity.class, "");
    }

    public List<MessageItemEntity> getItems(String groupId) {
        // A null or empty groupId returns an immutable empty list without querying the database.
        return StringUtils.isEmpty(groupId) ? Collections.<MessageItemEntity>emptyList() : database.queryList(MessageItemEntity.class,
                NamedStringList.of("select * from t_message_item where group_id = ? order by post_time desc", groupId));
    }
}
