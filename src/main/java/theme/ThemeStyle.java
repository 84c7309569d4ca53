package theme;

/**
 * A named palette: the colour (and shade) its primary colour is taken from, the shade of its
 * titles, and its accent and control colours.
 */
public class ThemeStyle
{
    /**
     * All fields are final, so a palette does not change once ThemeHelper builds the table.
     */
    private final String name;
    private final String colorName;
    private final String shade;
    private final String titleShade;
    private final String accentColor;
    private final String controlColor;

    /**
     * Arguments follow the columns of ThemeHelper's palette rows. Shades stay strings such as
     * "500".
     */
    public ThemeStyle(String name, String colorName, String shade, String titleShade,
                      String accentColor, String controlColor)
    {
        this.name = name;
        this.colorName = colorName;
        this.shade = shade;
        this.titleShade = titleShade;
        this.accentColor = accentColor;
        this.controlColor = controlColor;
    }

    public String getName() { return name; }
    public String getColorName() { return colorName; }
    public String getShade() { return shade; }
    public String getTitleShade() { return titleShade; }
    public String getAccentColor() { return accentColor; }
    public String getControlColor() { return controlColor; }
}
