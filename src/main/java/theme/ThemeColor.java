package theme;

import java.util.HashMap;
import java.util.Map;

/**
 * One named colour with a value per colour theme. A value is a colour code such as "#3F51B5" or
 * the name of another colour.
 */
public class ThemeColor
{
    private final String name;
    /**
     * Keyed by theme name. A theme with no value gives null here, and so from ColorSet.getColor.
     */
    private final Map<String, String> values = new HashMap<>();
    private boolean builtIn;

    public ThemeColor(String name)
    {
        this.name = name;
    }

    public String getName() { return name; }
    public String getValue(String themeName) { return values.get(themeName); }

    public void setValue(String themeName, String value) { values.put(themeName, value); }
    public void setBuiltIn(boolean builtIn) { this.builtIn = builtIn; }
}
