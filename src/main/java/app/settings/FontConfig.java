/*
 * Holds one font configuration: an optional name, a list of font names made on first request, and
 * a FontScope for which fonts it covers.
 */
package app.settings;

import app.download.StringUtils;
import java.util.ArrayList;
import java.util.List;

public class FontConfig {
    private String name;
    private List fontNames;
    private FontScope fontSet;

    public String getName() {
        return name;
    }

    /**
     * Never returns null; later calls return the same list.
     */
    public List getFontNames() {
        if (fontNames == null)
            fontNames = new ArrayList<String>();
        return fontNames;
    }

    public FontScope getFontSet() {
        return fontSet;
    }

    public boolean hasName() {
        return StringUtils.isNotEmpty(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFontSet(FontScope fontSet) {
        this.fontSet = fontSet;
    }
}
