package theme;

/**
 * A colour theme of the interface, such as "Normal", "Sepia" or "Dark".
 */
public class ColorTheme
{
    private final String name;
    /**
     * Enabled unless the config's color-theme element sets enabled="false".
     */
    private boolean enabled = true;

    public ColorTheme(String name)
    {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
