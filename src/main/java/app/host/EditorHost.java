package app.host;

import android.net.Uri;

import config.AppConfig;

/**
 * What the activity that hosts the text-on-image editor provides to it, and the results the
 * editor reports back.
 */
public interface EditorHost {
    /** The object that receives the editor's results; the host itself unless it delegates. */
    EditorHost getEditorHost();

    int getToolbarHeight();

    AppConfig getAppConfig();

    /** The URI is given only when the image went to the media store (scoped storage). */
    void onImageSaved(String filename, Uri uri);

    void onVideoSaved(String displayName, Uri fileUri, String type);
}
