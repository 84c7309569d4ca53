package menu;

import app.access.FontEntry;

/** A drawer entry of the config: type, title and URL per language, Facebook id and icon. */
public class MenuEntry {
    private final MenuEntryType type;
    private final FontEntry titles = new FontEntry();
    private final FontEntry urls = new FontEntry();
    private final FontEntry facebookIds = new FontEntry();
    private final IconSet icon = new IconSet();

    public MenuEntry(MenuEntryType type) {
        this.type = type;
    }

    public MenuEntryType getType() { return type; }
    public FontEntry getTitles() { return titles; }
    public FontEntry getUrls() { return urls; }
    public FontEntry getFacebookIds() { return facebookIds; }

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
