package fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.base.AppViewModel;
import preferences.PreferenceItem;
import widget.SettingsListener;

/**
 * Base of the dialogs that edit the config's preference item at an index and tell a
 * SettingsListener (the host, once re-created) about the new value.
 */
public abstract class SettingsItemDialog extends DialogFragment {

    protected SettingsListener listener;

    /**
     * The index goes into the arguments so that the dialog finds its item again after re-creation.
     */
    protected static <T extends SettingsItemDialog> T withIndex(T dialog, int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given through setListener before attach is kept; otherwise the host activity
        // must be a SettingsListener.
        if (listener == null) {
            listener = (SettingsListener) context;
        }
    }

    /**
     * The index must still be valid in the config's item list whenever the dialog is made again.
     */
    protected PreferenceItem getItem() {
        return AppViewModel.from(requireContext()).getConfig().getPreferenceItems().get(requireArguments().getInt("index"));
    }
}
