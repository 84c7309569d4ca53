/*
 * Gives the app's fragments one place to reach the host activity, its config and a set of helpers,
 * and keeps the small amount of state that an export needs. The config accessors go through the
 * host activity, so they work only while the fragment is attached. StorageHelper, FontManager,
 * TextRegions and PermissionHelper are created on first request and then reused. startSelection,
 * endSelection and hideProgress share activeSelection and progressDialog, so only the selection
 * that opened the dialog can close it through endSelection. The export name and path helpers join
 * the formatted reference, or the app id, with a timestamp.
 */
package app.chapter;

import app.access.SettingsStore;
import app.base.PermissionHelper;
import app.base.TextRegions;
import app.download.FileUtils;
import app.host.EditorHost;
import app.model.ReferenceInfo;
import app.settings.AppDefinition;
import app.text.TextSelection;
import app.util.FontManager;
import app.util.StorageHelper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import util.Translator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the app's fragments share: the config, the host activity (an EditorHost), sizes, texts,
 * storage, fonts, permissions, messages and the progress shown while a selection is exported.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The next four helpers start as null and are built by their getters on first call, then kept
     * for the life of this fragment instance.
     */
    private StorageHelper storageHelper;
    private FontManager fontManager;
    private TextRegions textLayout;
    private PermissionHelper permissionHelper;
    /**
     * The progress dialog that is open, or null; startSelection and hideProgress keep at most one
     * open.
     */
    private AlertDialog progressDialog;
    /**
     * The selection whose progress is shown; endSelection compares against it by identity.
     */
    private TextSelection activeSelection;
    /**
     * Stays 0 until setExportType is called; ExportDialog uses 1 for save and 2 for share.
     */
    private int exportType;

    /** Percent of the screen height that the fragment's content takes. */
    public int getContentHeightPercent() {
        // Full height unless a subclass overrides this.
        return 100;
    }

    protected EditorHost getHostActivity() {
        // requireActivity throws when the fragment is detached, and the cast throws
        // ClassCastException when the host is not an EditorHost.
        return (EditorHost) requireActivity();
    }

    /** The host as an activity; it must be an EditorHost. */
    @SuppressWarnings("unchecked")
    protected <T extends FragmentActivity & EditorHost> T getBaseActivity() {
        // Erasure makes this cast check only the first bound, FragmentActivity; a host that is not
        // an EditorHost fails later, where the result is used as one.
        return (T) requireActivity();
    }

    protected AppConfig getAppConfig() {
        // Every config getter below depends on this call, so each needs an attached fragment.
        return getHostActivity().getAppConfig();
    }

    protected AppDefinition getAppDefinition() {
        return getAppConfig().getState().getDefinition();
    }

    protected SettingsStore getStyleSettings() {
        return getAppDefinition().getSettings();
    }

    protected Context getAppContext() {
        return requireContext().getApplicationContext();
    }

    protected AssetManager getAssetSource() {
        return requireContext().getAssets();
    }

    protected String getAppLabel() {
        // Reads the label declared for the application through the package manager.
        return requireContext().getApplicationInfo().loadLabel(requireContext().getPackageManager()).toString();
    }

    protected String getLocalizedString(String key) {
        return Translator.INSTANCE.translate(key);
    }

    protected int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    protected int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    protected int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    protected StorageHelper getStorageHelper() {
        if (storageHelper == null) {
            // Built from the fragment's own context, which requireContext needs to be attached
            // for.
            storageHelper = new StorageHelper(requireContext());
        }
        return storageHelper;
    }

    protected FontManager getFontManager() {
        if (fontManager == null) {
            fontManager = new FontManager();
        }
        return fontManager;
    }

    protected TextRegions getTextLayout() {
        if (textLayout == null) {
            textLayout = new TextRegions();
        }
        return textLayout;
    }

    protected PermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            // Bound to the activity present at the first call.
            permissionHelper = new PermissionHelper(requireActivity());
        }
        return permissionHelper;
    }

    /** The config's setting "text-on-image-html" turns the overlay renderer on. */
    protected boolean isHtmlRenderingEnabled() {
        return getStyleSettings().getBoolean("text-on-image-html");
    }

    /**
     * Options of the overlay renderer by number. 0: the folder in the assets that holds the font
     * files its requests name, the folder of the config's default font.
     */
    protected String getRendererOption(int index) {
        // The array holds a single entry, so 0 is the only valid index; any other throws
        // ArrayIndexOutOfBoundsException.
        String[] options = {FileUtils.getFolder(getAppConfig().getFonts().getDefaultFont().getFilename())};
        return options[index];
    }

    protected void setupActionBar() {
        FragmentActivity activity = getActivity();
        // Does nothing when the fragment is detached, the host is not an AppCompatActivity or it
        // has no action bar.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getLocalizedString("Text_On_Image"));
                actionBar.show();
            }
        }
    }

    /** Keeps a list's last items clear of the navigation bar. */
    protected void setupListView(RecyclerView list) {
        // Captured once so that each insets pass adds the bar height to the original padding
        // rather than piling onto the previous result.
        final int bottom = list.getPaddingBottom();
        // Lets items scroll through the padded area instead of being cut off above it.
        list.setClipToPadding(false);
        ViewCompat.setOnApplyWindowInsetsListener(list, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom + bars.bottom);
            // Returns the insets unconsumed so that other views still receive them.
            return insets;
        });
    }

    protected void setExportType(int exportType) {
        this.exportType = exportType;
    }

    protected int getExportType() {
        return exportType;
    }

    /** A file name for an export of the reference, unique to the second, without extension. */
    protected String getExportFileName(ReferenceInfo reference) {
        // A null reference or an empty formatted label falls back to the app id.
        String label = reference != null ? getAppDefinition().formatReference(reference) : null;
        if (label == null || label.isEmpty()) {
            label = getAppDefinition().getAppId();
        }
        // Locale.US keeps the timestamp digits ASCII whatever the device locale is.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        // Each run of characters that are neither letters nor digits becomes one hyphen, e.g.
        // "Book 3:16" becomes "Book-3-16" before the hyphen and timestamp are appended.
        return label.replaceAll("[^\\p{L}\\p{N}]+", "-") + "-" + time;
    }

    /** A path in the device's shared media folder for the file type, in the app's own folder. */
    protected String getExportFilePath(ReferenceInfo reference, String extension) {
        String filename = getExportFileName(reference) + "." + extension;
        // StorageHelper chooses the public folder from the file name; the folders are not created
        // here.
        File mediaFolder = Environment.getExternalStoragePublicDirectory(getStorageHelper().getMediaFolder(filename));
        return new File(new File(mediaFolder, getAppDefinition().getAppId()), filename).getAbsolutePath();
    }

    protected void logShareEvent(String kind, ReferenceInfo reference) {
        // With a null reference only the kind is logged.
        Log.i("Share", kind + " " + (reference != null ? reference.getReferenceString() : ""));
    }

    protected void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected void showWarning(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /** Shows the progress of work on the selection until endSelection or hideProgress. */
    protected void startSelection(TextSelection selection) {
        // Replacing the active selection first means a later endSelection for an older selection
        // leaves the new dialog alone.
        activeSelection = selection;
        hideProgress();
        ReferenceInfo reference = selection.getReference();
        // The dialog is not cancelable, so only endSelection or hideProgress can close it; its
        // title is the formatted reference, or the app label when there is none.
        progressDialog = new AlertDialog.Builder(requireContext())
                .setTitle(reference != null ? getAppDefinition().formatReference(reference) : getAppLabel())
                .setView(new ProgressBar(requireContext()))
                .setCancelable(false)
                .show();
    }

    protected void endSelection(TextSelection selection) {
        // Identity, not equals: a different selection object with the same reference does not
        // close the dialog.
        if (selection == activeSelection) {
            activeSelection = null;
            hideProgress();
        }
    }

    protected void hideProgress() {
        // Once the dialog is gone, further calls do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
