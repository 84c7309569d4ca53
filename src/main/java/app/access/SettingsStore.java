package app.access;

import java.util.LinkedHashMap;
import java.util.Map;

import app.download.StringUtils;

/**
 * Named settings held as strings, in the order they were first stored.
 */
public class SettingsStore
{
    /**
     * Keeps first-insertion order; replacing a value keeps its place.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public boolean isEmpty() { return values.isEmpty(); }
    /**
     * True even when the stored value is null, although getString then returns null.
     */
    public boolean hasSetting(String key) { return values.containsKey(key); }

    /**
     * Null when the setting is absent.
     */
    public String getString(String key) { return values.get(key); }

    public String getStringOrDefault(String key, String defaultValue)
    {
        String value = values.get(key);
        return (value != null) ? value : defaultValue;
    }

    /**
     * Parses the stored string, such as "8"; absent or non-numeric gives 0.
     */
    public int getInt(String key) { return StringUtils.toInt(values.get(key)); }

    /**
     * True only for a stored "true" (any case).
     */
    public boolean getBoolean(String key) { return Boolean.parseBoolean(values.get(key)); }

    public void putString(String key, String value) { values.put(key, value); }
    /**
     * Stored as "true" or "false", which getBoolean reads back.
     */
    public void putBoolean(String key, boolean value) { values.put(key, Boolean.toString(value)); }

    /**
     * Adds the setting only when it is absent, so a value already there wins.
     */
    public void addSetting(String key, String value) { values.putIfAbsent(key, value); }

    /**
     * Stores the setting, replacing any value already there.
     */
    public void setSetting(String key, String value) { values.put(key, value); }
}
