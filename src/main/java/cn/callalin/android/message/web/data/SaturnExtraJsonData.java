package cn.callalin.android.message.web.data;

/**
 * Page data of a community message.
 */
public class SaturnExtraJsonData implements java.io.Serializable {
    private String title;
    private String content;
    private String userId;
    private String nickname;
    private String avatarUrl;
    private String clubName;
    private String from;
    private String location;
    private long commentId;
    private long topicId;
    private int topicType;
    private boolean manager;
    private String actionUrl;
    private String userActionUrl;
    private String chatActionUrl;
    private String replyActionUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getUserActionUrl() {
        return userActionUrl;
    }

    public void setUserActionUrl(String userActionUrl) {
        this.userActionUrl = userActionUrl;
    }

    public String getChatActionUrl() {
        return chatActionUrl;
    }

    public void setChatActionUrl(String chatActionUrl) {
        this.chatActionUrl = chatActionUrl;
    }

    public String getReplyActionUrl() {
        return replyActionUrl;
    }

    public void setReplyActionUrl(String replyActionUrl) {
        this.replyActionUrl = replyActionUrl;
    }

}
