package preferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One item of the settings screen: its key in the app's preferences, type, title, current value
 * and, for a list, its entries (value to label, in order).
 */
public class PreferenceItem {
    private final String key;
    private final PreferenceType type;
    private String title = "";
    private String value = "";
    /**
     * Keeps entries in insertion order, which is the order of the config's entry elements.
     */
    private final Map<String, String> entries = new LinkedHashMap<>();

    public PreferenceItem(String key, PreferenceType type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() { return key; }
    public PreferenceType getType() { return type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Map<String, String> getEntries() { return entries; }

    /** The value in string form for every type: "true" or "false" for a checkbox. */
    public String getValue() { return value; }

    /**
     * Stored as given, whatever the type.
     */
    public void setStringValue(String value) {
        this.value = value;
    }

    /**
     * Only "true", in any case, gives true. A list or time value reads as false.
     */
    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }

    public void setBooleanValue(boolean value) {
        this.value = Boolean.toString(value);
    }
}
