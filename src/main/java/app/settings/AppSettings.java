package app.settings;

import java.util.ArrayList;

import theme.ColorSet;
import theme.ColorTheme;

/**
 * The interface settings of an app: its module, colour themes, named colours and palette.
 */
public class AppSettings {
    private final ColorSet colors = new ColorSet();
    private final ArrayList<ColorTheme> colorThemes = new ArrayList<>();
    /**
     * The name matches the "Normal" column that ThemeDefaults writes for each theme.
     */
    private String colorTheme = "Normal";
    private String styleName;
    /**
     * Both module flags may be on. ThemeDefaults applies a table row when either module matches
     * the row's flags.
     */
    private boolean utilityModule;
    private boolean readerModule;

    public ColorSet getColors() { return colors; }
    public ArrayList<ColorTheme> getColorThemes() { return colorThemes; }

    /**
     * The name of the colour theme in use, such as "Normal".
     */
    public String getColorTheme() { return colorTheme; }

    /**
     * The name of the selected palette, such as "Indigo".
     */
    public String getStyleName() { return styleName; }

    public boolean isUtilityModule() { return utilityModule; }
    public boolean isReaderModule() { return readerModule; }

    public void setColorTheme(String colorTheme) { this.colorTheme = colorTheme; }
    public void setStyleName(String styleName) { this.styleName = styleName; }
    public void setUtilityModule(boolean utilityModule) { this.utilityModule = utilityModule; }
    public void setReaderModule(boolean readerModule) { this.readerModule = readerModule; }
}
