package widget;

import preferences.PreferenceItem;

/**
 * Implemented by the host of the settings screen: it opens the dialogs that edit an item and hears
 * when an item's value changed.
 */
public interface SettingsListener {
    void onSettingChanged(PreferenceItem item);

    void onSelectionChanged(int index);

    void onCloseRequested();

    /**
     * The show methods take a listener apart from the one they are called on, so a dialog can
     * report to a different one.
     */
    void showSettingsList(PreferenceItem item, SettingsListener listener);

    void showTimePicker(PreferenceItem item, SettingsListener listener);

    void showResizeKeyboardDialog(PreferenceItem item, SettingsListener listener);
}
