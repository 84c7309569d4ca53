package config;

/** When enabled, content is read from the bundled assets. */
public class AssetMode {
    /**
     * Off until setEnabled(true).
     */
    private boolean enabled = false;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
