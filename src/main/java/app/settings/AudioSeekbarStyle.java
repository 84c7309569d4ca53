package app.settings;

/**
 * When the audio seek bar is shown. The code is the stored setting value.
 */
public enum AudioSeekbarStyle {
    ALWAYS_SHOW("always-show"),
    SHOW_IF_NO_TIMING_INFO("show-if-no-timing-info"),
    NEVER_SHOW("never-show");

    /**
     * This code is what gets stored, so changing it leaves stored values unmatched. Renaming a
     * constant does not change it.
     */
    private final String code;

    AudioSeekbarStyle(String code) {
        this.code = code;
    }

    public String getCode() { return code; }
}
