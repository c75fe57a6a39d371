// Stand-in for ShareSDK (Mob, not served by Maven Central): one share/sign-in platform. Sharing goes
// through the platform's own app and SDK, which the app does not carry, so it ends by telling the
// listener (on the main thread) onError with the reason. Signing in (showUser) stands in for the
// platform's app: it answers the account signed in there, as whoever plays that app (a test, the
// console) set it with setClientUser, storing it in the PlatformDb and handing it to onComplete;
// with none set it ends in onError. The developer info read from assets/ShareSDK.xml is kept as is.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;
    public static final int SHARE_VIDEO = 6;
    public static final int SHARE_APPS = 7;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PlatformDb db;
    private volatile PlatformActionListener listener;
    /** The account signed in to the platform's own app (PlatformDb keys: userID, token, nickname, icon, gender...). */
    private volatile HashMap<String, String> clientUser;

    protected Platform() {
        db = new PlatformDb(getName());
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** A value of this platform's entry in assets/ShareSDK.xml, or null. */
    public String getDevinfo(String key) {
        return ShareSDK.getDevinfo(getName(), key);
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void share(ShareParams params) {
        ShareSDK.logApiEvent(getName() + ".share", 1);
        fail(ACTION_SHARE, new IllegalStateException(getName() + ": the platform's client SDK is not available, nothing was shared"));
    }

    /**
     * Plays the platform's own app: the account signed in there (its user id and token at least),
     * or null for none. Stand-in only; the real SDK gets it from that app.
     */
    public void setClientUser(Map<String, String> user) {
        clientUser = user == null ? null : new HashMap<>(user);
    }

    /** Signs in (if needed) and fetches the user; account is the user to fetch, null for oneself. */
    public void showUser(String account) {
        ShareSDK.logApiEvent(getName() + ".showUser", 1);
        final HashMap<String, String> user = clientUser;
        if (account != null || user == null || user.get("userID") == null || user.get("token") == null) {
            fail(ACTION_USER_INFOR, new IllegalStateException(getName() + ": no account is signed in to the platform's app, no user was fetched"));
            return;
        }
        for (Map.Entry<String, String> e : user.entrySet()) {
            db.put(e.getKey(), e.getValue());
        }
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(user));
            }
        });
    }

    private void fail(final int action, final Throwable reason) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, action, reason);
            }
        });
    }

    /** What to share: text, title, links and an image. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public HashMap<String, Object> toMap() {
            return new HashMap<>(values);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public String getText() {
            return (String) values.get("text");
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public int getShareType() {
            Object type = values.get("shareType");
            return type instanceof Integer ? (Integer) type : 0;
        }
    }
}
