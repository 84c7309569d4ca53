/*
 * Runs the access screens under Robolectric for each AccessMode: the access code dialog, the
 * calculator and registration inside MainActivity, and adding users, listing users and PIN entry
 * on a plain ScreenHost. Each MainActivity test sets the mode on the shared AccessConfig before
 * start builds the activity. It then types and clicks through the fragment found by its tag and
 * checks what is visible and what is stored in preferences. On ScreenHost, the host's own calls
 * list captures what the screens ask of it.
 */
package fragments;

import static fragments.MainScreens.app;
import static fragments.MainScreens.click;
import static fragments.MainScreens.config;
import static fragments.MainScreens.find;
import static fragments.MainScreens.start;
import static fragments.MainScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.access.AccessConfig;
import app.access.AccessMode;
import app.base.MainActivity;
import app.base.R;

@RunWith(RobolectricTestRunner.class)
public class AccessScreensTest {

    /**
     * Collects the UserFragment listener callbacks, kept apart from the host's calls so each
     * assertion sees one side.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Sets the mode on the AccessConfig held in the config state, so it must run before start. The
     * config is returned so a test can reach its store.
     */
    private static AccessConfig access(AccessMode mode) {
        AccessConfig access = config().getState().getAccessConfig();
        access.setMode(mode);
        return access;
    }

    /**
     * Content counts as shown only when content_text is VISIBLE; GONE and INVISIBLE both count as
     * hidden.
     */
    private static boolean contentShown(MainActivity host) {
        return host.findViewById(R.id.content_text).getVisibility() == View.VISIBLE;
    }

    private static SharedPreferences preferences() {
        return app().getAppPreferences();
    }

    /** A stored wrong code brings the access code dialog, which refuses a wrong or empty code; cancel finishes. */
    @Test
    public void accessCodeRefusedAndCancelled() {
        access(AccessMode.CODE_REQUIRED);
        // The device id is set before start so the dialog can show it, grouped in pairs: 35123456
        // reads 35 12 34 56.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "35123456");
        // A stored code that does not match makes start open the code dialog instead of the
        // content.
        preferences().edit().putString("access-code", "00000000").commit();
        MainActivity host = start();
        View screen = find(host, "Fragment-Users-Input-Access-Code").requireView();
        assertEquals("35 12 34 56", ((TextView) screen.findViewById(R.id.access_device_id)).getText().toString());

        type(screen, R.id.access_code, "1111");
        click(screen, R.id.access_ok);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.access_error).getVisibility());
        // An empty entry is refused too, and the stored code staying 00000000 shows that no
        // refused entry is saved.
        type(screen, R.id.access_code, "");
        click(screen, R.id.access_ok);
        assertFalse(contentShown(host));
        assertEquals("00000000", preferences().getString("access-code", ""));
        click(screen, R.id.access_cancel);
        assertNull(find(host, "Fragment-Users-Input-Access-Code"));
        // Cancelling removes the dialog and finishes the activity instead of revealing the
        // content.
        assertTrue(host.isFinishing());
    }

    /** The calculator's four columns fit a 320 dp screen and it computes; entries that are not the configured code leave it up and the content hidden. */
    @Test
    public void calculatorKeepsOtherCodesOut() {
        // The code lives in the access config's store, not in the app preferences, and no key
        // sequence below enters it.
        access(AccessMode.CALCULATOR).getStore().putString("calc-code", "31415926");
        MainActivity host = start();
        View screen = find(host, "Fragment-Calculator").requireView();
        ViewGroup keys = screen.findViewById(R.id.calculator_keys);
        // The fourth key must end inside the key panel, so a row of four columns fits without
        // clipping.
        assertTrue(keys.getChildAt(3).getRight() <= keys.getWidth());
        // Each character clicks every button whose label starts with it. The sequence ends with C,
        // 7 and =, leaving 7 on the display.
        for (char key : "12+3×2=÷4=C7=".toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                Button button = (Button) keys.getChildAt(i);
                if (button.getText().charAt(0) == key) {
                    button.performClick();
                }
            }
        }
        // Advances the main looper by a second so delayed work from the presses runs before the
        // display is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("7", ((TextView) screen.findViewById(R.id.calculator_display)).getText().toString());
        assertTrue(find(host, "Fragment-Calculator").isAdded());
        assertFalse(contentShown(host));
    }

    /** Registration refuses an empty name; completing returns to the content with the user saved; a skip is dated. */
    @Test
    public void registerCompleteAndSkip() {
        access(AccessMode.REGISTER);
        MainActivity host = start();
        View screen = find(host, "Fragment-Users-Register").requireView();
        // The action bar is hidden while registration is up, and it must come back on completion.
        assertFalse(host.getSupportActionBar().isShowing());
        // Saving with no name shows the error and keeps the screen up.
        click(screen, R.id.user_save);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_error).getVisibility());
        type(screen, R.id.user_name, "Ann");
        click(screen, R.id.user_save);
        assertTrue(preferences().getString("registered-user-id", "").length() > 0);
        assertNull(find(host, "Fragment-Users-Register"));
        assertTrue(contentShown(host));
        assertTrue(host.getSupportActionBar().isShowing());
        // No dialog is left showing after completing, so nothing covers the content.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Removing the saved id makes the next start show registration again.
        preferences().edit().remove("registered-user-id").commit();
        host = start();
        click(find(host, "Fragment-Users-Register").requireView(), R.id.user_skip);
        assertTrue(contentShown(host));
        // The skip date is today's date formatted as yyyy-MM-dd in the US locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                preferences().getString("registration-skip-date", ""));
    }

    /**
     * Adding a user shows the code its listener encodes; the users list shows the user. These screens open
     * only for a listed device (requiresAccessCode), which no test makes, so a plain host shows them.
     */
    @Test
    public void addUserAndListUsers() {
        // ScreenHost records in its calls list each request the screens make of it.
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        UserFragment addUser = UserFragment.newInstance(22);
        addUser.setListener(new UserFragment.Listener() {
            @Override public void onCompleted() { calls.add("completed"); }
            @Override public void onSkipped() { calls.add("skipped"); }
            // Reversing the id makes the encoded code predictable: 123456 becomes 654321.
            @Override public String encode(String deviceId) { return new StringBuilder(deviceId).reverse().toString(); }
        });
        View screen = host.show(addUser, "Fragment-Users-Add").requireView();
        type(screen, R.id.user_name, "Ben");
        click(screen, R.id.user_save);
        // A name alone is refused, so the device id is required as well.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_error).getVisibility());
        type(screen, R.id.user_device_id, "123456");
        click(screen, R.id.user_save);
        // The code is shown in pairs of digits, and the listener hears completed once.
        assertEquals("65 43 21", ((TextView) screen.findViewById(R.id.user_code)).getText().toString());
        assertEquals(List.of("completed"), calls);
        click(screen, R.id.user_list);
        // Opening the list hands the host the device id and its code, then asks for user action 2.
        assertEquals(List.of("credentials 123456 654321", "user-action 2"), host.calls);

        host.calls.clear();
        UsersListFragment users = host.show(UsersListFragment.newInstance(), "Fragment-Users-List");
        ListView list = users.requireView().findViewById(R.id.users_list);
        // The list holds the one user saved by the add screen above.
        assertEquals(1, list.getAdapter().getCount());
        // Only the start of the label is fixed: the name, then the device id in parentheses.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Ben (123456) "));
        click(users.requireView(), R.id.users_add);
        click(users.requireView(), R.id.users_back);
        // Add asks for user action 1 and back asks the host to navigate back, in that order.
        assertEquals(List.of("user-action 1", "navigate-back"), host.calls);
    }

    /** The PIN entry (opened only for a listed device, so on a plain host) refuses a wrong PIN, accepts the saved one. */
    @Test
    public void pinEnteredAndClosed() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        // The PIN is stored in app preferences before the screen opens.
        preferences().edit().putString("pin", "2468").commit();
        View enterPin = host.show(PinEntryFragment.newInstance(1), "enter").requireView();
        type(enterPin, R.id.pin_input, "1357");
        click(enterPin, R.id.pin_ok);
        assertEquals(View.VISIBLE, enterPin.findViewById(R.id.pin_error).getVisibility());
        // A wrong PIN shows the error without telling the host anything.
        assertTrue(host.calls.isEmpty());
        type(enterPin, R.id.pin_input, "2468");
        click(enterPin, R.id.pin_ok);
        click(enterPin, R.id.pin_close);
        // The host hears acceptance and close as separate calls, in that order.
        assertEquals(List.of("pin-accepted", "pin-closed"), host.calls);
    }
}
