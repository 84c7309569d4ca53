package app.access;

/**
 * How media files are reached. The code is the stored setting value.
 */
public enum MediaAccessMethod
{
    DOWNLOAD("download"),
    STREAM("stream");

    private final String code;

    MediaAccessMethod(String code)
    {
        this.code = code;
    }

    public String getCode() { return code; }
}
