package app.storage;

/**
 * Where downloaded media is kept. The code is the stored setting value.
 */
public enum StorageInfo
{
    MEDIA_STORE("media-store"),
    APP_SPECIFIC("app-specific");

    private final String code;

    StorageInfo(String code)
    {
        this.code = code;
    }

    public String getCode() { return code; }
}
