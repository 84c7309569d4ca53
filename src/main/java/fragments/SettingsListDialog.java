/*
 * Builds a single-choice list from the item's entries map, with the keys as the stored values and
 * the map values as the shown labels. The field chosen tracks the marked row between callbacks. OK
 * stores the matching key.
 */
package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;

import preferences.PreferenceItem;
import util.Translator;

/**
 * Offers the entries of the config's preference item at the given index; a tap marks an entry,
 * OK sets it as the item's value and tells the listener.
 */
public class SettingsListDialog extends SettingsItemDialog {

    private int chosen;

    public static SettingsListDialog newInstance(int index) {
        return withIndex(new SettingsListDialog(), index);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PreferenceItem item = getItem();
        // The keys and the shown labels come from the same map's keySet and values views, which
        // iterate in the same order, so a row index selects the matching key.
        ArrayList<String> values = new ArrayList<>(item.getEntries().keySet());
        // This is -1 when the current value is not a key; then no row is checked, and OK changes
        // nothing until a row is tapped.
        chosen = values.indexOf(item.getValue());
        return new AlertDialog.Builder(requireContext())
                .setTitle(item.getTitle())
                .setSingleChoiceItems(item.getEntries().values().toArray(new String[0]), chosen, (dialog, which) -> {
                    chosen = which;
                    // Each tap is also reported with its row index before OK confirms it.
                    listener.onSelectionChanged(which);
                })
                .setPositiveButton(Translator.INSTANCE.translate("Button_OK"), (dialog, which) -> {
                    if (chosen >= 0) {
                        item.setStringValue(values.get(chosen));
                        listener.onSettingChanged(item);
                    }
                })
                .setNegativeButton(Translator.INSTANCE.translate("Button_CANCEL"), null)
                .create();
    }
}
