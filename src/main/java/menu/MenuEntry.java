/*
 * Holds one drawer entry from the config. The type is fixed at construction, while the three
 * per-language text sets and the icon set start empty and are filled through the getters, which
 * return the live containers. The per-language getters delegate to StringEntry.getText, and
 * hasIcon is true once the icon set holds any image.
 */
package menu;

import app.access.StringEntry;

/** A drawer entry of the config: type, title and URL per language, Facebook id and icon. */
public class MenuEntry {
    private final MenuEntryType type;
    private final StringEntry titles = new StringEntry();
    private final StringEntry urls = new StringEntry();
    private final StringEntry facebookIds = new StringEntry();
    private final IconSet icon = new IconSet();

    public MenuEntry(MenuEntryType type) {
        this.type = type;
    }

    public MenuEntryType getType() { return type; }
    public StringEntry getTitles() { return titles; }
    public StringEntry getUrls() { return urls; }
    public StringEntry getFacebookIds() { return facebookIds; }

    /**
     * Returns whatever StringEntry.getText gives for this code; any fallback to another language
     * is decided there.
     */
    public String getTitle(String languageCode) {
        return titles.getText(languageCode);
    }

    public String getUrl(String languageCode) {
        return urls.getText(languageCode);
    }

    public String getFacebookId(String languageCode) {
        return facebookIds.getText(languageCode);
    }

    public boolean hasIcon() {
        return !icon.isEmpty();
    }

    public IconSet getIcon() { return icon; }
}
