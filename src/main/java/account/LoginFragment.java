/*
 * Hub of the account screens: most buttons only ask the host to open another screen, while
 * sign-out is done here. showState reads the service's sign-in state and sets the status text and
 * which buttons are visible. It runs once the click handlers are set, and again after each
 * sign-out.
 */
package account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.R;
import util.Translator;

/**
 * The account screen: sign in or sign up when signed out; change the profile or password, delete
 * the account or sign out when signed in.
 */
public class LoginFragment extends AccountFragment {

    public LoginFragment() {
        super(R.layout.account_login);
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onClick(R.id.account_sign_in, () -> listener.onSignInRequested());
        onClick(R.id.account_sign_up, () -> listener.onSignUpRequested());
        onClick(R.id.account_change_profile, () -> listener.onChangeProfileRequested());
        onClick(R.id.account_change_password, () -> listener.onChangePasswordRequested());
        onClick(R.id.account_delete, () -> listener.onDeleteAccountRequested());
        onClick(R.id.account_sign_out, () -> {
            // Order matters: the screen is redrawn from the new signed-out state before the host
            // hears of the change.
            service.signOut();
            showState();
            listener.onAccountUpdated();
        });
        onClick(R.id.account_back, () -> listener.onBackRequested());
        showState();
    }

    private void showState() {
        View view = requireView();
        boolean signedIn = service.isSignedIn();
        ((TextView) view.findViewById(R.id.account_status)).setText(signedIn
                ? Translator.INSTANCE.format("Account_Signed_In_As", service.getEmail())
                : Translator.INSTANCE.translate("Account_Signed_Out"));
        // When signed in, sign-in and sign-up are hidden and the four account actions are shown;
        // when signed out, the reverse. The back button is never changed.
        int signedOut = signedIn ? View.GONE : View.VISIBLE;
        int signedInOnly = signedIn ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.account_sign_in).setVisibility(signedOut);
        view.findViewById(R.id.account_sign_up).setVisibility(signedOut);
        view.findViewById(R.id.account_change_profile).setVisibility(signedInOnly);
        view.findViewById(R.id.account_change_password).setVisibility(signedInOnly);
        view.findViewById(R.id.account_delete).setVisibility(signedInOnly);
        view.findViewById(R.id.account_sign_out).setVisibility(signedInOnly);
    }
}
