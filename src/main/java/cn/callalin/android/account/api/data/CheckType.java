package cn.callalin.android.account.api.data;

/**
 * Whether the account's phone is verified (TRUE) or not yet (FALSE); sent to the server by name.
 */
public enum CheckType {
    TRUE,
    FALSE;

    /**
     * The constant with this name, ignoring case; null for an unknown or empty name.
     */
    public static CheckType from(String name) {
        for (CheckType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
