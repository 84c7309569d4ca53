/*
 * Lists the runtime permissions the app may request and pairs each with its full Android manifest
 * permission string, which getManifestPermission returns.
 */
package app.download;

/**
 * The runtime permissions the app asks for, each with its manifest name.
 */
public enum Permission {
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
    READ_MEDIA_AUDIO("android.permission.READ_MEDIA_AUDIO"),
    READ_MEDIA_VIDEO("android.permission.READ_MEDIA_VIDEO"),
    READ_MEDIA_IMAGES("android.permission.READ_MEDIA_IMAGES"),
    POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS"),
    READ_PHONE_STATE("android.permission.READ_PHONE_STATE");

    /**
     * Set once per constant by the constructor; it holds the platform's permission name.
     */
    private final String manifestPermission;

    Permission(String manifestPermission) {
        this.manifestPermission = manifestPermission;
    }

    public String getManifestPermission() {
        return manifestPermission;
    }
}
