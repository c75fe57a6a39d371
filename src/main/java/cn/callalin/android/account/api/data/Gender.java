package cn.callalin.android.account.api.data;

/**
 * A user's gender, sent to and read from the server by name.
 */
public enum Gender {
    Male,
    Female;

    /**
     * The constant with this name, ignoring case; null for an unknown or empty name.
     */
    public static Gender from(String name) {
        for (Gender gender : values()) {
            if (gender.name().equalsIgnoreCase(name)) {
                return gender;
            }
        }
        return null;
    }
}
