package app.download;

/**
 * Static string helpers shared by the app. A null string counts as empty everywhere.
 */
public abstract class StringUtils
{
    public static boolean isEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value)
    {
        return !isEmpty(value);
    }

    /**
     * True when the string holds at least one character that is not white space.
     */
    public static boolean hasText(String value)
    {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Reads a whole number such as "500"; null, empty or non-numeric text gives 0.
     */
    public static int toInt(String value)
    {
        try
        {
            // Surrounding spaces are trimmed, so " 500 " gives 500. A leading sign is kept, so
            // "-5" gives -5.
            return (value != null) ? Integer.parseInt(value.trim()) : 0;
        }
        catch (NumberFormatException e)
        {
            // Text too large for an int, such as "3000000000", also ends here and gives 0.
            return 0;
        }
    }

    /**
     * Reads the digits of the string as one number, ignoring every other character, so
     * "12 34" gives 1234. No digits (or too many for an int) gives 0.
     */
    public static int parseNumber(String value)
    {
        StringBuilder digits = new StringBuilder();
        if (value != null)
        {
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                // Signs are not digits, so "-12" gives 12.
                if (c >= '0' && c <= '9')
                    digits.append(c);
            }
        }
        return toInt(digits.toString());
    }

    /**
     * Writes the number with at least minDigits digits, padded with leading zeros.
     */
    public static String formatNumber(int value, int minDigits)
    {
        String text = Integer.toString(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        // The sign does not count toward minDigits, so (-7, 3) gives "-007".
        if (value < 0)
            sb.append('-');
        for (int i = text.length(); i < minDigits; i++)
            sb.append('0');
        return sb.append(text).toString();
    }

    /**
     * Pads the string on the right with the digit '0' up to the given length; a longer string is
     * returned unchanged.
     */
    public static String padRight(String value, int length)
    {
        StringBuilder sb = new StringBuilder(value != null ? value : "");
        // Pads with the character '0', not a space: ("12", 4) gives "1200". A null value is padded
        // from empty.
        while (sb.length() < length)
            sb.append('0');
        return sb.toString();
    }

    /**
     * Splits the string into groups of the given size joined by a space: "123456", 2 gives
     * "12 34 56".
     */
    public static String group(String value, int size)
    {
        // Null, empty, or a size of 0 or less returns the value as it is, null included.
        if (isEmpty(value) || size <= 0)
            return value;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i += size)
        {
            if (i > 0)
                sb.append(' ');
            // The last group may be shorter: ("12345", 2) gives "12 34 5".
            sb.append(value, i, Math.min(value.length(), i + size));
        }
        return sb.toString();
    }

    /**
     * Turns each \\uXXXX escape into its character. Other backslash pairs are kept as they are,
     * so a replacement string keeps its \\$ and \\\\ escapes.
     */
    public static String unescape(String value)
    {
        if (value == null || value.indexOf('\\') < 0)
            return value;
        StringBuilder sb = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length())
        {
            char c = value.charAt(i);
            // A backslash that ends the string has no partner and is copied by the plain branch
            // below.
            if (c == '\\' && i + 1 < value.length())
            {
                if (value.charAt(i + 1) == 'u' && i + 6 <= value.length()
                        && value.substring(i + 2, i + 6).matches("[0-9A-Fa-f]{4}"))
                {
                    sb.append((char) Integer.parseInt(value.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                sb.append(c).append(value.charAt(i + 1));
                i += 2;
                continue;
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Makes a name safe as a file name: trims it and replaces white space and the characters
     * \ / : * ? " < > | with '_'.
     */
    public static String normalizeFileName(String name)
    {
        // Each character is replaced on its own, so two spaces give "__".
        return (name != null) ? name.trim().replaceAll("[\\s\\\\/:*?\"<>|]", "_") : null;
    }

    /**
     * The file name without its folders: "audio/a.mp3" gives "a.mp3".
     */
    public static String getFileName(String path)
    {
        if (path == null)
            return null;
        // Both '/' and '\\' count as separators. With neither present the index is -1 + 1 = 0, so
        // the whole string is returned.
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * The extension of the file name without the dot, or null when it has none: "audio/a.mp3"
     * gives "mp3".
     */
    public static String getFileExtension(String path)
    {
        String name = getFileName(path);
        int dot = (name != null) ? name.lastIndexOf('.') : -1;
        // A trailing dot gives null: "a." has no extension. ".hidden" gives "hidden".
        return (dot >= 0 && dot < name.length() - 1) ? name.substring(dot + 1) : null;
    }

    /**
     * The text without its digits: "12.5px" gives ".px".
     */
    public static String removeDigits(String value)
    {
        return (value != null) ? value.replaceAll("[0-9]", "") : null;
    }

    /**
     * The file name without its folders and without its extension: "fonts/Abc-Bold.ttf" gives
     * "Abc-Bold".
     */
    public static String getBaseName(String path)
    {
        String name = getFileName(path);
        if (name == null)
            return null;
        int dot = name.lastIndexOf('.');
        // The dot must be after the first character, so ".hidden" keeps its whole name.
        return (dot > 0) ? name.substring(0, dot) : name;
    }
}
