/*
 * Email step of signing in. The trimmed email is looked up with the service, and an unknown email
 * shows an error. For a found account, its hash and the email go to the host for the password
 * step; the screen also links to sign-up and back.
 */
package account;

import android.os.Bundle;
import android.view.View;

import app.base.R;

/**
 * Takes the email of an existing account and asks for its password next.
 */
public class SignInFragment extends AccountFragment {

    public SignInFragment() {
        super(R.layout.account_sign_in);
    }

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onClick(R.id.account_next, () -> {
            if (filled(R.id.account_email)) {
                String email = text(R.id.account_email).trim();
                String hash = service.findAccount(email);
                // Null from findAccount means no account has that email.
                if (hash == null) {
                    showError("Account_Error_Unknown_Email");
                } else {
                    listener.onEnterPasswordRequested(hash, email);
                }
            }
        });
        onClick(R.id.account_sign_up, () -> listener.onSignUpRequested());
        onClick(R.id.account_back, () -> listener.onBackRequested());
    }
}
