/*
 * Names eight anchor positions, four sides and four corners, each with a lowercase, hyphenated
 * string value. fromValue reverses that string through a static map filled from every constant,
 * for example "top-left" gives TOP_LEFT, and it returns null for null or unknown text.
 */
package app.access;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Anchor
{
    TOP("top"),
    LEFT("left"),
    RIGHT("right"),
    BOTTOM("bottom"),
    TOP_LEFT("top-left"),
    BOTTOM_LEFT("bottom-left"),
    TOP_RIGHT("top-right"),
    BOTTOM_RIGHT("bottom-right");

    private String value;
    private static final Map byValue = new HashMap<>();

    static
    {
        for(Anchor anchor : EnumSet.allOf(Anchor.class))
        {
            byValue.put(anchor.getValue(), anchor);
        }
    }

    Anchor(String value)
    {
        this.value = value;
    }

    public static Anchor fromValue(String value) {
        return (value != null ? (Anchor)byValue.get(value) : null);
    }

    public String getValue()
    {
        return value;
    }
}
