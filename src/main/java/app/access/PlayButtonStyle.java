package app.access;

/**
 * Look of the audio play button. The code is the stored setting value.
 */
public enum PlayButtonStyle
{
    ARROW("arrow"),
    ARROW_IN_CIRCLE("arrow-in-circle");

    private final String code;

    PlayButtonStyle(String code)
    {
        this.code = code;
    }

    public String getCode() { return code; }
}
