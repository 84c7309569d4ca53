/*
 * Rebuilds a vertical list of views from the config's preference items each time it is shown or
 * told of a change. Checkbox items toggle their own value and report it at once. Other items show
 * a title and value row, and a click asks the host to open the matching editor. The host activity
 * must implement SettingsListener, because host() casts it on every use and it is also passed to
 * each editor as its listener.
 */
package fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.AppViewModel;
import app.base.R;
import preferences.PreferenceItem;
import preferences.PreferenceType;
import widget.SettingsListener;
import widget.StyleColors;
import widget.ViewTexts;

/**
 * Lists the config's preference items. A list item opens the list dialog, a time item the time
 * picker, the "resize-keyboard" item the resize dialog; a checkbox toggles at once. The host
 * reports each change back through onOptionChanged, which saves it and shows the new value.
 */
public class SettingsFragment extends Fragment {

    public SettingsFragment() {
        super(R.layout.settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewTexts.translate(view);
        StyleColors.setBackground(view, "body.settings");
        view.findViewById(R.id.settings_close).setOnClickListener(v -> host().onCloseRequested());
        showItems();
    }

    public void onOptionChanged(PreferenceItem item) {
        // Saves before redrawing, so the rebuilt list reads the stored value.
        AppViewModel.from(requireContext()).getDataManager().savePreference(item);
        showItems();
    }

    private SettingsListener host() {
        return (SettingsListener) requireActivity();
    }

    private void showItems() {
        LinearLayout list = requireView().findViewById(R.id.settings_items);
        // Clears the old rows first; without this, every change would append a second copy of the
        // list.
        list.removeAllViews();
        for (PreferenceItem item : AppViewModel.from(requireContext()).getConfig().getPreferenceItems()) {
            if (item.getType() == PreferenceType.CHECKBOX) {
                CheckBox checkBox = new CheckBox(requireContext());
                checkBox.setText(item.getTitle());
                StyleColors.setTextColor(checkBox, "div.settings-title");
                checkBox.setChecked(item.getBooleanValue());
                checkBox.setOnClickListener(v -> {
                    // Flips the item's own value instead of reading the checkbox state, then lets
                    // the host save it through onOptionChanged.
                    item.setBooleanValue(!item.getBooleanValue());
                    host().onSettingChanged(item);
                });
                list.addView(checkBox);
            } else {
                // Shows the label of the entry when the value is one of the entry keys, and
                // otherwise shows the raw value; a time item "07:30" with no entries shows
                // "07:30".
                String value = item.getEntries().containsKey(item.getValue())
                        ? item.getEntries().get(item.getValue()) : item.getValue();
                TextView row = new TextView(requireContext());
                StyleColors.setTextColor(row, "div.settings-title");
                row.setText(item.getTitle() + "\n" + value);
                // setPadding takes pixels, so the row height varies with screen density.
                row.setPadding(0, 16, 0, 16);
                row.setOnClickListener(v -> {
                    // The key is checked before the type, so this item opens the resize dialog
                    // whatever its type is.
                    if ("resize-keyboard".equals(item.getKey())) {
                        host().showResizeKeyboardDialog(item, host());
                    } else if (item.getType() == PreferenceType.TIME) {
                        host().showTimePicker(item, host());
                    } else {
                        host().showSettingsList(item, host());
                    }
                });
                list.addView(row);
            }
        }
    }
}
