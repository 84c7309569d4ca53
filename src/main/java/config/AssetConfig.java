package config;

/** Where the app's content is read from. */
public class AssetConfig {
    /**
     * One asset mode per config, never replaced.
     */
    private final AssetMode assetMode = new AssetMode();

    public AssetMode getAssetMode() { return assetMode; }
}
