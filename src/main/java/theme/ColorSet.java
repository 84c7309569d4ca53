package theme;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named colours of an interface, in the order they were added.
 */
public class ColorSet implements Iterable<ThemeColor>
{
    private final Map<String, ThemeColor> colors = new LinkedHashMap<>();

    public boolean hasColor(String name) { return colors.containsKey(name); }

    @Override
    public Iterator<ThemeColor> iterator() { return colors.values().iterator(); }

    /**
     * Null when there is no colour of that name.
     */
    public ThemeColor getColor(String name) { return colors.get(name); }

    public ThemeColor addColor(String name)
    {
        ThemeColor color = new ThemeColor(name);
        // Adding an existing name replaces its colour but keeps its place in iteration order.
        colors.put(name, color);
        return color;
    }

    /**
     * The colour's value in the theme, following values that name another colour of the set (at
     * most a few steps, so a loop ends). Null when the colour or its value is missing.
     */
    public String getColor(String name, String themeName)
    {
        String value = null;
        ThemeColor color = colors.get(name);
        // At most 8 lookups. With a="b" and b="#FFFFFF", getColor("a", t) gives "#FFFFFF". With
        // a="b" and b="a", it stops after 8 steps and returns a name.
        for (int step = 0; color != null && step < 8; step++)
        {
            value = color.getValue(themeName);
            // A value naming no colour of the set ends the chain and is returned as is.
            color = (value != null) ? colors.get(value) : null;
        }
        return value;
    }
}
