/*
 * Parses a CSS declaration block into an ordered map from name to value, lets callers read, set
 * and remove properties, and writes the block back out on one line.
 */
package css;

import java.util.LinkedHashMap;
import java.util.Map;

/** The declarations of a CSS rule ("name: value;"), in their order. */
public class CssDeclarations {
    private final Map<String, String> properties = new LinkedHashMap<>();

    public CssDeclarations(String cssText) {
        if (cssText != null) {
            for (String declaration : cssText.split(";")) {
                int colon = declaration.indexOf(':');
                // Skips pieces with no colon or with the colon first; only the first colon splits,
                // so a value such as "url(a:b)" keeps its later colons.
                if (colon > 0) {
                    String name = declaration.substring(0, colon).trim();
                    // A repeated name keeps its first position but takes the later value.
                    properties.put(name, declaration.substring(colon + 1).trim());
                }
            }
        }
    }

    public String getPropertyValue(String name) {
        return properties.get(name);
    }

    public void setPropertyValue(String name, String value) {
        properties.put(name, value);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public String format(CssFormat format) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            // Declarations are separated by a single space, e.g. "color: red; margin: 0;".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(property.getKey()).append(": ").append(property.getValue()).append(';');
        }
        return sb.toString();
    }
}
