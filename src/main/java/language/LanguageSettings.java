package language;

import app.access.StringCatalog;
import app.access.LanguageList;

/**
 * The chosen interface language and text scale. Choosing a language also makes it the language
 * of the config's strings.
 */
public class LanguageSettings {
    private final LanguageList languages;
    private final StringCatalog strings;
    /**
     * No language is chosen until setLanguage is called.
     */
    private String code = "";
    /**
     * 100 is the normal size; 150 would be one and a half times that.
     */
    private int textScale = 100;

    public LanguageSettings(LanguageList languages, StringCatalog strings) {
        this.languages = languages;
        this.strings = strings;
    }

    public String getCode() { return code; }

    public void setLanguage(String code) {
        this.code = code;
        // The string catalog is kept in step with the code, so the language should be changed only
        // through here.
        strings.setLanguage(code);
    }

    /**
     * The chosen language; a code the config does not list (the device's language) is taken as an
     * enabled left-to-right language.
     */
    public Language getLanguage() {
        Language language = languages.findByCode(code);
        // A fresh object each time, so two calls with an unlisted code give equal but separate
        // languages.
        return (language != null) ? language : new Language(code, true, false);
    }

    /** Percent of the normal text size. */
    public int getTextScale() { return textScale; }
    public void setTextScale(int textScale) { this.textScale = textScale; }
}
