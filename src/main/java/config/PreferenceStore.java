/*
 * Keeps runtime values in memory as strings by key; booleans and ints are stored in their string
 * form, and booleans are parsed back when read.
 */
package config;

import java.util.HashMap;
import java.util.Map;

/** The app's runtime values by key (current document and feed, keep-screen-on, ...). */
public class PreferenceStore {
    private final Map<String, String> values = new HashMap<>();

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return (value != null) ? value : defaultValue;
    }

    public void putString(String key, String value) {
        // Storing null is allowed, and both getters then treat the key as missing and return the
        // default.
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        // Any stored text other than "true" (ignoring case) reads as false, so a value written by
        // putInt reads as false; only a missing key gives the default.
        return (value != null) ? Boolean.parseBoolean(value) : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, Boolean.toString(value));
    }

    public void putInt(String key, int value) {
        values.put(key, Integer.toString(value));
    }

    public void remove(String key) {
        values.remove(key);
    }
}
