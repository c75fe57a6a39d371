package cn.callalin.android.message.entity;

/**
 * A message item of the old store (t_message_item).
 */
public class MessageItemEntity {
    private Long id;
    private String groupId;
    private String itemId;
    private int showType;
    private long postTime;
    private String counterUrlRename;
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getCounterUrlRename() {
        return counterUrlRename;
    }

    public void setCounterUrlRename(String counterUrlRename) {
        this.counterUrlRename = counterUrlRename;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
