/*
 * Drives MainActivity under Robolectric against the example config, editing the shared AppState
 * before each start. It covers a config that fails to load, the device access modes, registration
 * timing, access code derivation, trial expiry, the navigation drawer's items and look, and back
 * and PIN navigation. The helpers fetch the state lazily, start and settle the activity, and
 * answer the message fragment the way a user would, by pressing its first button.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.access.AccessConfig;
import app.access.AccessMode;
import config.AppState;
import config.ImageAsset;
import config.TrialSettings;
import menu.MenuEntry;
import menu.MenuEntryType;
import parser.ConfigParser;
import widget.CustomTypefaceSpan;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final PreferencesProvider app = (PreferencesProvider) RuntimeEnvironment.getApplication();

    /**
     * Loads the config once, on first use; the tests edit it here before start() so the new
     * activity reads the edited state.
     */
    private AppState state() {
        if (!app.getAppViewModel().getConfig().isInitialized()) {
            app.getAppViewModel().initializeConfig();
        }
        return app.getAppViewModel().getConfig().getState();
    }

    private SharedPreferences prefs() {
        return app.getAppPreferences();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Running the looper after setup lets posted fragment transactions finish before the activity
     * is examined.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    private static boolean contentShown(MainActivity activity) {
        return activity.findViewById(R.id.content_text).getVisibility() == View.VISIBLE;
    }

    /** The text of the message shown, after which its OK button is pressed; null when none shows. */
    private static String answerMessage(MainActivity activity) {
        Fragment message = activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message");
        if (message == null) {
            return null;
        }
        String text = ((TextView) message.requireView().findViewById(R.id.message_text)).getText().toString();
        ((ViewGroup) message.requireView().findViewById(R.id.message_buttons)).getChildAt(0).performClick();
        idle();
        return text;
    }

    /**
     * daysAgo(0) is today's date in the default time zone, the form the trial test expects
     * start-date to take.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    private static void select(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // performIdentifierAction runs the item as if it were tapped, with no flags.
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The app whose config file is not an app config. */
    public static class BadConfigApp extends PreferencesProvider {
        private AppViewModel model;

        @Override
        public AppViewModel getAppViewModel() {
            // Created once and kept, so every caller in the app gets the same view model, whose
            // config fails to load.
            if (model == null) {
                model = new AppViewModel(this) {
                    @Override
                    public void initializeConfig() {
                        // about.html is not a config, so loading fails and leaves an error message
                        // for the activity to show.
                        getDataManager().loadConfig(new ConfigParser(), "about.html", "App configuration");
                    }
                };
            }
            return model;
        }
    }

    /** The start with a config that cannot be loaded: its error shows in place of the content, and OK finishes. */
    @Test
    @Config(application = BadConfigApp.class)
    public void configNotLoaded() {
        MainActivity activity = start();
        assertEquals("Could not process App configuration: about.html", answerMessage(activity));
        assertFalse(contentShown(activity));
        assertTrue(activity.isFinishing());
    }

    /** Any device sees the content; an unlisted device is denied with its id, and so is one without ids. */
    @Test
    public void accessModes() {
        AccessConfig access = state().getAccessConfig();
        MainActivity activity = start();
        assertTrue(contentShown(activity));
        // The title, then an empty line, then the starting text.
        assertEquals("Example Reader\n\nIn the beginning was the Word, and the Word was with God, and the Word was God.",
                ((TextView) activity.findViewById(R.id.content_text)).getText().toString());

        // Restricted mode with one listed device that differs from the id set below.
        access.setMode(AccessMode.RESTRICTED_DEVICES);
        access.getDevices().add(new config.Device("0f0f0f0f"));
        // %device-id% in the template is replaced by the device id.
        state().getStrings().addEntry("Access_Permission_Denied").setValue("default", "Device %device-id% is not allowed");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        activity = start();
        // Back leaves the denial up; only its OK closes it.
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Fragment-Message")).requireDialog().onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        // The id a1b2c3d4 is shown in two-character groups separated by spaces.
        assertEquals("Device a1 b2 c3 d4 is not allowed", answerMessage(activity));
        assertFalse(contentShown(activity));
        assertTrue(activity.isFinishing());

        access.setMode(AccessMode.CODE_REQUIRED);
        // Clearing ANDROID_ID leaves no device id, so the code-required check reports that
        // instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        activity = start();
        assertEquals("Device ID not found", answerMessage(activity));
        assertTrue(activity.isFinishing());
    }

    /** Registration is not shown once registered, after NEVER_AGAIN, or before AFTER_DAYS have passed. */
    @Test
    public void registrationBranches() {
        AccessConfig access = state().getAccessConfig();
        access.setMode(AccessMode.REGISTER);
        access.getOptions().put("register-skip-action", "after-days");
        // A skip one day old still keeps registration away.
        prefs().edit().putString("registration-skip-date", daysAgo(1)).commit();
        assertTrue(contentShown(start()));
        // A skip three days old is past the wait, so the registration screen, fragment type 24,
        // takes the content's place.
        prefs().edit().putString("registration-skip-date", daysAgo(3)).commit();
        MainActivity activity = start();
        assertFalse(contentShown(activity));
        assertEquals(24, activity.getFragmentType());
        assertFalse(activity.isContentScreen());

        // never-again keeps registration away even with the old skip date still stored.
        access.getOptions().put("register-skip-action", "never-again");
        assertTrue(contentShown(start()));
        access.getOptions().put("register-skip-action", "every-time");
        // A stored registered-user-id counts as registered, so even every-time shows the content.
        prefs().edit().putString("registered-user-id", "7").commit();
        assertTrue(contentShown(start()));
    }

    /** Each derivation (on an id not this device's) gives a code of the configured length in digits; BB keeps A's code when too short to jumble. */
    @Test
    public void accessCodeDerivations() {
        MainActivity activity = start();
        AccessConfig access = state().getAccessConfig();
        String otherId = "0a1b2c3d4e5f";
        for (int length : new int[]{4, 6, 8}) {
            access.getStore().putString("access-code-length", Integer.toString(length));
            for (String algorithm : new String[]{"A", "BB", "C", "D"}) {
                access.getStore().putString("access-code-algorithm", algorithm);
                // Surrounding spaces are ignored: the code equals the one for the trimmed id.
                String code = activity.hashAccessCode(" " + otherId + " ");
                assertTrue(algorithm, code.matches("\\d{" + length + "}"));
                assertEquals(code, activity.hashAccessCode(otherId));
            }
            // The store still holds D from the inner loop, so this checks that D's code does not
            // begin with 0.
            assertNotEquals('0', activity.hashAccessCode(otherId).charAt(0));
        }
        access.getStore().putString("access-code-length", "4");
        access.getStore().putString("access-code-algorithm", "A");
        String codeA = activity.hashAccessCode(otherId);
        access.getStore().putString("access-code-algorithm", "BB");
        assertEquals(codeA, activity.hashAccessCode(otherId));
    }

    /** The first run stores its date; an expired trial hides the content and shows its message once. */
    @Test
    public void trialExpiry() {
        TrialSettings trial = state().getTrialSettings();
        trial.setEnabled(true);
        trial.setDays(30);
        trial.setMessage("The trial has ended.");
        assertTrue(contentShown(start()));
        // The first start writes today's date under start-date.
        assertEquals(daysAgo(0), prefs().getString("start-date", ""));

        // 31 days since the start is past the 30-day trial.
        prefs().edit().putString("start-date", daysAgo(31)).commit();
        MainActivity activity = start();
        assertFalse(contentShown(activity));
        assertEquals("The trial has ended.", answerMessage(activity));
        // After OK the activity stays open, but without content.
        assertFalse(activity.isFinishing());

        trial.setExitOnExpiry(true);
        activity = start();
        // With exit on expiry no message shows, and the activity just finishes.
        assertNull(answerMessage(activity));
        assertTrue(activity.isFinishing());
    }

    /** The config's menu items carry their title and icon; each type does what handleMenuItem says. */
    @Test
    public void drawerMenuItems() {
        // French makes the first config item's title "À propos".
        prefs().edit().putString("interface-language", "fr").commit();
        // These five are appended after the config's own three items and take ids 1003 to 1007, so
        // an item's id is 1000 plus its list index.
        String[][] entries = {{"app-rating", ""}, {"facebook", "https://facebook.com/example"}, {"image", "map.png"},
                {"link", "tel:+15551234"}, {"link", "example.org"}};
        for (String[] entry : entries) {
            MenuEntry item = new MenuEntry(MenuEntryType.fromValue(entry[0]));
            item.getUrls().setValue("default", entry[1]);
            state().getMenuItems().add(item);
        }
        // Index 4 is the facebook entry, and index 7 is the second link.
        state().getMenuItems().get(4).getFacebookIds().setValue("default", "12345");
        state().getMenuItems().get(7).getIcon().add(new ImageAsset("images/background-1.png", 16, 16));
        MainActivity activity = start();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertEquals("À propos", menu.findItem(1000).getTitle().toString());
        assertTrue(menu.findItem(1007).getIcon() instanceof BitmapDrawable);
        assertFalse(menu.findItem(R.id.menu_users).isVisible());

        String[] opened = {"market://details?id=org.example.reader", "fb://page/12345", null, "tel:+15551234", "http://example.org"};
        for (int i = 0; i < opened.length; i++) {
            select(activity, 1003 + i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (opened[i] != null) {
                assertEquals(opened[i], intent.getDataString());
            } else {
                assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
                // The image name gains the illustrations/ folder.
                assertEquals("illustrations/map.png", intent.getStringExtra("image-filename"));
            }
        }
    }

    /** Layout direction, drawer colours, menu fonts and keep screen on follow the config. */
    @Test
    public void drawerLookAndWindow() {
        prefs().edit().putBoolean("keep-screen-on", true).commit();
        AppState state = state();
        state.getSettings().putString("app-layout-direction", "rtl");
        // One style rule sets both the drawer item colour and the font family.
        state.getStyles().addRule("ui.drawer.item.text", "Drawer items", "color: #112233; font-family: serif;", "text");
        state.getLanguageSettings().setTextScale(120);
        MainActivity activity = start();
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        NavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) navigation.getBackground()).getColor());
        // #112233 is read with full opacity, as 0xFF112233.
        assertEquals(0xFF112233, navigation.getItemTextColor().getDefaultColor());
        Spanned title = (Spanned) navigation.getMenu().findItem(R.id.menu_settings).getTitle();
        // The font family reaches the title as one CustomTypefaceSpan.
        assertEquals(1, title.getSpans(0, title.length(), CustomTypefaceSpan.class).length);
        // The saved keep-screen-on preference sets the window flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Back pops a screen and resets the fragment type; accepting or closing the PIN pops it and the screen below. */
    @Test
    public void backNavigationAndPinPops() {
        MainActivity activity = start();
        // Share opens screen type 4 on the back stack.
        select(activity, R.id.menu_share);
        assertEquals(4, activity.getFragmentType());
        idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, activity.getFragmentType());

        select(activity, R.id.menu_settings);
        select(activity, R.id.menu_change_pin);
        idle();
        assertEquals("tr-3", state().getPreferences().getString("transaction-pin", ""));
        View pin = activity.getSupportFragmentManager().findFragmentByTag("Fragment-PIN-Entry").requireView();
        ((TextView) pin.findViewById(R.id.pin_input)).setText("2468");
        // OK stores the entered PIN and pops both the PIN screen and the settings screen beneath
        // it.
        pin.findViewById(R.id.pin_ok).performClick();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("2468", prefs().getString("pin", ""));

        select(activity, R.id.menu_settings);
        select(activity, R.id.menu_change_pin);
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("Fragment-PIN-Entry").requireView()
                .findViewById(R.id.pin_close).performClick();
        idle();
        // Closing the PIN screen likewise leaves the back stack empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
