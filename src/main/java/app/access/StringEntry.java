package app.access;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values in the order they were added: the texts of one string per language code, or the
 * options of a rule.
 */
public class StringEntry
{
    public static final String NAME_KEY = "name";
    public static final String DEFAULT_LANGUAGE = "default";

    /**
     * Keeps insertion order, so values are read back in the order they were added.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    public boolean hasValues() { return !values.isEmpty(); }
    public String getValue(String key) { return values.get(key); }

    /**
     * Stores the value, replacing any value already there.
     */
    public void setValue(String key, String value) { values.put(key, value); }

    /**
     * Adds the value only when the key is absent.
     */
    public void addValue(String key, String value) { values.putIfAbsent(key, value); }

    /**
     * The text for the language, else the DEFAULT_LANGUAGE text, else null.
     */
    public String getText(String language)
    {
        String text = values.get(language);
        // The default text is used both when the language has no text and when the language is
        // null.
        return (text != null) ? text : values.get(DEFAULT_LANGUAGE);
    }
}
