package app.access;

/**
 * Where a background image file is read from: the app's assets or the device's storage.
 */
public enum ImageLocation
{
    ASSETS,
    STORAGE
}
