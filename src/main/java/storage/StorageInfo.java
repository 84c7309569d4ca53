package storage;

import app.access.SettingsStore;

/** Where the app keeps its media files, as its settings say. */
public class StorageInfo {
    private final SettingsStore settings;

    public StorageInfo(SettingsStore settings) {
        this.settings = settings;
    }

    /** Videos are kept in the shared media store, so reading them needs the video permission. */
    public boolean isVideoEnabled() {
        // Null when the setting is absent.
        String location = settings.getString("video-storage-location");
        // Calling equals on the constant makes a null location give false. The full name is needed
        // because this class is also named StorageInfo.
        return app.storage.StorageInfo.MEDIA_STORE.getCode().equals(location);
    }
}
