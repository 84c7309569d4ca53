/*
 * Sign-up screen. All three fields must be filled before signUp is called with the trimmed name
 * and with the email and password as typed. False from the service shows the email-taken error,
 * and true tells the host; the other buttons lead to sign-in or back.
 */
package account;

import android.os.Bundle;
import android.view.View;

import app.base.R;

/**
 * Creates an account from a name, an email and a password, and signs in to it.
 */
public class SignUpFragment extends AccountFragment {

    public SignUpFragment() {
        super(R.layout.account_sign_up);
    }

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onClick(R.id.account_create, () -> {
            if (filled(R.id.account_name, R.id.account_email, R.id.account_password)) {
                if (service.signUp(text(R.id.account_name).trim(), text(R.id.account_email), text(R.id.account_password))) {
                    listener.onAccountUpdated();
                } else {
                    showError("Account_Error_Email_Taken");
                }
            }
        });
        onClick(R.id.account_sign_in, () -> listener.onSignInRequested());
        onClick(R.id.account_back, () -> listener.onBackRequested());
    }
}
