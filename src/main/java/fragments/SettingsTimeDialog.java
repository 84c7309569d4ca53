/*
 * Opens a system time picker preset from the item's "HH:mm" value and stores the picked time back
 * in the same form.
 */
package fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import java.util.Locale;

import app.download.StringUtils;
import preferences.PreferenceItem;

/**
 * Picks the time ("HH:mm") of the config's preference item at the given index.
 */
public class SettingsTimeDialog extends SettingsItemDialog {

    public static SettingsTimeDialog newInstance(int index) {
        return withIndex(new SettingsTimeDialog(), index);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PreferenceItem item = getItem();
        String[] time = item.getValue().split(":");
        // "07:45" gives hour 7 and minute 45; a value without a colon gives minute 0.
        int minutes = time.length > 1 ? StringUtils.toInt(time[1]) : 0;
        return new TimePickerDialog(requireContext(), (picker, hour, minute) -> {
            // Locale.US keeps ASCII digits with zero padding, so 7 and 5 become "07:05".
            item.setStringValue(String.format(Locale.US, "%02d:%02d", hour, minute));
            listener.onSettingChanged(item);
        }, StringUtils.toInt(time[0]), minutes, DateFormat.is24HourFormat(requireContext()));
    }
}
