package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.base.PreferencesProvider;
import app.base.R;

@RunWith(RobolectricTestRunner.class)
public class AccessScreensTest {

    private final List<String> calls = new ArrayList<>();

    private static void type(View screen, int fieldId, String text) {
        ((TextView) screen.findViewById(fieldId)).setText(text);
    }

    private static void click(View screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences preferences(ScreenHost host) {
        return ((PreferencesProvider) host.getApplication()).getAppPreferences();
    }

    /** Job 2: the access code dialog refuses a wrong or empty code (no valid code is made) and cancels. */
    @Test
    public void accessCodeRefusedAndCancelled() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        AccessCodeDialog dialog = AccessCodeDialog.newInstance(24);
        dialog.setListener(new AccessCodeDialog.Listener() {
            @Override public void onCodeAccepted(String code) { calls.add("accepted " + code); }
            @Override public String getDeviceId() { return "35123456"; }
            @Override public boolean isValid(String code) { calls.add("checked " + code); return false; }
            @Override public void onCancel() { calls.add("cancel"); }
        });
        dialog.show(host.getSupportFragmentManager(), "Fragment-Users-Input-Access-Code");
        shadowOf(Looper.getMainLooper()).idle();
        View screen = dialog.requireView();
        assertEquals("35 12 34 56", ((TextView) screen.findViewById(R.id.access_device_id)).getText().toString());

        type(screen, R.id.access_code, "1111");
        click(screen, R.id.access_ok);
        click(screen, R.id.access_ok);
        type(screen, R.id.access_code, "");
        click(screen, R.id.access_ok);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.access_error).getVisibility());
        click(screen, R.id.access_cancel);
        assertEquals(List.of("checked 1111", "checked 1111", "checked ", "cancel"), calls);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("Fragment-Users-Input-Access-Code"));
    }

    /** Job 2: each "=" of the calculator reports what was typed, then shows the result. */
    @Test
    public void calculatorReportsEachEntry() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        CalculatorFragment calculator = CalculatorFragment.newInstance();
        calculator.setListener(host);
        View screen = host.show(calculator, "Fragment-Calculator").requireView();
        ViewGroup keys = screen.findViewById(R.id.calculator_keys);
        for (char key : "12+3×2=÷4=C7=".toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                Button button = (Button) keys.getChildAt(i);
                if (button.getText().charAt(0) == key) {
                    button.performClick();
                }
            }
        }
        assertEquals(List.of("code 12+3×2", "code 30÷4", "code 7"), host.calls);
        assertEquals("7", ((TextView) screen.findViewById(R.id.calculator_display)).getText().toString());
    }

    /** Job 2: registration refuses an empty name, completes with the user saved, and a skip is dated. */
    @Test
    public void registerCompleteAndSkip() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        UserFragment registration = UserFragment.newInstance(24);
        registration.setListener(listener(null));
        View screen = host.show(registration, "Fragment-Users-Register").requireView();
        assertEquals(24, registration.getFragmentType());

        click(screen, R.id.user_save);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_error).getVisibility());
        assertTrue(calls.isEmpty());
        type(screen, R.id.user_name, "Ann");
        click(screen, R.id.user_save);
        assertEquals(List.of("completed"), calls);
        assertTrue(preferences(host).getString("registered-user-id", "").length() > 0);

        click(screen, R.id.user_skip);
        assertEquals(List.of("completed", "skipped"), calls);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                preferences(host).getString("registration-skip-date", ""));
    }

    /** Job 2: adding a user shows the code its listener encodes; the users list shows the user. */
    @Test
    public void addUserAndListUsers() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        UserFragment addUser = UserFragment.newInstance(22);
        addUser.setListener(listener(deviceId -> new StringBuilder(deviceId).reverse().toString()));
        View screen = host.show(addUser, "Fragment-Users-Add").requireView();
        type(screen, R.id.user_name, "Ben");
        click(screen, R.id.user_save);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.user_error).getVisibility());
        type(screen, R.id.user_device_id, "123456");
        click(screen, R.id.user_save);
        assertEquals("65 43 21", ((TextView) screen.findViewById(R.id.user_code)).getText().toString());
        assertEquals(List.of("completed"), calls);
        click(screen, R.id.user_list);
        assertEquals(List.of("credentials 123456 654321", "user-action 2"), host.calls);

        host.calls.clear();
        UsersListFragment users = host.show(UsersListFragment.newInstance(), "Fragment-Users-List");
        ListView list = users.requireView().findViewById(R.id.users_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Ben (123456) "));
        click(users.requireView(), R.id.users_add);
        click(users.requireView(), R.id.users_back);
        assertEquals(List.of("user-action 1", "navigate-back"), host.calls);
    }

    /** Job 2: a PIN is set, refused when wrong, accepted when right; close reports closing. */
    @Test
    public void pinSetEnteredAndClosed() {
        ScreenHost host = Robolectric.setupActivity(ScreenHost.class);
        View setPin = host.show(PinEntryFragment.newInstance(2), "set").requireView();
        click(setPin, R.id.pin_ok);
        type(setPin, R.id.pin_input, "2468");
        click(setPin, R.id.pin_ok);
        assertEquals(List.of("pin-accepted"), host.calls);

        View enterPin = host.show(PinEntryFragment.newInstance(1), "enter").requireView();
        type(enterPin, R.id.pin_input, "1357");
        click(enterPin, R.id.pin_ok);
        assertEquals(View.VISIBLE, enterPin.findViewById(R.id.pin_error).getVisibility());
        assertEquals(List.of("pin-accepted"), host.calls);
        type(enterPin, R.id.pin_input, "2468");
        click(enterPin, R.id.pin_ok);
        click(enterPin, R.id.pin_close);
        assertEquals(List.of("pin-accepted", "pin-accepted", "pin-closed"), host.calls);
    }

    private UserFragment.Listener listener(java.util.function.UnaryOperator<String> encoder) {
        return new UserFragment.Listener() {
            @Override public void onCompleted() { calls.add("completed"); }
            @Override public void onSkipped() { calls.add("skipped"); }
            @Override public String encode(String deviceId) { return encoder.apply(deviceId); }
        };
    }
}
