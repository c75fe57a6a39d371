/*
 * Converts legacy message-box data and server message groups into MercuryMessageEntity rows and
 * MessageJsonData objects for the web layer. Migration reads every stored group and its items from
 * MessageStore, maps each item through the group-type, show-type and extra converters,
 * bulk-inserts the result into MessageDb and then clears the old store. Fetched MessageGroupData
 * goes through the same converters, except that IM items collapse into one summary row per group.
 * The extra converters reparse each item's JSON into a type-specific data class and serialize a
 * web-facing extra object with fastjson.
 */
package cn.callalin.android.message.web.db;

import android.support.annotation.NonNull;
import android.util.Log;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.avatar.api.UserProfileClient;
import cn.callalin.android.message.api.data.MessageGroupData;
import cn.callalin.android.message.api.data.MessageItemData;
import cn.callalin.android.message.api.data.item.CampaignData;
import cn.callalin.android.message.api.data.item.ChatData;
import cn.callalin.android.message.api.data.item.MultiMessageData;
import cn.callalin.android.message.api.data.item.MultiSubMessageData;
import cn.callalin.android.message.api.data.item.SaturnData;
import cn.callalin.android.message.api.data.item.WeixinImageData;
import cn.callalin.android.message.api.data.item.WeixinTextData;
import cn.callalin.android.message.api.data.item.WzMishuData;
import cn.callalin.android.message.db.MessageStore;
import cn.callalin.android.message.entity.MessageGroupEntity;
import cn.callalin.android.message.entity.MessageItemEntity;
import cn.callalin.android.message.web.util.ShowTypes;
import cn.callalin.android.message.web.data.ChatExtraJsonData;
import cn.callalin.android.message.web.data.IMExtraJsonData;
import cn.callalin.android.message.web.data.LargeImageExtraJsonData;
import cn.callalin.android.message.web.data.LittleImageExtraJsonData;
import cn.callalin.android.message.web.data.MessageJsonData;
import cn.callalin.android.message.web.data.MultiImageExtraJsonData;
import cn.callalin.android.message.web.data.MultiImageSubItemJsonData;
import cn.callalin.android.message.web.data.SaturnExtraJsonData;
import cn.callalin.android.message.web.data.TextExtraJsonData;
import cn.callalin.android.message.web.data.WzMiShuExtraJsonData;
import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MessageDataService {


    /**
     * Shared profile client; fillUserInfoForIm uses it to look up the missing title and avatar of
     * an IM row.
     */
    private static final UserProfileClient USER_API = new UserProfileClient();

    /**
     * Holds only static helpers, so instances are never created.
     */
    private MessageDataService() {
    }

    /**
     * 执行数据迁移
     */
    public static void migrateLegacyData() {
        // Without a signed-in user there is nothing to migrate, and nothing is scheduled.
        if (AccountManager.getInstance().getCurrentUser() == null) {
            return;
        }
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from reading, converting or inserting lands here and is only
                    // printed. In debug builds it also shows a toast. Because doMigrate clears the
                    // old store only after a successful insert, a failed run leaves the legacy
                    // data in place for a later attempt.
                    doMigrate();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (AppConfig.isDebug()) {
                        DialogUtils.showToast("迁移消息失败");
                    }
                }
            }
        });
    }

    /**
     * 补充IM消息缺失用户信息
     */
    public static void fillUserInfoForIm(MercuryMessageEntity entity) {
        // Only IM summary rows (show type 100) carry an IMExtraJsonData extra, so every other row
        // is skipped.
        if (entity == null
                || entity.getShowType() != 100) {
            return;
        }
        String extra = entity.getExtra();
        if (StringUtils.isNotEmpty(extra)) {
            try {
                IMExtraJsonData jsonData = JSON.parseObject(extra, IMExtraJsonData.class);
                // Rows that already have a title are left alone, so calling this again after a
                // successful fill makes no network request.
                if (jsonData != null && StringUtils.isEmpty(jsonData.getTitle())) {
                    // Profile fetch is synchronous. If it fails or returns no user, the exception
                    // is caught below and the row is neither rewritten nor updated.
                    AuthUser user = USER_API.fetchProfile(jsonData.getUserId());
                    jsonData.setAvatarUrl(user.getAvatar());
                    jsonData.setTitle(user.getNickname());
                    // The extra is reserialized and written back with MessageDb.update, so the
                    // filled title and avatar persist for later reads.
                    entity.setExtra(JSON.toJSONString(jsonData));
                    MessageDb.update(entity);
                    LogUtils.debug("Mercury", "补充IM缺失数据成功");
                }
            } catch (Exception e) {
                LogUtils.error("Mercury", e);
            }
        }
    }

    /**
     * 将MessageGroupData的数据转化为MercuryMessageEntity
     */
    public static List<MercuryMessageEntity> convertRootDataToEntity(MessageGroupData groupData, String userId) {
        // Returns null rather than an empty list when the group has no items, so callers must
        // check for null.
        if (ListUtils.isEmpty(groupData.getItemList())) {
            return null;
        }
        List<MercuryMessageEntity> entityList = new ArrayList<MercuryMessageEntity>();
        // IM items in one group collapse into a single summary row. Example: items with show types
        // 100, 100 and 2, in a group with attribute 1 and a non-empty groupId, yield one IM row
        // plus one text row, two entities in all.
        boolean imAdded = false;
        for (MessageItemData item : groupData.getItemList()) {
            if (convertToWebGroupType(groupData.getGroupId(), item.getShowType(), groupData.getAttribute())
                    == 2) {
                if (!imAdded) {
                    // Summary is built from the group and its first item, not from the item that
                    // triggered this branch.
                    entityList.add(convertImRootDataToEntity(groupData, userId));
                    imAdded = true;
                }
            } else {
                entityList.add(convertMessageJsonDataToEntity(convertMessageItemDataToJsonData(groupData, item), userId));
            }
        }

        return entityList;
    }

    @NonNull
    public static MessageJsonData convertForWebDataService(MercuryMessageEntity entity) {
        MessageJsonData jsonData = new MessageJsonData();
        jsonData.setCounterUrl(entity.getCounterUrl());
        jsonData.setExtra(entity.getExtra());
        jsonData.setGroupType(entity.getGroupType());
        jsonData.setItemId(entity.getItemId());
        jsonData.setPostTime(entity.getPostTime());
        jsonData.setShowType(entity.getShowType());
        jsonData.setUnReadCount(entity.getUnreadCount());
        jsonData.setEventName(entity.getEventName());
        return jsonData;
    }

    private static void doMigrate() {
        // Reads every legacy group. An empty store skips both the insert and the clear.
        List<MessageGroupEntity> groupList = MessageStore.getInstance().getGroups();
        if (ListUtils.isNotEmpty(groupList)) {
            List<MercuryMessageEntity> allList = new ArrayList<MercuryMessageEntity>();
            for (MessageGroupEntity group : groupList) {
                List<MercuryMessageEntity> entityList = convertItemsToEntity(group);
                if (ListUtils.isNotEmpty(entityList)) {
                    allList.addAll(entityList);
                }
            }
            // Inserts all converted rows in one call before clearing the legacy store. Reversing
            // these two steps would lose data whenever the insert throws.
            MessageDb.insert(allList);
            MessageStore.getInstance().clearAll();
            if (AppConfig.isDebug()) {
                DialogUtils.showToast("迁移了" + allList.size() + "条数据。");
            }
        }
    }

    private static MercuryMessageEntity convertItemToEntity(MessageGroupEntity group,
                                                            MessageItemEntity item) {
        MercuryMessageEntity entity = new MercuryMessageEntity();

        // Legacy items keep their counter URL under the getCounterUrlRename accessor.
        entity.setCounterUrl(item.getCounterUrlRename());
        int webGroupType = convertToWebGroupType(group.getGroupId(), item.getShowType(), group.getAttribute());
        entity.setGroupType(webGroupType);
        entity.setPostTime(item.getPostTime());
        entity.setItemId(item.getItemId());
        // The group's unread count is copied onto every item of that group, unlike fetched data,
        // which always starts at 0.
        entity.setUnreadCount(group.getCount());
        // Web show type is derived from the already computed group type, so IM groups always map
        // to 100.
        entity.setShowType(convertToWebShowType(entity.getGroupType(), item.getShowType()));
        entity.setEventName(group.getEventName());
        String realExtra = item.getContent();

        // Conversion takes the legacy show type, not the web one, so the extra matches the item's
        // original format.
        entity.setExtra(convertToWebExtra(item.getShowType(), group.getGroupId(), group.getTitle(), group.getIconUrl(), realExtra));
        // Migration runs for the signed-in user, whose rows these are, as with fetched messages:
        // only group type 1 stays without a user.
        AuthUser user = AccountManager.getInstance().getCurrentUser();
        // Group type 1 rows belong to no user. Every other type is tied to the signed-in user's
        // id, or to null if no one is signed in.
        entity.setUserId(entity.getGroupType() == 1 || user == null ? null : user.getCallalinId());
        return entity;
    }

    private static MessageJsonData convertMessageItemDataToJsonData(MessageGroupData groupData,
                                                                    MessageItemData item) {
        MessageJsonData jsonData = new MessageJsonData();
        jsonData.setCounterUrl(item.getCounterUrl());
        int webGroupType = convertToWebGroupType(groupData.getGroupId(), item.getShowType(), groupData.getAttribute());
        jsonData.setGroupType(webGroupType);
        jsonData.setPostTime(item.getPostTime());
        jsonData.setItemId(item.getItemId());
        // Freshly fetched items start with no unread count.
        jsonData.setUnReadCount(0);
        jsonData.setShowType(convertToWebShowType(jsonData.getGroupType(), item.getShowType()));
        jsonData.setEventName(groupData.getEventName());
        jsonData.setExtra(convertToWebExtra(item.getShowType(), groupData.getGroupId(), groupData.getTitle(), groupData.getIconUrl(),
                JSON.toJSONString(item.getExtraData())));
        return jsonData;
    }

    private static MercuryMessageEntity convertMessageJsonDataToEntity(MessageJsonData jsonData, String userId) {
        MercuryMessageEntity entity = new MercuryMessageEntity();
        entity.setExtra(jsonData.getExtra());
        entity.setShowType(jsonData.getShowType());
        entity.setItemId(jsonData.getItemId());
        entity.setCounterUrl(jsonData.getCounterUrl());
        entity.setUnreadCount(jsonData.getUnReadCount());
        entity.setPostTime(jsonData.getPostTime());
        entity.setGroupType(jsonData.getGroupType());
        entity.setEventName(jsonData.getEventName());
        // An item without an id gets a random UUID so it can still be stored as its own row. The
        // verbose log records its show type and extra for tracing.
        if (StringUtils.isEmpty(entity.getItemId())) {
            entity.setItemId(UUID.randomUUID().toString());
            Log.v("无itemId", entity.getShowType() + ":" + entity.getExtra());
        }
        // As in migration, group type 1 rows are not bound to a user, and all other rows take the
        // given userId.
        entity.setUserId(entity.getGroupType() == 1 ? null : userId);
        return entity;
    }

    private static List<MercuryMessageEntity> convertItemsToEntity(MessageGroupEntity group) {
        // Returns null, not an empty list, for a group with no items. doMigrate checks for this
        // before adding.
        List<MessageItemEntity> itemList = MessageStore.getInstance().getItems(group.getGroupId());
        List<MercuryMessageEntity> entityList = null;
        if (ListUtils.isNotEmpty(itemList)) {
            entityList = new ArrayList<MercuryMessageEntity>();
            for (MessageItemEntity item : itemList) {
                entityList.add(convertItemToEntity(group, item));
            }
        }
        return entityList;
    }


    // attribute不为1时为1；无groupId时为-1；IM消息(showType 100)为2；其余为0
    private static int convertToWebGroupType(String groupId, int showType, int attribute) {
        // Checks run in order, so the attribute check wins over the others. Example: attribute 0
        // with show type 100 gives 1, not 2. With attribute 1, an empty groupId gives -1 before
        // the show type is looked at.
        if (attribute != 1) {
            return 1;
        }
        if (StringUtils.isEmpty(groupId)) {
            return -1;
        }
        if (showType == 100) {
            return 2;
        }
        return 0;
    }

    // IM分组固定为100，不支持的showType返回-1
    private static int convertToWebShowType(int webGroupType, int showType) {
        // IM groups always show as 100, whatever the item's own show type.
        if (webGroupType == 2) {
            return 100;
        }
        // Show types outside the ShowTypes set become -1, marking the row as unsupported for the
        // web view.
        if (!ShowTypes.getShowTypes().contains(showType)) {
            return -1;
        }
        return showType;
    }

    private static String convertToWebExtra(int showType, String groupId, String groupTitle, String avatarUrl, String extra) {
        // Known show types 1 to 8 are rewritten into their web extra format, and each converter
        // returns null if parsing fails. Any other show type, including 100, passes the original
        // extra through unchanged.
        switch (showType) {
            case 2:
                extra = convertToWebText(avatarUrl, extra);
                break;
            case 3:
                extra = convertToWebLittleImage(avatarUrl, extra);
                break;
            case 4:
                extra = convertToWebLargeImage(avatarUrl, extra);
                break;
            case 5:
                extra = convertToWebWzMiShu(extra);
                break;
            case 6:
                extra = convertToWebLargeActiveImage(avatarUrl, extra);
                break;
            case 7:
                extra = convertToWebMisc(avatarUrl, extra);
                break;
            case 8:
                extra = convertToWebChat(groupTitle, avatarUrl, extra);
                break;
            case 1:
                extra = convertToWebSaturn(groupId, extra);
                break;
            default:
        }
        return extra;
    }

    private static String convertToWebChat(String groupTitle, String avatarUrl, String extra) {
        try {
            // A null parse result, such as from an empty extra, yields null rather than an empty
            // web extra.
            ChatData chatData = JSON.parseObject(extra, ChatData.class);
            if (chatData == null) {
                return null;
            } else {
                ChatExtraJsonData jsonData = new ChatExtraJsonData();
                // Chat's own icon takes priority over the group avatar, which is used only when
                // the icon is empty.
                jsonData.setAvatarUrl(StringUtils.isEmpty(chatData.getIconUrl()) ?
                        avatarUrl : chatData.getIconUrl());
                // Group title is the default heading and is replaced by the chat topic when one
                // exists. The chat's own title becomes the body text.
                jsonData.setTitle(groupTitle);
                if (StringUtils.isNotEmpty(chatData.getTopic())) {
                    jsonData.setTitle(chatData.getTopic());
                }
                jsonData.setContent(chatData.getTitle());
                return JSON.toJSONString(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertToWebMisc(String avatarUrl, String extra) {
        try {
            // If the parse returns null, the next getter throws, and the catch below turns that
            // into a null extra.
            MultiMessageData messageData = JSON.parseObject(extra, MultiMessageData.class);
            MultiImageExtraJsonData jsonData = new MultiImageExtraJsonData();
            jsonData.setActionUrl(messageData.getActionUrl());
            jsonData.setAvatarUrl(avatarUrl);
            jsonData.setLabel(messageData.getLabel());
            jsonData.setImageUrl(messageData.getImageUrl());
            // Fields are swapped for the web format: the item's title becomes the content and its
            // topic becomes the heading.
            jsonData.setContent(messageData.getTitle());
            jsonData.setTitle(messageData.getTopic());
            // Sub-items are copied only when present, so an empty list leaves iconTextList unset
            // rather than empty.
            if (ListUtils.isNotEmpty(messageData.getIconTextList())) {
                List<MultiImageSubItemJsonData> subItemJsonDataList = new ArrayList<MultiImageSubItemJsonData>();
                for (MultiSubMessageData data : messageData.getIconTextList()) {
                    MultiImageSubItemJsonData subItemJsonData = new MultiImageSubItemJsonData();
                    subItemJsonData.setActionUrl(data.getActionUrl());
                    subItemJsonData.setImageUrl(data.getIconUrl());
                    subItemJsonData.setTitle(data.getTitle());
                    subItemJsonDataList.add(subItemJsonData);
                }
                jsonData.setIconTextList(subItemJsonDataList);
            }
            return JSON.toJSONString(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertToWebLargeActiveImage(String avatarUrl, String extra) {
        try {
            CampaignData campaignData = JSON.parseObject(extra, CampaignData.class);
            LargeImageExtraJsonData jsonData = new LargeImageExtraJsonData();
            jsonData.setActionUrl(campaignData.getActionUrl());
            jsonData.setAvatarUrl(avatarUrl);
            jsonData.setContent(campaignData.getDescription());
            jsonData.setLabel(campaignData.getLabel());
            jsonData.setTitle(campaignData.getTitle());
            // Campaign icon URL is used as the large image, and the group avatar is used as the
            // avatar.
            jsonData.setImageUrl(campaignData.getIconUrl());
            return JSON.toJSONString(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertToWebWzMiShu(String extra) {
        try {
            WzMishuData wzMishuData = JSON.parseObject(extra, WzMishuData.class);
            WzMiShuExtraJsonData jsonData = new WzMiShuExtraJsonData();
            jsonData.setActionUrl(wzMishuData.getActionUrl());
            // Avatar comes from the item's own icon; the group avatar passed to convertToWebExtra
            // is not used for this type.
            jsonData.setAvatarUrl(wzMishuData.getIconUrl());
            jsonData.setText1(wzMishuData.getText1());
            jsonData.setText2(wzMishuData.getText2());
            jsonData.setText3(wzMishuData.getText3());
            return JSON.toJSONString(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertToWebLargeImage(String avatarUrl, String extra) {
        try {
            // Large- and little-image items share one source class and differ only in the web
            // extra class they produce.
            WeixinImageData weixinImageData = JSON.parseObject(extra, WeixinImageData.class);
            LargeImageExtraJsonData jsonData = new LargeImageExtraJsonData();
            jsonData.setActionUrl(weixinImageData.getActionUrl());
            jsonData.setAvatarUrl(avatarUrl);
            jsonData.setContent(weixinImageData.getDescription());
            jsonData.setLabel(weixinImageData.getLabel());
            jsonData.setTitle(weixinImageData.getTitle());
            jsonData.setImageUrl(weixinImageData.getImageUrl());
            return JSON.toJSONString(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertToWebLittleImage(String avatarUrl, String extra) {
        try {
            WeixinImageData weixinImageData = JSON.parseObject(extra, WeixinImageData.class);
            LittleImageExtraJsonData jsonData = new LittleImageExtraJsonData();
            jsonData.setActionUrl(weixinImageData.getActionUrl());
            jsonData.setAvatarUrl(avatarUrl);
            jsonData.setContent(weixinImageData.getDescription());
            jsonData.setLabel(weixinImageData.getLabel());
            jsonData.setTitle(weixinImageData.getTitle());
            jsonData.setImageUrl(weixinImageData.getImageUrl());
            return JSON.toJSONString(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertToWebText(String avatarUrl, String extra) {
        try {
            WeixinTextData weixinTextData = JSON.parseObject(extra, WeixinTextData.class);
            // Text items carry no image URL; only the avatar, label, title, description and action
            // URL are copied.
            TextExtraJsonData jsonData = new TextExtraJsonData();
            jsonData.setActionUrl(weixinTextData.getActionUrl());
            jsonData.setAvatarUrl(avatarUrl);
            jsonData.setContent(weixinTextData.getDescription());
            jsonData.setLabel(weixinTextData.getLabel());
            jsonData.setTitle(weixinTextData.getTitle());
            return JSON.toJSONString(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertToWebSaturn(String groupId, String extra) {
        try {
            SaturnData saturnData = JSON.parseObject(extra, SaturnData.class);
            SaturnExtraJsonData jsonData = new SaturnExtraJsonData();
            jsonData.setAvatarUrl(saturnData.getUserAvatar());
            jsonData.setClubName(saturnData.getClubName());
            jsonData.setCommentId(saturnData.getCommentId());
            jsonData.setTitle(saturnData.getTitle());
            jsonData.setContent(saturnData.getDescription());
            jsonData.setNickname(saturnData.getNickname());
            jsonData.setUserId(saturnData.getUserId());
            jsonData.setFrom(saturnData.getFrom());
            jsonData.setLocation(saturnData.getLocation());
            jsonData.setTopicId(saturnData.getTopicId());
            jsonData.setTopicType(saturnData.getTopicType());
            jsonData.setManager(saturnData.isManager());
            // Description text is kept as content only for group c-53. It is cleared for all other
            // groups.
            if (!"c-53".equals(groupId)) {
                jsonData.setContent(null);
            }
            // Sender is treated as special when the id matches the fixed id or is "0". Special
            // senders get no profile link, and this flag also decides the chat link for group
            // c-56.
            boolean isSpecialUser = "63dd17ad8623dd33f9363987c77d752fd122e822".equals(saturnData.getUserId()) || "0".equals(saturnData.getUserId());

            //userId为空或为特殊用户时不设置用户主页链接
            if (StringUtils.isEmpty(saturnData.getUserId()) || isSpecialUser) {
                //nothing
            } else {
                // Profile link goes to the user detail page with the sender's userId and a
                // messageBox origin marker.
                jsonData.setUserActionUrl("http://saturn.nav.example/user/detail?userId=" + saturnData.getUserId() + "&from=messageBox");
            }

            // No private chat link for groups c-53 and c-55. In c-56 the link is added only for
            // special senders. Every other group always gets it, even when the userId is empty.
            if ("c-53".equals(groupId) || "c-55".equals(groupId) || (!isSpecialUser && "c-56".equals(groupId))) {
                //nothing
            } else {
                jsonData.setChatActionUrl("http://im.nav.example/chat?type=private&id=" + saturnData.getUserId());
            }

            // Reply links exist only for c-53 and c-56. The blank value set first is always
            // replaced by the built URL.
            if ("c-53".equals(groupId) || "c-56".equals(groupId)) {
                jsonData.setReplyActionUrl("");
                StringBuilder builder = new StringBuilder();
                builder.append("http://saturn.nav.example/topic/reply?topicType=");
                builder.append(saturnData.getTopicType());
                // commentId and topicId are appended only when positive, while topicType is always
                // present. Example: topicType 2, commentId 0, topicId 7 and nickname a give a
                // query of topicType=2&topicId=7&hint=@a.
                if (saturnData.getCommentId() > 0) {
                    builder.append("&commentId=")
                            .append(saturnData.getCommentId());
                }
                if (saturnData.getTopicId() > 0) {
                    builder.append("&topicId=")
                            .append(saturnData.getTopicId());
                }
                builder.append("&hint=@")
                        .append(saturnData.getNickname());
                jsonData.setReplyActionUrl(builder.toString());
            }

            // An explicit action URL from the data always wins. Otherwise a topicType of 0 or less
            // falls back to the profile link, which may itself be null for special or missing
            // users.
            if (StringUtils.isEmpty(saturnData.getActionUrl())) {
                if (saturnData.getTopicType() <= 0) {
                    jsonData.setActionUrl(jsonData.getUserActionUrl());
                } else {
                    // Detail link always carries topicType, topicId and commentId, even when they
                    // are zero, unlike the reply link.
                    StringBuilder builder = new StringBuilder();
                    builder.append("http://saturn.nav.example/topic/detail?");
                    builder.append("topicType=").append(jsonData.getTopicType());
                    builder.append("&topicId=").append(jsonData.getTopicId());
                    builder.append("&commentId=").append(jsonData.getCommentId());
                    builder.append("&from=messageBox");
                    jsonData.setActionUrl(builder.toString());
                }
            } else {
                jsonData.setActionUrl(saturnData.getActionUrl());
            }

            return JSON.toJSONString(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<MessageJsonData> convertForWebDataService(List<MercuryMessageEntity> entityList) {
        // Returns null for a null or empty list, matching the other list converters, so callers
        // must handle null.
        if (ListUtils.isEmpty(entityList)) {
            return null;
        }
        List<MessageJsonData> jsonDataList = new ArrayList<MessageJsonData>();
        for (MercuryMessageEntity entity : entityList) {
            jsonDataList.add(convertForWebDataService(entity));
        }
        return jsonDataList;
    }

    /**
     * 将im消息转换为数据库实体
     */
    private static MercuryMessageEntity convertImRootDataToEntity(MessageGroupData groupData, String userId) {
        // Also returns null for an empty item list, although convertRootDataToEntity only calls
        // this after finding at least one item.
        if (ListUtils.isEmpty(groupData.getItemList())) {
            return null;
        }
        // Group type, item id and message fields all come from the first item.
        MessageItemData itemData = groupData.getItemList().get(0);
        MercuryMessageEntity entity = new MercuryMessageEntity();
        int webGroupType = convertToWebGroupType(groupData.getGroupId(), itemData.getShowType(), groupData.getAttribute());
        entity.setGroupType(webGroupType);
        // Summary row uses the group's last update time instead of any single item's post time.
        entity.setPostTime(groupData.getLastUpdateTime());
        entity.setItemId(itemData.getItemId());
        entity.setUnreadCount(0);
        entity.setEventName(groupData.getEventName());
        // Unlike convertMessageJsonDataToEntity, the userId is set unconditionally, even for group
        // type 1.
        entity.setUserId(userId);
        entity.setShowType(convertToWebShowType(entity.getGroupType(), 100));
        IMExtraJsonData extraJsonData = new IMExtraJsonData();
        // Heading, content and avatar come from the group, so the summary shows the conversation
        // rather than a single message.
        extraJsonData.setTitle(groupData.getTitle());
        extraJsonData.setContent(groupData.getDescription());
        extraJsonData.setAvatarUrl(groupData.getIconUrl());
        // Without extra data the summary has no chat link, target user or message id.
        // fillUserInfoForIm then cannot fetch a profile for it.
        if (itemData.getExtraData() != null) {
            // targetId and message_id are cast to String, so a non-string value throws
            // ClassCastException here, and it is not caught in this method.
            String targetId = (String) itemData.getExtraData().get("targetId");
            extraJsonData.setActionUrl("http://im.nav.example/chat?type=private&id=" + targetId);
            extraJsonData.setUserId(targetId);
            extraJsonData.setMessageId((String) itemData.getExtraData().get("message_id"));
        }
        entity.setExtra(JSON.toJSONString(extraJsonData));
        return entity;
    }
}
