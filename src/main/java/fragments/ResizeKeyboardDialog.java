/*
 * Edits one preference item through a SeekBar whose 0 to 100 progress is offset by 50 from the
 * stored percentage. OK writes the new value into the item and reports it to the listener
 * inherited from SettingsItemDialog. Cancel leaves the item unchanged.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.SeekBar;

import app.download.StringUtils;
import preferences.PreferenceItem;
import util.Translator;

/**
 * Sets the keyboard height of the config's preference item at the given index, in percent of the
 * normal height (50 to 150).
 */
public class ResizeKeyboardDialog extends SettingsItemDialog {

    public static ResizeKeyboardDialog newInstance(int index) {
        return withIndex(new ResizeKeyboardDialog(), index);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PreferenceItem item = getItem();
        SeekBar size = new SeekBar(requireContext());
        size.setMax(100);
        // Maps the stored 50 to 150 onto progress 0 to 100 and clamps anything outside that range;
        // "120" gives 70, and "30" gives 0.
        size.setProgress(Math.max(0, Math.min(100, StringUtils.toInt(item.getValue()) - 50)));
        return new AlertDialog.Builder(requireContext())
                .setTitle(item.getTitle())
                .setView(size)
                .setPositiveButton(Translator.INSTANCE.translate("Button_OK"), (dialog, which) -> {
                    // Adds the offset back, so progress 70 is stored as "120".
                    item.setStringValue(Integer.toString(size.getProgress() + 50));
                    listener.onSettingChanged(item);
                })
                .setNegativeButton(Translator.INSTANCE.translate("Button_CANCEL"), null)
                .create();
    }
}
