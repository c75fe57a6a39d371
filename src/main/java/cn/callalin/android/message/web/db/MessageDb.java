package cn.callalin.android.message.web.db;

import cn.callalin.android.core.db.Db;
import cn.callalin.android.core.db.NamedStringList;
import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the message centre (database "mercury_web", table t_mercury_message). A message
 * stored for the first time counts as unread until the page marks it read.
 */
public class MessageDb {

    private static final Db db = new Db("mercury_web", 1);

    private MessageDb() {
    }

    /**
     * Stores the messages not stored yet (by item id and user) and returns those.
     */
    public static synchronized List<MercuryMessageEntity> insert(List<MercuryMessageEntity> entities) {
        List<MercuryMessageEntity> inserted = new ArrayList<>();
        if (entities == null) {
            return inserted;
        }
        for (MercuryMessageEntity entity : entities) {
            if (entity == null || find(entity.getItemId(), entity.getUserId()) != null) {
                continue;
            }
            if (entity.getUnreadCount() <= 0) {
                entity.setUnreadCount(1);
            }
            db.insert(entity);
            inserted.add(entity);
        }
        return inserted;
    }

    private static MercuryMessageEntity find(String itemId, String userId) {
        NamedStringList sql = NamedStringList.of("select * from t_mercury_message where item_id = ?"
                + (userId == null ? " and user_id is null" : " and user_id = ?"), itemId);
        if (userId != null) {
            sql.add(userId);
        }
        List<MercuryMessageEntity> list = db.queryList(MercuryMessageEntity.class, sql);
        return list.isEmpty() ? null : list.get(0);
    }

    public static synchronized void update(MercuryMessageEntity entity) {
        if (entity == null || entity.getId() == null) {
            return;
        }
        db.save(entity);
    }

    /**
     * Messages of one group type for the user (and those for everyone), newest first.
     */
    public static List<MercuryMessageEntity> queryByGroupType(int groupType, String userId) {
        NamedStringList sql = NamedStringList.of("select * from t_mercury_message where group_type = ? and (user_id is null"
                + (userId == null ? ")" : " or user_id = ?)") + " order by post_time desc", String.valueOf(groupType));
        if (userId != null) {
            sql.add(userId);
        }
        return db.queryList(MercuryMessageEntity.class, sql);
    }

    /**
     * Marks one message read; returns the rows changed.
     */
    public static synchronized int markRead(String itemId) {
        int changed = 0;
        for (MercuryMessageEntity entity : db.queryList(MercuryMessageEntity.class,
                NamedStringList.of("select * from t_mercury_message where item_id = ? and unread_count > 0", itemId))) {
            entity.setUnreadCount(0);
            db.save(entity);
            changed++;
        }
        return changed;
    }

    /**
     * Sum of unread messages of userId; a null userId counts the messages for everyone.
     */
    public static int getTotalUnReadCount(String userId) {
        NamedStringList sql = NamedStringList.of("select * from t_mercury_message where unread_count > 0 and "
                + (userId == null ? "user_id is null" : "user_id = ?"));
        if (userId != null) {
            sql.add(userId);
        }
        int total = 0;
        for (MercuryMessageEntity entity : db.queryList(MercuryMessageEntity.class, sql)) {
            total += entity.getUnreadCount();
        }
        return total;
    }

    /**
     * Removes every stored message.
     */
    public static synchronized int clearAllGroupItems() {
        return db.delete(MercuryMessageEntity.class, null);
    }
}
