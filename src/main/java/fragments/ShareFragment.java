/*
 * Builds the share screen, showing each of its three share buttons only when its setting is true.
 * The link buttons send plain text through a chooser. The APK button first asks PermissionHelper
 * for write access; if it is not granted yet, the request is remembered in apkWaiting. The host
 * resumes the share by calling onPermissionGranted after the result arrives. Sharing the APK
 * copies the installed package file to the Download folder and then sends it as a content URI from
 * FileProvider.
 */
package fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.access.SettingsStore;
import app.base.AppViewModel;
import app.base.PermissionHelper;
import app.base.R;
import config.AppConfig;
import util.Translator;
import widget.ViewTexts;

/**
 * The ways of sharing the app that its settings enable: a link to the app in the store, a
 * download link, and the app's own APK file. The APK is first copied to the Download folder,
 * which below Android 11 needs the write permission (request 203); once it is granted the host
 * calls onPermissionGranted and the share goes on.
 */
public class ShareFragment extends Fragment implements TypedFragment {

    /**
     * Set only while an APK share waits for the permission result; it is cleared before the share
     * runs.
     */
    private boolean apkWaiting = false;

    public ShareFragment() {
        super(R.layout.share);
    }

    @Override
    public int getFragmentType() {
        // Type 4 identifies this screen to its host.
        return 4;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewTexts.translate(view);
        AppConfig config = AppViewModel.from(requireContext()).getConfig();
        SettingsStore settings = config.getState().getSettings();
        offer(view, R.id.share_app_link, settings.getBoolean("share-app-link"),
                () -> shareText("https://play.google.com/store/apps/details?id=" + config.getApplicationId()));
        offer(view, R.id.share_download_link, settings.getBoolean("share-download-app-link"),
                () -> shareText(settings.getString("share-download-app-link-url")));
        offer(view, R.id.share_apk_file, settings.getBoolean("share-apk-file"), () -> {
            // A true result means write access is already available, so the copy can start right
            // away.
            if (new PermissionHelper(requireActivity()).requestWriteStorage(203)) {
                shareApk();
            } else {
                apkWaiting = true;
            }
        });
    }

    /**
     * Does nothing unless an APK share is waiting, so a grant for another reason does not start
     * one.
     */
    public void onPermissionGranted() {
        if (apkWaiting) {
            apkWaiting = false;
            shareApk();
        }
    }

    private static void offer(View view, int buttonId, boolean enabled, Runnable share) {
        View button = view.findViewById(buttonId);
        button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // The click listener is set even on hidden buttons; only the visibility controls whether
        // they can be tapped.
        button.setOnClickListener(v -> share.run());
    }

    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, Translator.INSTANCE.translate("Share_App_Link")));
    }

    private void shareApk() {
        // The Download folder of external storage, the root that res/xml/share_paths.xml shares.
        File apk = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS),
                requireContext().getPackageName() + ".apk");
        // If the folder still cannot be created, FileOutputStream throws, and the catch below ends
        // the share.
        apk.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(requireContext().getApplicationInfo().sourceDir);
             OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.e("AB-Share", "Could not copy the APK file", e);
            // Returns without sharing, so a failed or partial copy is never offered.
            return;
        }
        // The authority must match a FileProvider declared with that name, and getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without needing storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, Translator.INSTANCE.translate("Share_Apk_File")));
    }
}
