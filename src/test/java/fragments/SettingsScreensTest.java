/*
 * Robolectric tests of the settings screen, whose rows are the children of the settings_items
 * container in order. Each row's text is its label and value on two lines. Dialogs opened by a row
 * are taken from ShadowDialog.getLatestDialog and confirmed with their positive button. Saved
 * values are read back from the app's shared preferences, and some tests add preference items or
 * fonts to the config before the screen or chooser is built.
 */
package fragments;

import static fragments.MainScreens.config;
import static fragments.MainScreens.find;
import static fragments.MainScreens.idle;
import static fragments.MainScreens.open;
import static fragments.MainScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.base.MainActivity;
import app.base.R;
import fonts.FontFace;
import markup.html.RenderMode;
import preferences.PreferenceItem;
import preferences.PreferenceType;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Set by start() in each test; row() depends on it.
     */
    private MainActivity host;

    private TextView row(int index) {
        // The rows are looked up on every call rather than cached, so a read after a change sees
        // the current child at that index.
        ViewGroup rows = find(host, "Fragment-Settings").requireView().findViewById(R.id.settings_items);
        return (TextView) rows.getChildAt(index);
    }

    /** A list item and a checkbox are changed on the settings screen and saved; close leaves it. */
    @Test
    public void settingsScreenSavesValues() {
        host = start();
        open(host, R.id.menu_settings, "Fragment-Settings");
        assertEquals("Interface language\nEnglish", row(0).getText().toString());

        row(0).performClick();
        idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the list's second entry, which the test expects to be French; the positive button
        // then saves it as "fr".
        shadowOf(list).clickOnItem(1);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Interface language\nFrançais", row(0).getText().toString());
        assertEquals("fr", prefs().getString("interface-language", ""));

        CheckBox keepScreenOn = (CheckBox) row(1);
        // The checkbox saves at once, with no dialog, to "keep-screen-on".
        keepScreenOn.performClick();
        assertTrue(((CheckBox) row(1)).isChecked());
        assertTrue(prefs().getBoolean("keep-screen-on", false));
        // The close button is found from the root view, so it does not have to be one of the rows.
        row(2).getRootView().findViewById(R.id.settings_close).performClick();
        idle();
        assertNull(find(host, "Fragment-Settings"));
    }

    /** The time and resize dialogs set their item's value; the font panel opens the chooser of the config's fonts. */
    @Test
    public void timeResizeAndFontDialogs() {
        // Items added to the config before start() get rows after the three built-in rows, in the
        // order they were added, so they appear at indices 3 and 4.
        PreferenceItem time = new PreferenceItem("reminder-time", PreferenceType.TIME);
        time.setStringValue("07:05");
        PreferenceItem keyboard = new PreferenceItem("resize-keyboard", PreferenceType.LIST);
        keyboard.setStringValue("100");
        config().getPreferenceItems().add(time);
        config().getPreferenceItems().add(keyboard);
        host = start();
        open(host, R.id.menu_settings, "Fragment-Settings");

        row(3).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:30 must be saved as "21:30", the same hour:minute form as the starting value "07:05".
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("21:30", time.getValue());

        row(4).performClick();
        idle();
        AlertDialog resize = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar size = (SeekBar) shadowOf(resize).getView();
        // The stored "100" shows as progress 50 and progress 70 saves "120", so the bar shows the
        // value minus 50.
        assertEquals(50, size.getProgress());
        size.setProgress(70);
        resize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("120", keyboard.getValue());
        assertEquals("120", prefs().getString("resize-keyboard", ""));

        // Fonts are added after start(); the chooser must still list both in the order they were
        // added, so it reads the config when it is requested.
        config().getFonts().add(new FontFace("Book Serif", "book-serif.ttf"));
        config().getFonts().add(new FontFace("Plain", "plain.ttf"));
        host.onFontChooserRequested(RenderMode.APP);
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Book Serif", "Plain"), List.of(shadowOf(chooser).getItems()));
        shadowOf(chooser).clickOnItem(1);
    }

    /**
     * Saved values are read from the app's own preferences, the same store the settings screen
     * writes to.
     */
    private android.content.SharedPreferences prefs() {
        return MainScreens.app().getAppPreferences();
    }
}
