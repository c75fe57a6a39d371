/*
 * Works out what the message badge should show from two unread counts read from MessageDb: one for
 * the current user's id and one queried with null. The user's count takes priority and is shown as
 * a number; otherwise the null-query count is shown as a dot. broadcastUnreadCount sends the
 * result as a local broadcast.
 */
package cn.callalin.android.message;

import android.content.Intent;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.message.view.MessageUnreadInfo;
import cn.callalin.android.message.web.db.MessageDb;

import org.jetbrains.annotations.NotNull;

public class MessageBadge {
    /**
     * 统计
     */
    @NotNull
    public static MessageUnreadInfo computeUnreadInfo() {
        AuthUser user = AccountManager.getInstance().getCurrentUser();
        // With no current user, the user-specific count is 0 and that MessageDb query is not made.
        int unreadCountWithConsiderAuthUser = user == null ? 0 : MessageDb.getTotalUnReadCount(user.getCallalinId());
        int unreadCountNoConsiderAuthUser = MessageDb.getTotalUnReadCount(null);
        MessageUnreadInfo unreadInfo = new MessageUnreadInfo();
        // Example: a user count of 3 and a null-query count of 2 give Digital with 3 and a total
        // of 5. Counts of 0 and 2 give Dot with 2 and a total of 2. Both 0 give NONE.
        if (unreadCountWithConsiderAuthUser > 0) {
            unreadInfo.setShowStyle(MessageUnreadInfo.ShowStyle.Digital);
            unreadInfo.setShowCount(unreadCountWithConsiderAuthUser);
        } else if (unreadCountNoConsiderAuthUser > 0) {
            unreadInfo.setShowStyle(MessageUnreadInfo.ShowStyle.Dot);
            unreadInfo.setShowCount(unreadCountNoConsiderAuthUser);
        } else {
            unreadInfo.setShowStyle(MessageUnreadInfo.ShowStyle.NONE);
            unreadInfo.setShowCount(0);
        }
        // The total is the plain sum of both counts, whichever style was chosen.
        unreadInfo.setTotalCount(unreadCountWithConsiderAuthUser + unreadCountNoConsiderAuthUser);
        return unreadInfo;
    }

    public static void broadcastUnreadCount() {
        MessageUnreadInfo unreadInfo = computeUnreadInfo();
        Intent intent = new Intent("cn.callalin.android.mercury.MESSAGE_COUNT_CHANGED");
        intent.putExtra("number_message_count", unreadInfo.getShowCount());
        intent.putExtra("total_message_count", unreadInfo.getTotalCount());
        // The new-message flag is sent as true on every broadcast, even when both counts are zero.
        intent.putExtra("has_new_message", true);
        AppConfig.getBroadcastManager().sendBroadcast(intent);
    }
}
