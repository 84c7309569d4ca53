/*
 * Maps the string values of the "app-layout-direction" setting to directions: two fixed ones and
 * two taken from the interface language or the text.
 */
package config;

/** The app's layout direction, as the setting "app-layout-direction" gives it. */
public enum LayoutDirection {
    LEFT_TO_RIGHT("ltr"),
    RIGHT_TO_LEFT("rtl"),
    FROM_INTERFACE_LANGUAGE("interface-language"),
    FROM_TEXT("text");

    private final String value;

    LayoutDirection(String value) {
        this.value = value;
    }

    public static LayoutDirection fromValue(String value) {
        for (LayoutDirection direction : values()) {
            // The match is case-sensitive, so "RTL" matches nothing; a null or unknown value gives
            // null.
            if (direction.value.equals(value)) {
                return direction;
            }
        }
        return null;
    }
}
