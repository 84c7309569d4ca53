/*
 * Three font scopes, each tied to a text code, with a lookup from code back to its constant.
 */
package app.settings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FontScope {
    ALL_FONTS  ("all"),
    SELECTED_FONTS ("selected"),
    BOOK_COLLECTION_FONTS ("book-collection");

    private static final Map lookup = new HashMap();

    static {
        // Filled once when the enum loads, mapping each code to its constant.
        for (FontScope s : EnumSet.allOf(FontScope.class))
            lookup.put(s.getCode(), s);
    }

    private final String code;
    FontScope(String code) {
        this.code = code;
    }

    /**
     * Returns null for a null code and for an unmatched one, such as "ALL".
     */
    public static FontScope fromCode(String code) {
        if (code != null)
            return (FontScope)lookup.get(code);
        return null;
    }

    public String getCode() {
        return code;
    }
}
