package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import account.ChangePasswordFragment;
import account.ChangeProfileFragment;
import account.DeleteAccountFragment;
import account.EnterPasswordFragment;
import account.LoginFragment;
import account.SignInFragment;
import account.SignUpFragment;
import app.base.AppViewModel;
import app.base.R;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private ScreenHost host;

    private View open(androidx.fragment.app.Fragment screen) {
        return host.show(screen, null).requireView();
    }

    private static void type(View screen, int fieldId, String text) {
        ((TextView) screen.findViewById(fieldId)).setText(text);
    }

    private static void click(View screen, int buttonId) {
        screen.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 5: each account screen's buttons lead where the host's listener methods go. */
    @Test
    public void accountScreensNavigate() {
        host = Robolectric.setupActivity(ScreenHost.class);
        AppViewModel.from(host).initializeConfig();
        View login = open(LoginFragment.newInstance());
        String background = AppViewModel.from(host).getConfig().getStyleColor("ui.user-account.background", "background-color");
        assertEquals(Color.parseColor(background), ((ColorDrawable) login.getBackground()).getColor());
        click(login, R.id.account_sign_in);
        click(login, R.id.account_sign_up);
        click(login, R.id.account_back);

        View signUp = open(SignUpFragment.newInstance());
        type(signUp, R.id.account_name, "Ann");
        type(signUp, R.id.account_email, "ann@example.org");
        type(signUp, R.id.account_password, "secret");
        click(signUp, R.id.account_create);

        login = open(LoginFragment.newInstance());
        assertEquals(View.GONE, login.findViewById(R.id.account_sign_in).getVisibility());
        click(login, R.id.account_change_profile);
        click(login, R.id.account_change_password);
        click(login, R.id.account_delete);
        click(login, R.id.account_sign_out);

        View signIn = open(SignInFragment.newInstance());
        type(signIn, R.id.account_email, " ann@example.org ");
        click(signIn, R.id.account_next);
        assertEquals(List.of("sign-in", "sign-up", "back", "account-updated", "change-profile", "change-password",
                "delete-account", "account-updated", "enter-password ann@example.org"), host.calls);
    }

    /** Job 5: empty fields, an unknown email and wrong passwords are refused; right ones go through. */
    @Test
    public void accountRulesAndChanges() {
        host = Robolectric.setupActivity(ScreenHost.class);
        View signUp = open(SignUpFragment.newInstance());
        type(signUp, R.id.account_email, "ben@example.org");
        type(signUp, R.id.account_password, "one");
        click(signUp, R.id.account_create);
        assertEquals("Please fill in every field.", ((TextView) signUp.findViewById(R.id.account_error)).getText().toString());
        type(signUp, R.id.account_name, "Ben");
        click(signUp, R.id.account_create);
        click(signUp, R.id.account_create);

        View signIn = open(SignInFragment.newInstance());
        type(signIn, R.id.account_email, "nobody@example.org");
        click(signIn, R.id.account_next);

        View password = open(EnterPasswordFragment.newInstance(1, new account.SignInService(host).findAccount("ben@example.org"), "ben@example.org"));
        type(password, R.id.account_password, "two");
        click(password, R.id.account_sign_in);
        type(password, R.id.account_password, "one");
        click(password, R.id.account_sign_in);

        View change = open(ChangePasswordFragment.newInstance());
        type(change, R.id.account_password, "two");
        type(change, R.id.account_new_password, "three");
        click(change, R.id.account_save);
        type(change, R.id.account_password, "one");
        click(change, R.id.account_save);

        View profile = open(ChangeProfileFragment.newInstance());
        assertEquals("Ben", ((TextView) profile.findViewById(R.id.account_name)).getText().toString());
        type(profile, R.id.account_name, "Benjamin");
        click(profile, R.id.account_save);
        click(profile, R.id.account_cancel);

        View delete = open(DeleteAccountFragment.newInstance());
        type(delete, R.id.account_password, "one");
        click(delete, R.id.account_delete);
        type(delete, R.id.account_password, "three");
        click(delete, R.id.account_delete);
        assertEquals(List.of("account-updated", "account-updated", "account-updated", "account-updated", "cancel",
                "account-updated", "finish"), host.calls);
        assertEquals(View.VISIBLE, delete.findViewById(R.id.account_error).getVisibility());
    }
}
