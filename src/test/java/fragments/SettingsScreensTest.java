package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.base.AppViewModel;
import app.base.PreferencesProvider;
import app.base.R;
import config.AppConfig;
import fonts.FontFace;
import markup.html.RenderMode;
import preferences.PreferenceItem;
import preferences.PreferenceType;
import text.TextPanel;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private ScreenHost host;
    private AppConfig config;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(ScreenHost.class);
        AppViewModel.from(host).initializeConfig();
        config = AppViewModel.from(host).getConfig();
    }

    private TextView row(int index) {
        ViewGroup rows = host.getSupportFragmentManager().findFragmentByTag("Fragment-Settings")
                .requireView().findViewById(R.id.settings_items);
        return (TextView) rows.getChildAt(index);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 3: a list item and a checkbox are changed on the settings screen and saved. */
    @Test
    public void settingsScreenSavesValues() {
        host.show(new SettingsFragment(), "Fragment-Settings");
        assertEquals("Interface language\nEnglish", row(0).getText().toString());

        row(0).performClick();
        idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list).clickOnItem(1);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Interface language\nFrançais", row(0).getText().toString());
        assertEquals("fr", prefs().getString("interface-language", ""));

        CheckBox keepScreenOn = (CheckBox) row(1);
        keepScreenOn.performClick();
        assertTrue(((CheckBox) row(1)).isChecked());
        assertTrue(prefs().getBoolean("keep-screen-on", false));
        row(2).getRootView().findViewById(R.id.settings_close).performClick();
        assertEquals(List.of("selection 1", "setting interface-language=fr", "setting keep-screen-on=true", "close"), host.calls);
    }

    /** Job 3: the time and resize dialogs set their item's value; the font chooser reports the font. */
    @Test
    public void timeResizeAndFontDialogs() {
        PreferenceItem time = new PreferenceItem("reminder-time", PreferenceType.TIME);
        time.setStringValue("07:05");
        PreferenceItem keyboard = new PreferenceItem("resize-keyboard", PreferenceType.LIST);
        keyboard.setStringValue("100");
        config.getPreferenceItems().add(time);
        config.getPreferenceItems().add(keyboard);
        host.show(new SettingsFragment(), "Fragment-Settings");

        row(3).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("21:30", time.getValue());

        row(4).performClick();
        idle();
        AlertDialog resize = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar size = (SeekBar) shadowOf(resize).getView();
        assertEquals(50, size.getProgress());
        size.setProgress(70);
        resize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("120", keyboard.getValue());
        assertEquals("120", prefs().getString("resize-keyboard", ""));

        config.getFonts().add(new FontFace("Charis SIL", "charis.ttf"));
        config.getFonts().add(new FontFace("Andika", "andika.ttf"));
        new TextPanel(host, RenderMode.APP, host).getChildAt(0).performClick();
        FontChooserDialog chooser = FontChooserDialog.newInstance(RenderMode.APP);
        chooser.setListener(host);
        chooser.show(host.getSupportFragmentManager(), "Fragment-Font-Chooser");
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(List.of("setting reminder-time=21:30", "setting resize-keyboard=120", "font-chooser APP", "item 1"), host.calls);
    }

    private android.content.SharedPreferences prefs() {
        return ((PreferencesProvider) host.getApplication()).getAppPreferences();
    }
}
