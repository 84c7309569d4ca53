/*
 * Looks up the hex colour code of a named Material palette colour at a shade level, and mixes a
 * code for levels that fall between the ten listed ones. The static block indexes each palette row
 * by its name once. Both lookup methods go through getColorForLevel, which finds the two listed
 * levels around the request and interpolates each RGB channel linearly.
 */
package app.download;

import java.util.HashMap;
import java.util.Map;

/**
 * The shades of the named colours of the Material palette, levels 50 to 900. A level between two
 * listed ones, such as 75 or 320, is mixed from its neighbours.
 */
public abstract class ColorShades
{
    /**
     * Ascending; index i of this array matches column i + 1 of each row in shades, since column 0
     * holds the name.
     */
    private static final int[] levels = {50, 100, 200, 300, 400, 500, 600, 700, 800, 900};

    private static final String[][] shades = {
            {"Red", "#FFEBEE", "#FFCDD2", "#EF9A9A", "#E57373", "#EF5350", "#F44336", "#E53935", "#D32F2F", "#C62828", "#B71C1C"},
            {"Pink", "#FCE4EC", "#F8BBD0", "#F48FB1", "#F06292", "#EC407A", "#E91E63", "#D81B60", "#C2185B", "#AD1457", "#880E4F"},
            {"Purple", "#F3E5F5", "#E1BEE7", "#CE93D8", "#BA68C8", "#AB47BC", "#9C27B0", "#8E24AA", "#7B1FA2", "#6A1B9A", "#4A148C"},
            {"DeepPurple", "#EDE7F6", "#D1C4E9", "#B39DDB", "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#512DA8", "#4527A0", "#311B92"},
            {"Indigo", "#E8EAF6", "#C5CAE9", "#9FA8DA", "#7986CB", "#5C6BC0", "#3F51B5", "#3949AB", "#303F9F", "#283593", "#1A237E"},
            {"Blue", "#E3F2FD", "#BBDEFB", "#90CAF9", "#64B5F6", "#42A5F5", "#2196F3", "#1E88E5", "#1976D2", "#1565C0", "#0D47A1"},
            {"LightBlue", "#E1F5FE", "#B3E5FC", "#81D4FA", "#4FC3F7", "#29B6F6", "#03A9F4", "#039BE5", "#0288D1", "#0277BD", "#01579B"},
            {"Cyan", "#E0F7FA", "#B2EBF2", "#80DEEA", "#4DD0E1", "#26C6DA", "#00BCD4", "#00ACC1", "#0097A7", "#00838F", "#006064"},
            {"Teal", "#E0F2F1", "#B2DFDB", "#80CBC4", "#4DB6AC", "#26A69A", "#009688", "#00897B", "#00796B", "#00695C", "#004D40"},
            {"Green", "#E8F5E9", "#C8E6C9", "#A5D6A7", "#81C784", "#66BB6A", "#4CAF50", "#43A047", "#388E3C", "#2E7D32", "#1B5E20"},
            {"LightGreen", "#F1F8E9", "#DCEDC8", "#C5E1A5", "#AED581", "#9CCC65", "#8BC34A", "#7CB342", "#689F38", "#558B2F", "#33691E"},
            {"Lime", "#F9FBE7", "#F0F4C3", "#E6EE9C", "#DCE775", "#D4E157", "#CDDC39", "#C0CA33", "#AFB42B", "#9E9D24", "#827717"},
            {"Yellow", "#FFFDE7", "#FFF9C4", "#FFF59D", "#FFF176", "#FFEE58", "#FFEB3B", "#FDD835", "#FBC02D", "#F9A825", "#F57F17"},
            {"Amber", "#FFF8E1", "#FFECB3", "#FFE082", "#FFD54F", "#FFCA28", "#FFC107", "#FFB300", "#FFA000", "#FF8F00", "#FF6F00"},
            {"Orange", "#FFF3E0", "#FFE0B2", "#FFCC80", "#FFB74D", "#FFA726", "#FF9800", "#FB8C00", "#F57C00", "#EF6C00", "#E65100"},
            {"DeepOrange", "#FBE9E7", "#FFCCBC", "#FFAB91", "#FF8A65", "#FF7043", "#FF5722", "#F4511E", "#E64A19", "#D84315", "#BF360C"},
            {"Brown", "#EFEBE9", "#D7CCC8", "#BCAAA4", "#A1887F", "#8D6E63", "#795548", "#6D4C41", "#5D4037", "#4E342E", "#3E2723"},
            {"Grey", "#FAFAFA", "#F5F5F5", "#EEEEEE", "#E0E0E0", "#BDBDBD", "#9E9E9E", "#757575", "#616161", "#424242", "#212121"},
            {"BlueGrey", "#ECEFF1", "#CFD8DC", "#B0BEC5", "#90A4AE", "#78909C", "#607D8B", "#546E7A", "#455A64", "#37474F", "#263238"},
    };

    /**
     * Filled once by the static block; a name not found here, including null, makes the lookups
     * return null.
     */
    private static final Map<String, String[]> byName = new HashMap<>();

    static
    {
        for (String[] row : shades)
            byName.put(row[0], row);
    }

    /**
     * The colour code of a shade written as a number, such as "500"; null when there is none.
     */
    public static String getColor(String colorName, String shade)
    {
        // Text that toInt reads as 0, such as "abc", falls below 50 and so gives null.
        return getColorForLevel(colorName, StringUtils.toInt(shade));
    }

    /**
     * The colour code ("#RRGGBB") of the level, or null for an unknown colour or a level outside
     * 50 to 900.
     */
    public static String getColorForLevel(String colorName, int level)
    {
        String[] row = byName.get(colorName);
        if (row == null || level < levels[0] || level > levels[levels.length - 1])
            return null;
        int upper = 0;
        // Stops at the first listed level not below the requested one. The range check above
        // guarantees such a level exists, and level 50 matches at index 0, so upper - 1 below is
        // never negative.
        while (levels[upper] < level)
            upper++;
        // Exact listed level: shade 500 is at index 5, so it is read from column 6.
        if (levels[upper] == level)
            return row[upper + 1];
        // Mix each channel of the two neighbouring shades in proportion to the level's distance.
        double weight = (double) (level - levels[upper - 1]) / (levels[upper] - levels[upper - 1]);
        // Example: level 320 gives upper 4 and weight (320 - 300) / (400 - 300) = 0.2, with low
        // read from the 300 column and high from the 400 column.
        int low = Integer.parseInt(row[upper].substring(1), 16);
        int high = Integer.parseInt(row[upper + 1].substring(1), 16);
        int mixed = 0;
        // Shifts 16, 8 and 0 pick red, green and blue; a channel going from 64 to 128 at weight
        // 0.2 becomes round(64 + 64 * 0.2) = 77.
        for (int shift = 16; shift >= 0; shift -= 8)
        {
            int from = (low >> shift) & 0xFF;
            int to = (high >> shift) & 0xFF;
            mixed |= (int) Math.round(from + (to - from) * weight) << shift;
        }
        // Each channel stays within 0 to 255, so the value fits six upper-case hex digits with
        // leading zeros.
        return String.format("#%06X", mixed);
    }
}
