package app.access;

/**
 * Size of the audio play button. The code is the stored setting value.
 */
public enum PlayButtonSize
{
    SMALL("small"),
    NORMAL("normal"),
    LARGE("large");

    private final String code;

    PlayButtonSize(String code)
    {
        this.code = code;
    }

    public String getCode() { return code; }
}
