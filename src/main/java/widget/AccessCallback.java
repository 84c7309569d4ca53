package widget;

/**
 * Told whether the access check granted this device the content.
 */
public interface AccessCallback {
    /**
     * True when the device may have the content.
     */
    void onResult(boolean granted);
}
