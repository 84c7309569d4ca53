package app.access;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own interface strings: one FontEntry of per-language texts for each key.
 */
public class FontCatalog
{
    private final Map<String, FontEntry> entries = new HashMap<>();
    private String language = FontEntry.DEFAULT_LANGUAGE;

    /**
     * The entry for the key, created empty when there is none yet.
     */
    public FontEntry addEntry(String key)
    {
        return entries.computeIfAbsent(key, k -> new FontEntry());
    }

    /**
     * Null when the key is not in the catalogue.
     */
    public FontEntry getEntry(String key) { return entries.get(key); }

    /**
     * The text of the key in the current language, or null when the key is not in the catalogue.
     */
    public String getText(String key)
    {
        FontEntry entry = entries.get(key);
        return (entry != null) ? entry.getText(language) : null;
    }

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
}
