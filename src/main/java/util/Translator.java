package util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.access.FontCatalog;
import app.access.FontEntry;
import app.download.StringUtils;

/**
 * Interface texts by key: the config's strings in their current language first, then the
 * built-in English texts, then the key itself.
 */
public class Translator {
    public static final Translator INSTANCE = new Translator();

    private static final Map<String, String> builtIn = new HashMap<>();
    static {
        builtIn.put("Date_Today", "Today");
        builtIn.put("Date_Yesterday", "Yesterday");
        builtIn.put("Onboarding_Button_Skip", "Skip");
        builtIn.put("Onboarding_Button_Next", "Next");
        builtIn.put("Onboarding_Button_Start", "Start");
    }

    private FontCatalog strings;

    public void setStrings(FontCatalog strings) {
        this.strings = strings;
    }

    public String translate(String key) {
        String text = null;
        if (strings != null) {
            FontEntry entry = strings.getEntry(key);
            if (entry != null) {
                text = entry.getText(strings.getLanguage());
            }
        }
        if (StringUtils.isEmpty(text)) {
            text = builtIn.get(key);
        }
        return (text != null) ? text : key;
    }

    public String format(String key, Object... args) {
        return String.format(Locale.getDefault(), translate(key), args);
    }
}
