package app.access;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own interface strings: one StringEntry of per-language texts for each key.
 */
public class StringCatalog
{
    private final Map<String, StringEntry> entries = new HashMap<>();
    /**
     * Starts at DEFAULT_LANGUAGE, so getText gives the default texts until setLanguage is called.
     */
    private String language = StringEntry.DEFAULT_LANGUAGE;

    /**
     * The entry for the key, created empty when there is none yet.
     */
    public StringEntry addEntry(String key)
    {
        return entries.computeIfAbsent(key, k -> new StringEntry());
    }

    /**
     * Null when the key is not in the catalogue.
     */
    public StringEntry getEntry(String key) { return entries.get(key); }

    /**
     * The text of the key in the current language, or null when the key is not in the catalogue.
     */
    public String getText(String key)
    {
        StringEntry entry = entries.get(key);
        // A language without its own text falls back to the entry's default text.
        return (entry != null) ? entry.getText(language) : null;
    }

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
}
