package theme;

import java.util.ArrayList;

/**
 * Palettes that can be looked up by name.
 */
public class ThemeStyleList extends ArrayList<ThemeStyle>
{
    /**
     * Null when no palette has that name.
     */
    public ThemeStyle find(String name)
    {
        for (ThemeStyle style : this)
        {
            // Case-sensitive; with repeated names the first palette wins. A null name finds
            // nothing.
            if (style.getName().equals(name))
                return style;
        }
        return null;
    }
}
