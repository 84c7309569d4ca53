/*
 * Robolectric tests that drive the account screens the way a user does, through the MainScreens
 * helpers: a screen opens from the drawer, text goes into fields, buttons are clicked, and the
 * test reads the tag of the fragment in the content container. The first test records the tag
 * shown after each button into one list and compares the whole list at the end. The second test
 * checks that bad input is refused and that each change shows up in a SignInService read on its
 * own. Every click idles the main looper, so a fragment transaction has finished before the next
 * lookup by tag.
 */
package fragments;

import static fragments.MainScreens.click;
import static fragments.MainScreens.find;
import static fragments.MainScreens.idle;
import static fragments.MainScreens.open;
import static fragments.MainScreens.shown;
import static fragments.MainScreens.start;
import static fragments.MainScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import account.SignInService;
import app.base.AppViewModel;
import app.base.MainActivity;
import app.base.R;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Set by start() at the top of each test; screen(), account() and status() all read it, so
     * none of them may run before that.
     */
    private MainActivity host;

    private View screen(String tag) {
        // A tag with no fragment gives null from find, so a screen that did not open fails the
        // test with an exception here.
        return find(host, tag).requireView();
    }

    private View account() {
        // The account drawer entry is expected to open the login screen under this tag; the
        // returned view is that screen's root.
        return open(host, R.id.menu_account, "Fragment-Account-Login");
    }

    /** The account screen's status line, once it is the screen shown. */
    private String status() {
        // Checks that the login screen is the one on top before reading, so a status taken from a
        // screen still hidden beneath another fails here.
        assertEquals("Fragment-Account-Login", shown(host));
        return ((TextView) screen("Fragment-Account-Login").findViewById(R.id.account_status)).getText().toString();
    }

    /** Each account screen's buttons lead to the screens BaseActivity opens for them. */
    @Test
    public void accountScreensNavigate() {
        host = start();
        List<String> screens = new ArrayList<>();
        View login = account();
        // The expected color comes from the config's style "ui.user-account.background", property
        // "background-color", and goes through Color.parseColor; the login view's background must
        // be a ColorDrawable or the cast fails.
        String background = AppViewModel.from(host).getConfig().getStyleColor("ui.user-account.background", "background-color");
        assertEquals(Color.parseColor(background), ((ColorDrawable) login.getBackground()).getColor());
        // Sign-in and sign-up are the signed-out buttons. Each one's screen tag is recorded, then
        // goBack returns to the login screen, and idle lets that back step finish before the next
        // click.
        for (int button : new int[]{R.id.account_sign_in, R.id.account_sign_up}) {
            click(screen("Fragment-Account-Login"), button);
            screens.add(shown(host));
            host.goBack();
            idle();
        }
        // Filling all three fields and pressing create signs the new account in, which the hidden
        // sign-in button below confirms.
        click(screen("Fragment-Account-Login"), R.id.account_sign_up);
        View signUp = screen("Fragment-Account-Sign-Up");
        type(signUp, R.id.account_name, "Ann");
        type(signUp, R.id.account_email, "ann@example.org");
        type(signUp, R.id.account_password, "secret");
        click(signUp, R.id.account_create);

        // Back on the login screen with sign-in hidden shows that the user is now signed in.
        assertEquals(View.GONE, screen("Fragment-Account-Login").findViewById(R.id.account_sign_in).getVisibility());
        // These three buttons appear only while signed in; they are recorded in the same way as
        // the first two.
        for (int button : new int[]{R.id.account_change_profile, R.id.account_change_password, R.id.account_delete}) {
            click(screen("Fragment-Account-Login"), button);
            screens.add(shown(host));
            host.goBack();
            idle();
        }
        click(screen("Fragment-Account-Login"), R.id.account_sign_out);
        click(screen("Fragment-Account-Login"), R.id.account_sign_in);
        // The email is padded with spaces; the test expects it to match the registered account and
        // to lead to the password step.
        type(screen("Fragment-Account-Sign-In"), R.id.account_email, " ann@example.org ");
        click(screen("Fragment-Account-Sign-In"), R.id.account_next);
        screens.add(shown(host));
        // Six tags in click order: two from the signed-out loop, three from the signed-in loop and
        // the password step reached last.
        assertEquals(List.of("Fragment-Account-Sign-In", "Fragment-Account-Sign-Up", "Fragment-Account-Change-Profile",
                "Fragment-Account-Change-Password", "Fragment-Account-Delete", "Fragment-Account-Enter-Password"), screens);
    }

    /** Empty fields, an unknown email and wrong passwords are refused; right ones go back to the account screen. */
    @Test
    public void accountRulesAndChanges() {
        host = start();
        // Built on the same activity; the test expects it to see every change made through the
        // screens, such as sign-in state, name and deleted accounts.
        SignInService service = new SignInService(host);
        click(account(), R.id.account_sign_up);
        View signUp = screen("Fragment-Account-Sign-Up");
        type(signUp, R.id.account_email, "ben@example.org");
        type(signUp, R.id.account_password, "one");
        // The name is left empty, so create must show this error and stay on the sign-up view that
        // is reused below.
        click(signUp, R.id.account_create);
        assertEquals("Please fill in every field.", ((TextView) signUp.findViewById(R.id.account_error)).getText().toString());
        type(signUp, R.id.account_name, "Ben");
        click(signUp, R.id.account_create);
        assertEquals("Signed in as ben@example.org", status());

        click(screen("Fragment-Account-Login"), R.id.account_sign_out);
        click(screen("Fragment-Account-Login"), R.id.account_sign_in);
        View signIn = screen("Fragment-Account-Sign-In");
        type(signIn, R.id.account_email, "nobody@example.org");
        // An email with no account shows the error and keeps the sign-in screen, so its view is
        // typed into again.
        click(signIn, R.id.account_next);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.account_error).getVisibility());
        type(signIn, R.id.account_email, "ben@example.org");
        click(signIn, R.id.account_next);
        View password = screen("Fragment-Account-Enter-Password");
        type(password, R.id.account_password, "two");
        // "two" is not the password set at sign-up, so the user stays signed out.
        click(password, R.id.account_sign_in);
        assertFalse(service.isSignedIn());
        type(password, R.id.account_password, "one");
        click(password, R.id.account_sign_in);
        assertEquals("Signed in as ben@example.org", status());

        click(screen("Fragment-Account-Login"), R.id.account_change_password);
        View change = screen("Fragment-Account-Change-Password");
        type(change, R.id.account_password, "two");
        type(change, R.id.account_new_password, "three");
        // The current password "two" is wrong; the retry after it keeps "three" still typed in the
        // new-password field, so only the current password changes between the two saves.
        click(change, R.id.account_save);
        assertEquals(View.VISIBLE, change.findViewById(R.id.account_error).getVisibility());
        type(change, R.id.account_password, "one");
        click(change, R.id.account_save);
        assertEquals("Signed in as ben@example.org", status());

        click(screen("Fragment-Account-Login"), R.id.account_change_profile);
        View profile = screen("Fragment-Account-Change-Profile");
        // The profile screen starts filled with the stored name, "Ben" from sign-up.
        assertEquals("Ben", ((TextView) profile.findViewById(R.id.account_name)).getText().toString());
        type(profile, R.id.account_name, "Benjamin");
        click(profile, R.id.account_save);
        assertEquals("Benjamin", service.getName());
        assertEquals("Signed in as ben@example.org", status());

        click(screen("Fragment-Account-Login"), R.id.account_delete);
        View delete = screen("Fragment-Account-Delete");
        type(delete, R.id.account_password, "one");
        // "one" no longer works after the change to "three", so the delete is refused until the
        // new password is given.
        click(delete, R.id.account_delete);
        assertEquals(View.VISIBLE, delete.findViewById(R.id.account_error).getVisibility());
        type(delete, R.id.account_password, "three");
        click(delete, R.id.account_delete);
        assertNull(service.findAccount("ben@example.org"));
        assertEquals("You are not signed in.", status());
        // Deleting the account returns to the signed-out login screen and leaves the activity
        // running.
        assertFalse(host.isFinishing());
    }
}
