/*
 * Immutable value holding a language code, whether it is enabled, and whether it reads right to
 * left, all fixed at construction.
 */
package language;

/** An interface language of the config. */
public class Language {
    private final String code;
    private final boolean enabled;
    private final boolean rightToLeft;

    public Language(String code, boolean enabled, boolean rightToLeft) {
        this.code = code;
        this.enabled = enabled;
        this.rightToLeft = rightToLeft;
    }

    public String getCode() { return code; }
    public boolean isEnabled() { return enabled; }
    public boolean isRightToLeft() { return rightToLeft; }
}
