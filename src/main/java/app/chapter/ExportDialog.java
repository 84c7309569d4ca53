/*
 * Builds the list from types 1 and 2, whichever are available, and reports each choice through
 * onExportTypeChanged. When OK is pressed, it reads the type back from the fragment's
 * getExportType, so a choice takes effect only if that callback stores it in the fragment. The
 * export runs inside a selection whose start and end the callbacks always see. Each failure goes
 * to onExportPath with the path concerned, and success goes to onExportReady with a content URI.
 */
package app.chapter;

import app.download.FileUtils;
import app.media.VideoEncoder;
import app.model.Book;
import app.model.FontInfoSource;
import app.model.Page;
import app.model.ReferenceInfo;
import app.text.TextSelection;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers to save (export type 1) or share (2) a video of the editor's image, then writes the
 * current image as a frame and has the device's video encoder make the video from it. A saved
 * video goes to the app's movies folder, a shared one to its cache.
 */
public class ExportDialog {
    /**
     * The hooks through which the dialog reaches the editor: availability and names of types, the
     * image writer, the reference, the selection start and end, and the outcome of the export.
     */
    public interface Callbacks {
        void onExportTypeChanged(int exportType);

        String getDisplayName(int exportType);

        void onExportReady(Uri fileUri, String displayName, String type, int exportType);

        boolean isExportTypeAvailable(int exportType);

        /** A path the export could not write to. */
        void onExportPath(String selected);

        FontInfoSource getFontInfoSource();

        void onExportCancelled();

        void onSelectionStarted(TextSelection selection);

        String translate(String key);

        ReferenceInfo getReferenceInfo();

        /** Writes the current image to the file as a JPEG; false when it cannot. */
        boolean canSaveTo(String filename);

        void onExportFileSaved(String saved);

        Book getBook();

        Page getPage();

        void onSelectionEnded(TextSelection selection);
    }

    /**
     * Length in seconds of the video that the encoder makes from the single frame.
     */
    static final int VIDEO_SECONDS = 10;

    private final BaseFragment fragment;
    private final Callbacks callbacks;
    /**
     * One encoder per dialog, reused by every export it starts.
     */
    private final VideoEncoder encoder = new VideoEncoder();

    public ExportDialog(BaseFragment fragment, Callbacks callbacks) {
        this.fragment = fragment;
        this.callbacks = callbacks;
    }

    /** Shows the export types that are available, the one for the action (1 save, 2 share) chosen. */
    public void show(int action) {
        final List<Integer> types = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Only types 1 and 2 are tried; types and names stay parallel, so a list position maps
        // back to a type through types.
        for (int type = 1; type <= 2; type++) {
            if (callbacks.isExportTypeAvailable(type)) {
                types.add(type);
                names.add(callbacks.getDisplayName(type));
            }
        }
        if (types.isEmpty()) {
            // With no type available, no dialog is shown and no callback is made.
            return;
        }
        // An action that is not available gives -1, so the first entry is preselected, e.g. only
        // type 2 available and action 1 gives index 0, type 2.
        int checked = Math.max(0, types.indexOf(action));
        // Reported before the dialog shows, so pressing OK without touching the list still exports
        // the preselected type.
        callbacks.onExportTypeChanged(types.get(checked));
        // Cancel and back-dismissal both end in onExportCancelled; a list tap only changes the
        // type, and only OK exports.
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(callbacks.getDisplayName(types.get(checked)))
                .setSingleChoiceItems(names.toArray(new String[0]), checked,
                        (dialog, which) -> callbacks.onExportTypeChanged(types.get(which)))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> export(fragment.getExportType()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callbacks.onExportCancelled())
                .setOnCancelListener(dialog -> callbacks.onExportCancelled())
                .show();
    }

    /**
     * Runs in the OK click handler, so writing the frame and encoding happen on that thread before
     * the handler returns.
     */
    private void export(int exportType) {
        Context context = fragment.requireContext();
        ReferenceInfo reference = callbacks.getReferenceInfo();
        TextSelection selection = new TextSelection(reference);
        // Paired with onSelectionEnded in the finally block, so the end is reported on every early
        // return and on exceptions.
        callbacks.onSelectionStarted(selection);
        try {
            // Shared videos go to a cache subfolder; saved ones go to the app's external movies
            // folder, which getExternalFilesDir returns as null when shared storage is
            // unavailable.
            File folder = exportType == 2
                    ? new File(context.getCacheDir(), "export")
                    : context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            File frame = new File(context.getCacheDir(), "export-frame.jpg");
            if (folder == null || !FileUtils.createFolder(folder.getPath())) {
                // With no folder, the name of the movies directory is reported instead of a path.
                callbacks.onExportPath(folder != null ? folder.getPath() : Environment.DIRECTORY_MOVIES);
                return;
            }
            // The frame is written before the video name is chosen, so a failed write creates no
            // video file.
            if (!callbacks.canSaveTo(frame.getPath())) {
                callbacks.onExportPath(frame.getPath());
                return;
            }
            // The timestamp in the name gives a new file on each export made at least a second
            // apart.
            String displayName = fragment.getExportFileName(reference) + ".mp4";
            File video = new File(folder, displayName);
            boolean encoded = encoder.encode(frame, video, VIDEO_SECONDS);
            // The frame is removed after encoding, whether or not it succeeded.
            frame.delete();
            if (!encoded) {
                callbacks.onExportPath(video.getPath());
                return;
            }
            // Only saved videos are reported as saved files; a shared one is reported only through
            // onExportReady.
            if (exportType != 2) {
                callbacks.onExportFileSaved(video.getPath());
            }
            // StorageHelper turns the file into the URI handed on, together with the encoder's
            // MIME type.
            callbacks.onExportReady(fragment.getStorageHelper().getUriForFile(video), displayName, VideoEncoder.MIME_TYPE, exportType);
        } finally {
            callbacks.onSelectionEnded(selection);
        }
    }
}
