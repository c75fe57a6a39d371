package cn.callalin.android.message.activity;

import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.db.Db;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.MessageBadge;
import cn.callalin.android.message.api.MessageSyncManager;
import cn.callalin.android.message.db.MessageStore;
import cn.callalin.android.message.entity.MessageGroupEntity;
import cn.callalin.android.message.entity.MessageItemEntity;
import cn.callalin.android.message.view.MessageUnreadInfo;
import cn.callalin.android.message.web.bridge.MercuryWebBridge;
import cn.callalin.android.message.web.db.MessageDb;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.sdk.advert.ad.SdkTestSupport;
import stubs.server.StubServer;
import stubs.server.routes.SdkRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre syncs the messages the server holds for the device, counts them unread, and
 * the clean screen empties it; a sync asks only for what came after the last cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        // a fresh install: no messages kept, no cursor yet
        MessageDb.clearAllGroupItems();
        PreferenceUtils.putString("api_manager", "cursor", "");
    }

    static void putGroup(String groupId, String itemId, String title) throws Exception {
        JSONObject extra = new JSONObject(true);
        extra.put("title", title);
        extra.put("description", title + " text");
        JSONObject item = new JSONObject(true);
        item.put("itemId", itemId);
        item.put("showType", 2);
        item.put("postTime", System.currentTimeMillis());
        item.put("extraData", extra);
        JSONArray items = new JSONArray();
        items.add(item);
        JSONObject group = new JSONObject(true);
        group.put("groupId", groupId);
        group.put("title", "通知");
        group.put("attribute", 1);
        group.put("lastUpdateTime", System.currentTimeMillis());
        group.put("itemList", items);
        SdkTestSupport.post("http://master.mercury.example/api/open/message/put.htm", "application/json",
                group.toJSONString().getBytes("UTF-8"));
    }

    @Test
    public void messagesAreSyncedCountedAndCleared() throws Exception {
        putGroup("g1", "m1", "hello");
        Robolectric.buildActivity(MessageGroupActivity.class).setup();
        waitFor(() -> MercuryWebBridge.listMessages(0) != null && MercuryWebBridge.listMessages(0).size() == 1);
        MessageUnreadInfo unread = MessageBadge.computeUnreadInfo();
        assertEquals(1, unread.getTotalCount());
        assertEquals(MessageUnreadInfo.ShowStyle.Dot, unread.getShowStyle());

        MessageCleanActivity clean = Robolectric.buildActivity(MessageCleanActivity.class).setup().get();
        clean.findViewById(R.id.clean_message_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.confirm).performClick();
        waitFor(() -> MercuryWebBridge.listMessages(0) == null);
        assertEquals(0, MessageBadge.computeUnreadInfo().getTotalCount());
    }

    @Test
    public void syncAsksOnlyForMessagesAfterItsCursor() throws Exception {
        putGroup("g1", "m1", "first");
        MessageSyncManager.getInstance().fetchMessages();
        putGroup("g1", "m2", "second");
        MessageSyncManager.getInstance().fetchMessages();
        assertEquals("[, 1]", SdkRoutes.state(server).cursorsAsked.toString());
        assertEquals(2, MercuryWebBridge.listMessages(0).size());
    }

    /** Messages the older store kept move to the signed-in user: another user signed in later doesn't see them. */
    @Test
    public void olderMessagesMoveToTheSignedInUser() throws Exception {
        MessageGroupEntity group = new MessageGroupEntity();
        group.setGroupId("g0");
        group.setTitle("通知");
        group.setAttribute(1);
        group.setCount(1);
        group.setLastUpdateTime(System.currentTimeMillis());
        MessageItemEntity item = new MessageItemEntity();
        item.setGroupId("g0");
        item.setItemId("old1");
        item.setShowType(2);
        item.setPostTime(System.currentTimeMillis());
        item.setContent("{\"title\":\"旧消息\"}");
        Db legacy = new Db("mercury", 3);
        legacy.insert(group);
        legacy.insert(item);

        signIn("u-1");
        Robolectric.buildActivity(MessageGroupActivity.class).setup();
        waitFor(() -> MessageStore.getInstance().getGroups().isEmpty());
        assertEquals(1, MercuryWebBridge.listMessages(0).size());
        signIn("u-2");
        assertNull(MercuryWebBridge.listMessages(0));
    }

    private static void signIn(String id) {
        AuthUser user = new AuthUser();
        user.setCallalinId(id);
        user.setAuthToken("t-" + id);
        AccountManager.getInstance().setCurrentUser(user, false);
    }
}
