package theme;

/**
 * A colour theme of the interface, such as "Normal", "Sepia" or "Dark".
 */
public class ColorTheme
{
    private final String name;

    public ColorTheme(String name)
    {
        this.name = name;
    }

    public String getName() { return name; }
}
