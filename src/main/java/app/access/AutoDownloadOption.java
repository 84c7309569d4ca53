package app.access;

/**
 * What to do when an audio file is not on the device yet. The string form is the stored value.
 */
public enum AutoDownloadOption
{
    /**
     * The strings are the stored values, and fromValue matches them exactly.
     */
    ALWAYS_PROMPT("always-prompt"),
    ALWAYS_DOWNLOAD("always-download"),
    NEVER_DOWNLOAD("never-download");

    private final String value;

    AutoDownloadOption(String value)
    {
        this.value = value;
    }

    /**
     * Null for a null or unknown string.
     */
    public static AutoDownloadOption fromValue(String value)
    {
        for (AutoDownloadOption option : values())
        {
            // Compared from the constant's side, so a null input matches nothing and gives null.
            if (option.value.equals(value))
                return option;
        }
        return null;
    }

    public String getValue() { return value; }
    /**
     * Returns the same string as getValue.
     */
    public String getCode() { return value; }
}
