// Stand-in for ShareSDK (Mob, not served by Maven Central): the signed-in account a platform holds
// (user id, name, icon, gender, token and other fields), in memory.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final String platformName;
    private final Map<String, String> values = new HashMap<>();

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getToken() {
        return get("token");
    }

    /** Whether an account with a token is held. */
    public boolean isValid() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    public synchronized void removeAccount() {
        values.clear();
    }
}
