/*
 * Names the three kinds a preference item can be, each with its config text.
 */
package preferences;

/** How a preference item is shown and stored. */
public enum PreferenceType {
    LIST("list"),
    CHECKBOX("checkbox"),
    TIME("time");

    private final String value;

    PreferenceType(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match; unknown or null text gives null.
     */
    public static PreferenceType fromValue(String value) {
        for (PreferenceType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
