/*
 * Builds the theme colors for the app's settings: a fixed table gives each named color a default
 * value for the Normal, Sepia and Dark themes, and a selected style then overrides part of those
 * defaults. applyTheme calls ThemeHelper.initColors and then applyThemeColors. applyThemeColors
 * first copies the table rows that match the active module into the color set, and only afterwards
 * writes the style-derived values, so the style wins wherever both touch a color. Table values are
 * color codes, a color word such as blue, or the name of another theme color. getPaletteColor is a
 * separate lookup that turns an index into a shade from a ten-row level table.
 */
package app.settings;

import app.download.ColorShades;
import app.download.StringUtils;
import theme.ColorSet;
import theme.ColorTheme;
import theme.ThemeColor;
import theme.ThemeHelper;
import theme.ThemeStyle;

/**
 * Abstract and holding only static members, so it is used through its class name; it builds on
 * ThemeHelper's static helpers such as getShadeColor and setColor.
 */
public abstract class ThemeDefaults extends ThemeHelper {

    /**
     * Ten rows of {position, shade level, color code}. getPaletteColor picks a row by colorIndex
     * modulo 10, then reads the level for palette shades or reads the code directly for the Dark
     * base. Levels are kept as strings and parsed with StringUtils.toInt at lookup time.
     */
    private static final String[][] darkShadeTable = {{"0", "150", "#151515"},
            {"1", "80", "#303030"},
            {"2", "125", "#252525"},
            {"3", "175", "#181818"},
            {"4", "100", "#292929"},
            {"5", "75", "#101010"},
            {"6", "120", "#303030"},
            {"7", "90", "#212121"},
            {"8", "140", "#151515"},
            {"9", "100", "#282828"}};

    /**
     * Each row is {module flags, color name, Normal, Sepia, Dark}. A flag string containing S
     * marks the color for the utility module, and one containing R marks it for the reader module;
     * the dash only fills the slot. Values may be a color code, a color word, or the name of
     * another row such as PrimaryColor or ControlColor, which is stored as that text.
     * themeNameToIndex chooses one of columns 2 to 4 for each theme.
     */
    private static final String[][] colorDefinitions = {
            {"SR", "PrimaryColor", "#3F51B5", "#4E342E", "#181818"},
            {"SR", "PrimaryDarkColor", "#303F9F", "#3E2723", "#121212"},
            {"SR", "AccentColor", "#000000", "#3E2723", "#121212"},
            {"SR", "ControlColor", "#FFFFFF", "#FFFFFF", "#FFFFFF"},
            {"SR", "ActionBarColor", "PrimaryColor", "PrimaryColor", "PrimaryColor"},
            {"SR", "ActionBarIconColor", "ControlColor", "ControlColor", "ControlColor"},
            {"SR", "TextColor", "#2A2A2A", "#5a4129", "#e0e0e0"},
            {"SR", "TitlesColor", "#2A2A2A", "#513a24", "#e0e0e0"},
            {"S-", "VerseNumberColor", "blue", "#8d6e63", "#e0e0e0"},
            {"SR", "ChordTextColor", "#0000FF", "#0000FF", "#64B5F6"},
            {"SR", "TextHighlightColor", "#ffff99", "#ffff99", "#404040"},
            {"SR", "LinkColor", "#2A2A2A", "#513a24", "#e0e0e0"},
            {"SR", "HintColor", "#303030", "#513a24", "#a0a0a0"},
            {"SR", "BackgroundColor", "#F2F2F2", "#e9d8ba", "#000000"},
            {"SR", "DialogBackgroundColor", "#f0f0f0", "#e9d8ba", "#303030"},
            {"SR", "FootnoteBackgroundColor", "#e0e0e0", "#e9d8ba", "#1a1a1a"},
            {"SR", "PopupBackgroundColor", "#e6e6e6", "#e9d8ba", "#202020"},
            {"SR", "FooterBackgroundColor", "#e0e0e0", "#DCCBAD", "#252525"},
            {"S-", "FooterPane2BackgroundColor", "#d0d0d0", "#D9C6A5", "#252525"},
            {"S-", "AnnotationItemBackgroundColor", "#ffffff", "#ECDDC4", "#202020"},
            {"S-", "HistoryItemBackgroundColor", "#ffffff", "#ECDDC4", "#202020"},
            {"SR", "DividerColor", "#d0d0d0", "#d1c3a8", "#404040"},
            {"S-", "ImageTabsBackgroundColor", "#ffffff", "#e9d8ba", "#303030"},
            {"SR", "BlockBackgroundColor1", "#d0d0d0", "#d1c3a8", "#404040"},
            {"SR", "BlockBackgroundColor2", "#FFFFCC", "#FFFFCC", "#FFFFCC"},
            {"SR", "BlockBackgroundColor3", "#B8FBF9", "#B8FBF9", "#B8FBF9"},
            {"SR", "BlockBackgroundColor4", "#D6FFEA", "#D6FFEA", "#D6FFEA"},
            {"SR", "BookTabsBackgroundColor", "#e0e0e0", "#e3cda7", "#1a1a1a"},
            {"SR", "BookTabsIconColor", "PrimaryColor", "#513a24", "#e0e0e0"},
            {"SR", "BookTabsTextColor", "PrimaryColor", "#513a24", "#e0e0e0"},
            {"SR", "BookTabsIndicatorColor", "PrimaryColor", "#513a24", "#e0e0e0"},
            {"SR", "SliderBarColor", "#D3D3D3", "#d1c3a8", "#FFFFFF"},
            {"SR", "SliderProgressColor", "PrimaryColor", "#8d6e63", "#e0e0e0"},
            {"SR", "DialogButtonColor", "PrimaryColor", "PrimaryColor", "#e0e0e0"},
            {"SR", "ShareButtonColor", "PrimaryColor", "PrimaryColor", "PrimaryColor"},
            {"SR", "ShareButtonTextColor", "ControlColor", "ControlColor", "ControlColor"},
            {"S-", "Pane1BackgroundColor", "#f0f0f0", "#e9d8ba", "#000000"},
            {"S-", "Pane2BackgroundColor", "#e0e0e0", "#E6D3B2", "#101010"},
            {"S-", "Pane1NameTextColor", "#909090", "#AA796E", "#707070"},
            {"S-", "Pane2NameTextColor", "#909090", "#AA796E", "#707070"},
            {"S-", "PaneSeparatorColor", "#d0d0d0", "#AA796E", "#505050"},
            {"S-", "PaneSeparatorHandleColor", "#c0c0c0", "#AA796E", "#909090"},
            {"S-", "PaneSeparatorHandleGripColor", "#f0f0f0", "#D9C4BF", "#040404"},
            {"S-", "PaneNameBorderColor", "#d3d3d3", "#AA796E", "#707070"},
            {"S-", "LayoutBackgroundColor", "#f4f4f4", "#e9d8ba", "#000000"},
            {"S-", "LayoutTitleColor", "#000000", "#513a24", "#e0e0e0"},
            {"S-", "LayoutSubtitleColor", "#000000", "#513a24", "#e0e0e0"},
            {"S-", "LayoutSubtitleBackgroundColor", "#e5e5e5", "#dccbad", "#252525"},
            {"S-", "LayoutItemNameColor", "#000000", "#513a24", "#e0e0e0"},
            {"S-", "LayoutItemDescriptionColor", "#000000", "#5a4129", "#e0e0e0"},
            {"S-", "LayoutItemBlockShadowColor", "#e0e0e0", "#dccbad", "#101010"},
            {"S-", "LayoutItemSelectedBackgroundColor", "#e0e0e0", "#d0c0a4", "#404040"},
            {"S-", "LayoutTabsIndicatorColor", "PrimaryColor", "PrimaryColor", "#e0e0e0"},
            {"S-", "LayoutButtonColor", "#e0e0e0", "#d0c0a4", "#404040"},
            {"S-", "LayoutButtonTextColor", "#000000", "#513a24", "#e0e0e0"},
            {"S-", "LayoutSearchTextColor", "#000000", "#513a24", "#e0e0e0"},
            {"S-", "LayoutSearchHintColor", "#707070", "#513a24", "#a0a0a0"},
            {"S-", "LayoutSearchLineColor", "PrimaryColor", "#513a24", "#e0e0e0"},
            {"S-", "LayoutPopupMenuColor", "#ffffff", "#e9d8ba", "#303030"},
            {"S-", "LayoutPopupMenuTextColor", "#000000", "#513a24", "#e0e0e0"},
            {"SR", "ChapterButtonColor", "#dddded", "#D7CCC8", "#303030"},
            {"SR", "ChapterButtonTextColor", "#000000", "#000000", "#e0e0e0"},
            {"SR", "ChapterButtonIntroColor", "#e5e5d8", "#EFEBE9", "#383838"},
            {"SR", "BookListDefaultColor", "#e8e8e8", "#ded4c1", "#101010"},
            {"SR", "BookButtonDefaultColor", "#dddded", "#D7CCC8", "#202020"},
            {"SR", "BookButtonTextColor", "#000000", "#000000", "#e0e0e0"},
            {"SR", "ButtonSelectedColor", "#cccccc", "#BCAAA4", "#101010"},
            {"SR", "DrawerBackgroundColor", "#FFFFFF", "#e9d8ba", "#101010"},
            {"SR", "DrawerItemTextColor", "#212121", "#212121", "#D0D0D0"},
            {"SR", "DrawerItemIconColor", "#757575", "#757575", "#C0C0C0"},
            {"S-", "BottomNavigationBackgroundColor", "#FFFFFF", "#ECDDC4", "#242424"},
            {"S-", "BottomNavigationItemIconColor", "#757575", "#757575", "#C0C0C0"},
            {"S-", "BottomNavigationSelectedItemIconColor", "#151515", "#151515", "#E0E0E0"},
            {"S-", "BottomNavigationItemTextColor", "#212121", "#212121", "#D0D0D0"},
            {"S-", "BottomNavigationSelectedItemTextColor", "#151515", "#151515", "#E0E0E0"},
            {"SR", "SearchTextColor", "#000000", "#000000", "#e0e0e0"},
            {"SR", "SearchButtonColor", "#505050", "#505050", "#505050"},
            {"SR", "SearchButtonTextColor", "#FFFFFF", "#FFFFFF", "#FFFFFF"},
            {"SR", "SearchProgressButtonColor", "#a0a0a0", "#a0a0a0", "#a0a0a0"},
            {"SR", "SearchProgressButtonTextColor", "#FFFFFF", "#FFFFFF", "#FFFFFF"},
            {"SR", "SearchResultSelectedBackgroundColor", "#e0e0e0", "#d0c0a4", "#404040"},
            {"SR", "SettingsTitleColor", "#000000", "#000000", "#e0e0e0"},
            {"SR", "SettingsSummaryColor", "#606060", "#606060", "#b0b0b0"},
            {"SR", "SettingsSeparatorColor", "#e0e0e0", "#c9c2c0", "#404040"},
            {"S-", "HighlighterPenYellow", "#FFFFCC", "#FFFFCC", "#FFFFCC"},
            {"S-", "HighlighterPenGreen", "#D6FFEA", "#D6FFEA", "#D6FFEA"},
            {"S-", "HighlighterPenBlue", "#B8FBF9", "#B8FBF9", "#B8FBF9"},
            {"S-", "HighlighterPenOrange", "#FFE6BC", "#FFE6BC", "#FFE6BC"},
            {"S-", "HighlighterPenPink", "#FFD6FF", "#FFD6FF", "#FFD6FF"},
            {"S-", "HighlighterPenTextColor", "#000000", "#5a4129", "#000000"},
            {"SR", "AudioBarColor", "#ffffff", "#ECDDC4", "#242424"},
            {"SR", "AudioBarIconColor", "#757575", "#757575", "#C0C0C0"},
            {"SR", "AudioBarPlayIconColor", "#757575", "#757575", "#C0C0C0"},
            {"SR", "ToolbarShadowColor", "#d0d0d0", "#D0B294", "#404040"},
            {"SR", "FeedBackgroundColor", "#f4f4f4", "#e9d8ba", "#000000"},
            {"SR", "FeedItemBackgroundColor", "#ffffff", "#f4ebdc", "#303030"},
            {"SR", "FeedItemBlockShadowColor", "#e0e0e0", "#8b816f", "#101010"},
            {"SR", "FeedItemTouchColor", "#eeeeee", "#d1c2a7", "#404040"},
            {"SR", "FeedButtonColor", "#e0e0e0", "#d0c0a4", "#404040"},
            {"SR", "FeedButtonTextColor", "#000000", "#513a24", "#e0e0e0"},
            {"SR", "QuizAnswerBackgroundColor", "#dddded", "#D7CCC8", "#303030"},
            {"SR", "QuizAnswerHighlightBackgroundColor", "#d4d4ee", "#D3C6C1", "#202020"},
            {"SR", "QuizAnswerTextColor", "#000000", "#000000", "#e0e0e0"},
            {"SR", "QuizRightAnswerBackgroundColor", "#008000", "#008000", "#008000"},
            {"SR", "QuizRightAnswerTextColor", "#ffffff", "#ffffff", "#ffffff"},
            {"SR", "QuizWrongAnswerBackgroundColor", "#c11b17", "#c11b17", "#c11b17"},
            {"SR", "QuizWrongAnswerTextColor", "#ffffff", "#ffffff", "#ffffff"},
            {"SR", "VideoBackgroundColor", "#e0e0e0", "#e0e0e0", "#303030"},
            {"S-", "TextSelectionBarColor", "#ffffff", "#ECDDC4", "#242424"},
            {"S-", "TextSelectionBarIconColor", "#757575", "#757575", "#C0C0C0"},
            {"SR", "ContentsBackgroundColor", "#f4f4f4", "#e9d8ba", "#000000"},
            {"SR", "ContentsItemBlockRefColor", "#ffffff", "#f2e9d8", "#202020"},
            {"SR", "ContentsItemBlockScreenColor", "#fdfdfd", "#f2e9d8", "#202020"},
            {"SR", "ContentsItemBlockShadowColor", "#e0e0e0", "#e0e0e0", "#101010"},
            {"SR", "ContentsItemTouchColor", "#eeeeee", "#d1c2a7", "#151515"},
            {"SR", "ContentsTitleColor", "#000000", "#513a24", "#e0e0e0"},
            {"SR", "ContentsSubtitleColor", "#000000", "#5a4129", "#e0e0e0"},
            {"SR", "ContentsReferenceColor", "#000000", "#5a4129", "#e0e0e0"},
            {"SR", "ContentsHeadingTitleColor", "#000000", "#5a4129", "#e0e0e0"},
            {"SR", "ContentsHeadingSubtitleColor", "#000000", "#5a4129", "#e0e0e0"},
            {"SR", "DownloadItemBackgroundColor", "#ffffff", "#ECDDC4", "#202020"},
            {"SR", "DownloadSelectedBackgroundColor", "#e0e0e0", "#DCCBAD", "#404040"},
            {"SR", "DownloadProgressBarColor", "#3F51B5", "#4E342E", "#fefefe"},
            {"SR", "DownloadProgressBackgroundColor", "#f3f3f3", "#f3f3f3", "#303030"},
            {"SR", "OnboardingBackgroundColor", "#ffffff", "#ECDDC4", "#202020"},
            {"SR", "OnboardingTitleColor", "#000000", "#5a4129", "#ffffff"},
            {"SR", "OnboardingSubtitleColor", "#505050", "#5a4129", "#fefefe"},
            {"S-", "PlanBackgroundColor", "#f0f0f0", "#e9d8ba", "#000000"},
            {"S-", "PlanButtonColor", "#dddddd", "#D7CCC8", "#303030"},
            {"S-", "PlanButtonTextColor", "#000000", "#000000", "#e0e0e0"},
            {"S-", "PlanTabsBackgroundColor", "#e0e0e0", "#e3cda7", "#1a1a1a"},
            {"S-", "PlanTabsIndicatorColor", "PrimaryColor", "#513a24", "#e0e0e0"},
            {"S-", "PlanTabsIconColor", "PrimaryColor", "#513a24", "#e0e0e0"},
            {"S-", "PlanTabsTextColor", "PrimaryColor", "#513a24", "#e0e0e0"},
            {"S-", "PlanDayUnselectedBackgroundColor", "#e0e0e0", "#e3cda7", "#1a1a1a"},
            {"S-", "PlanDayEmptyBackgroundColor", "#c0c0c0", "#b48b6a", "#101010"},
            {"S-", "PlanItemTouchColor", "#e5e5e5", "#e5e5e5", "#151515"},
            {"S-", "PlanProgressBackgroundColor", "#e0e0e0", "#e3cda7", "#252525"},
            {"S-", "PlanDateTimeBackgroundColor", "#e0e0e0", "#e3cda7", "#1a1a1a"},
            {"S-", "ResourceConfigBackgroundColor", "#f0f0f0", "#e9d8ba", "#000000"},
            {"S-", "ResourceBackgroundColor", "#e6e6e6", "#DECDB0", "#202020"},
            {"S-", "ResourceButtonBackgroundColor", "#e6e6e6", "#DECDB0", "#202020"},
            {"S-", "ResourceButtonTextColor", "#ffffff", "#e9d8ba", "#ffffff"},
            {"S-", "ResourceButtonHoverColor", "#e6e6e6", "#DECDB0", "#202020"},
            {"S-", "VerseByVerseColor1", "#000080", "#000080", "#e0ffff"},
            {"S-", "VerseByVerseColor2", "#8b008b", "#8b008b", "#ffb6c1"},
            {"S-", "AssistantBackgroundColor", "#f0f0f0", "#e9d8ba", "#000000"},
            {"S-", "AssistantButtonColor", "#dddddd", "#D7CCC8", "#303030"},
            {"S-", "AssistantButtonTextColor", "#000000", "#000000", "#e0e0e0"},
            {"S-", "AssistantTaskColor1", "#000000", "#000000", "#000000"},
            {"S-", "AssistantTaskColor2", "#000000", "#000000", "#000000"},
            {"S-", "AssistantTaskColor3", "#000000", "#000000", "#000000"},
            {"S-", "AssistantTaskColor4", "#000000", "#000000", "#000000"},
            {"S-", "AssistantTaskBackgroundColor1", "#D7E8FA", "#D7E8FA", "#D7E8FA"},
            {"S-", "AssistantTaskBackgroundColor2", "#E3F4E1", "#E3F4E1", "#E3F4E1"},
            {"S-", "AssistantTaskBackgroundColor3", "#FADDE1", "#FADDE1", "#FADDE1"},
            {"S-", "AssistantTaskBackgroundColor4", "#FFF9C4", "#FFF9C4", "#FFF9C4"},
            {"SR", "CustomColor1", "#FF0000", "#FF0000", "#FF0000"},
            {"SR", "CustomColor2", "#00FF00", "#00FF00", "#00FF00"},
            {"SR", "CustomColor3", "#0000FF", "#0000FF", "#0000FF"},
            {"SR", "CustomColor4", "#00FFFF", "#00FFFF", "#00FFFF"},
            {"SR", "CustomColor5", "#FFFF00", "#FFFF00", "#FFFF00"}
    };

    /**
     * Entry point for a full refresh: initColors runs on the settings first, then the settings'
     * own color set from getColors is filled, so both the defaults and the style overrides land in
     * the set the settings hold.
     */
    public static void applyTheme(AppSettings workspaceSettings) {
        ThemeHelper.initColors(workspaceSettings);
        applyThemeColors(workspaceSettings, workspaceSettings.getColors());
    }

    /**
     * Fills colors in two passes: first the table defaults for every theme of the settings, then
     * Normal-theme overrides derived from the style's palette when the settings name a known
     * style. Any ColorSet may be passed, but the VerseNumberColor check reads the settings' own
     * set.
     */
    public static void applyThemeColors(AppSettings workspaceSettings, ColorSet colors) {

        // Runs before the style block so the overrides below replace table values; swapping the
        // order would reset every override to its table default.
        applyColorDefinitions(workspaceSettings, colors, colorDefinitions);

        // Apply the palette of the selected style
        ThemeStyle selectedPalette = ThemeHelper.getStyles().find(workspaceSettings.getStyleName());

        // When no style is found under the settings' style name, the colors keep only the table
        // defaults.
        if (selectedPalette != null) {
            String paletteName = selectedPalette.getName();
            String paletteBase = selectedPalette.getColorName();

            // The primary color is the palette's color at the style's own shade; the other lookups
            // below use fixed levels in the same palette.
            String primaryColor = ColorShades.getColor(paletteBase, selectedPalette.getShade());
            int primaryLevel = StringUtils.toInt(selectedPalette.getShade());
            // The darker variant sits one step up the shade scale: 200 below level 1000, 100 from
            // there on. Example: shade 500 gives step 200, so PrimaryDarkColor is looked up at
            // shade 700.
            int levelStep = primaryLevel < 1000 ? 200 : 100;
            // White and Amber count as light palettes. They and Black get grey backgrounds below,
            // and the light ones use ControlColor instead of PrimaryColor for tabs and selected
            // items.
            boolean isLightColor = (paletteName.equals("White") || paletteName.equals("Amber"));

            // Each lookup passes a fixed color code as its last argument. titleColor follows the
            // style's own title shade, while the dark and sepia title colors use the fixed shades
            // 800 and 700.
            String titleColor = ThemeHelper.getShadeColor(paletteBase, selectedPalette.getTitleShade(), "#000000");
            String titleColorDarkTheme = ThemeHelper.getShadeColor(paletteBase, "800", "#000000");
            String titleColorSepiaTheme = ThemeHelper.getShadeColor(paletteBase, "700", "#000000");
            String primaryDarkColor = ThemeHelper.getShadeColor(paletteBase, Integer.toString(primaryLevel + levelStep), "#000000");
            // deactivatedColor through hoverBackgroundColor use the descending fixed shades 300,
            // 200, 100 and 75 of the same palette.
            String deactivatedColor = ThemeHelper.getShadeColor(paletteBase, "300", "#c0c0c0");
            String backgroundColor = ThemeHelper.getShadeColor(paletteBase, "200", "#d0d0d0");
            String buttonBackgroundColor = ThemeHelper.getShadeColor(paletteBase, "100", "#e0e0e0");
            String hoverBackgroundColor = ThemeHelper.getShadeColor(paletteBase, "75", "#f0f0f0");

            // Overrides write only the Normal theme, apart from the Dark values for LinkColor and
            // VerseNumberColor; Sepia and Dark otherwise keep their table values.
            ThemeHelper.setColor(colors, "PrimaryColor", "Normal", primaryColor);
            ThemeHelper.setColor(colors, "PrimaryDarkColor", "Normal", primaryDarkColor);
            ThemeHelper.setColor(colors, "AccentColor", "Normal", selectedPalette.getAccentColor());
            ThemeHelper.setColor(colors, "ControlColor", "Normal", selectedPalette.getControlColor());
            ThemeHelper.setColor(colors, "TitlesColor", "Normal", titleColor);
            ThemeHelper.setColor(colors, "ContentsTitleColor", "Normal", titleColor);
            ThemeHelper.setColor(colors, "LinkColor", "Normal", titleColor);
            // Dark LinkColor takes the palette's shade 100 here, before the grey replacement
            // below, so Black, White and Amber styles also keep the palette shade for it.
            ThemeHelper.setColor(colors, "LinkColor", "Dark", buttonBackgroundColor);
            ThemeHelper.setColor(colors, "LayoutTitleColor", "Normal", titleColor);

            // VerseNumberColor is flagged S- in the table, so after the defaults it exists only in
            // a utility module or when the set already held it. The check reads
            // workspaceSettings.getColors(), not the colors argument.
            if (workspaceSettings.getColors().hasColor("VerseNumberColor")) {
                ThemeHelper.setColor(colors, "VerseNumberColor", "Normal", titleColorSepiaTheme);
                ThemeHelper.setColor(colors, "VerseNumberColor", "Dark", buttonBackgroundColor);
            }

            // Black, White and Amber replace the three background shades with Grey 400, 350 and
            // 320. Every setColor after this point uses the grey values, while the ones set above
            // keep the palette shades.
            if (paletteName.equals("Black") || isLightColor) {
                backgroundColor = ThemeHelper.getShadeColor("Grey", "400", "#d0d0d0");
                buttonBackgroundColor = ThemeHelper.getShadeColor("Grey", "350", "#e0e0e0");
                hoverBackgroundColor = ThemeHelper.getShadeColor("Grey", "320", "#f0f0f0");
            }

            // These values name other theme colors rather than holding color codes
            String tabsIndicatorColor = isLightColor ? "ControlColor" : "PrimaryColor";
            // Both selected-item colors follow ControlColor for White and Amber and PrimaryColor
            // for any other palette, including Black.
            ThemeHelper.setColor(colors, "BottomNavigationSelectedItemIconColor", "Normal", tabsIndicatorColor);
            ThemeHelper.setColor(colors, "BottomNavigationSelectedItemTextColor", "Normal", tabsIndicatorColor);
            // tabColor follows the same rule as tabsIndicatorColor and feeds dialog buttons and
            // the book, layout and plan tab colors.
            String tabColor = isLightColor ? "ControlColor" : "PrimaryColor";
            ThemeHelper.setColor(colors, "DialogButtonColor", "Normal", tabColor);
            ThemeHelper.setColor(colors, "BookTabsIconColor", "Normal", tabColor);
            ThemeHelper.setColor(colors, "BookTabsTextColor", "Normal", tabColor);
            ThemeHelper.setColor(colors, "BookTabsIndicatorColor", "Normal", tabColor);
            ThemeHelper.setColor(colors, "LayoutTabsIndicatorColor", "Normal", tabColor);
            ThemeHelper.setColor(colors, "PlanTabsIconColor", "Normal", tabColor);
            ThemeHelper.setColor(colors, "PlanTabsTextColor", "Normal", tabColor);
            ThemeHelper.setColor(colors, "PlanTabsIndicatorColor", "Normal", tabColor);
            // Mixes kinds of value: light palettes get the name ControlColor, while others get the
            // shade-300 code itself.
            ThemeHelper.setColor(colors, "SliderProgressColor", "Normal", isLightColor ? "ControlColor" : deactivatedColor);
            ThemeHelper.setColor(colors, "ChapterButtonColor", "Normal", buttonBackgroundColor);
            ThemeHelper.setColor(colors, "BookButtonDefaultColor", "Normal", buttonBackgroundColor);
            ThemeHelper.setColor(colors, "ChapterButtonIntroColor", "Normal", hoverBackgroundColor);
            ThemeHelper.setColor(colors, "ResourceBackgroundColor", "Normal", hoverBackgroundColor);
            // Resource button colors take the fixed-shade title colors rather than the grey
            // replacements, so they keep the palette's shades 800 and 700 for every style.
            ThemeHelper.setColor(colors, "ResourceButtonBackgroundColor", "Normal", titleColorDarkTheme);
            ThemeHelper.setColor(colors, "ResourceButtonHoverColor", "Normal", titleColorSepiaTheme);
            ThemeHelper.setColor(colors, "ButtonSelectedColor", "Normal", backgroundColor);
            // Gets the primary code itself rather than the name PrimaryColor, so it equals
            // PrimaryColor's Normal value as set above.
            ThemeHelper.setColor(colors, "DownloadProgressBarColor", "Normal", primaryColor);
            ThemeHelper.setColor(colors, "LayoutItemSelectedBackgroundColor", "Normal", buttonBackgroundColor);
            ThemeHelper.setColor(colors, "SearchResultSelectedBackgroundColor", "Normal", buttonBackgroundColor);
            ThemeHelper.setColor(colors, "PlanButtonColor", "Normal", buttonBackgroundColor);
            ThemeHelper.setColor(colors, "QuizAnswerBackgroundColor", "Normal", buttonBackgroundColor);
            ThemeHelper.setColor(colors, "QuizAnswerHighlightBackgroundColor", "Normal", deactivatedColor);
            ThemeHelper.setColor(colors, "BlockBackgroundColor1", "Normal", hoverBackgroundColor);
        }
    }

    /**
     * Copies each table row that applies to the active module into colors, one value per theme
     * from getColorThemes(), and creates the color if the set lacks it. A row applies when the
     * settings are a utility module and its flags hold S, or a reader module and its flags hold R;
     * if both modules are active, a row with either letter applies. Rows that do not apply leave
     * any existing color untouched.
     */
    private static void applyColorDefinitions(AppSettings workspaceSettings, ColorSet colors, String[][] colorDefinitions) {
        for (int i = 0; i < colorDefinitions.length; i++) {
            boolean isUtilityModuleColor = colorDefinitions[i][0].contains("S");
            boolean isReaderModuleColor = colorDefinitions[i][0].contains("R");

            boolean appliesToModule = false;
            if (workspaceSettings.isUtilityModule()
                    && isUtilityModuleColor) {
                appliesToModule = true;
            } else if (workspaceSettings.isReaderModule()
                    && isReaderModuleColor) {
                appliesToModule = true;
            }

            // Example: the row {S-, VerseNumberColor, ...} in a reader-only module has no R, so it
            // is skipped and not added to colors.
            if (appliesToModule) {
                String themeColorName = colorDefinitions[i][1];
                ThemeColor themeColor = colors.getColor(themeColorName);
                // Adding on a miss lets the table introduce colors the set did not have; an
                // existing color is reused and its theme values are overwritten.
                if (themeColor == null) {
                    themeColor = colors.addColor(themeColorName);
                }

                // Only themes listed in the settings get a value. A theme named Sepia reads column
                // 3, and a theme with an unknown name reads the Normal column.
                for (ColorTheme colorTheme : workspaceSettings.getColorThemes()) {
                    int themeIndex = themeNameToIndex(colorTheme.getName());
                    themeColor.setValue(colorTheme.getName(), colorDefinitions[i][themeIndex]);
                }

                // Set for every row that applied, including colors that already existed in the
                // set.
                themeColor.setBuiltIn(true);
            }
        }
    }

    /**
     * Maps a theme name to its value column in colorDefinitions: Normal 2, Sepia 3, Dark 4, and 2
     * for null or unknown names.
     */
    private static int themeNameToIndex(String themeName) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (themeName == null) {
            return 2;
        }
        switch (themeName) {
            case "Normal":
                return 2;
            case "Sepia":
                return 3;
            case "Dark":
                return 4;
            default:
                return 2;
        }
    }

    /**
     * Returns a shade for a position in a cycle of ten, where colorIndex modulo 10 picks a
     * darkShadeTable row. The Dark base returns the row's fixed code; any other base looks the
     * row's level up in a palette chosen from base and name, with #dddded when no palette name or
     * shade is found. paletteBase must be non-null, and paletteName too unless the base is Dark or
     * Sepia.
     */
    public static String getPaletteColor(String paletteName, String paletteBase, int colorIndex) {
        // colorIndex must not be negative, because Java's remainder keeps the sign: -1 gives -1
        // and an out-of-range row. Example: 23 gives row 3.
        int colorSubIndex = colorIndex % 10;

        if (paletteBase.equals("Dark")) {
            // Example: index 23 with base Dark returns #181818 without consulting any palette.
            return darkShadeTable[colorSubIndex][2];
        }

        String styleName;
        // Sepia always uses the Brown palette whatever paletteName is; White and Black use Grey;
        // any other name is mapped through ThemeHelper.getColorName.
        if (paletteBase.equals("Sepia")) {
            styleName = "Brown";
        } else if (!paletteName.equals("White") && !paletteName.equals("Black")) {
            styleName = ThemeHelper.getColorName(paletteName);
        } else {
            styleName = "Grey";
        }

        String color;
        // An empty style name skips the lookup and falls through to the default below.
        if (StringUtils.isNotEmpty(styleName)) {
            // Example: index 23 with base Sepia reads level 175 from row 3 and asks for Brown at
            // that level.
            color = ColorShades.getColorForLevel(styleName, StringUtils.toInt(darkShadeTable[colorSubIndex][1]));
        } else {
            color = null;
        }

        // Covers both a skipped lookup and a palette that has no color at that level.
        if (StringUtils.isEmpty(color)) {
            color = "#dddded";
        }

        return color;
    }

}
