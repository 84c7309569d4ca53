package menu;

/** What a drawer entry of the config opens. LINK opens its URL (a "tel:" URL in the dialer). */
public enum MenuEntryType {
    APP_RATING("app-rating"),
    FACEBOOK("facebook"),
    DOCUMENT("document"),
    FEED("feed"),
    IMAGE("image"),
    LINK("link");

    /**
     * The type's name as the config writes it.
     */
    private final String value;

    MenuEntryType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive. An unknown or null value gives null, which callers
     * must check.
     */
    public static MenuEntryType fromValue(String value) {
        for (MenuEntryType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
