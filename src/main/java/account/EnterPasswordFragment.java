/*
 * Password step of signing in. newInstance puts the mode, hash and email into the fragment
 * arguments. onViewCreated shows the email as the status and passes the hash, with the typed
 * password, to the service.
 */
package account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.R;

/**
 * Signs in to the account that the hash names with its password (mode 1, the one the host uses).
 */
public class EnterPasswordFragment extends AccountFragment {

    public EnterPasswordFragment() {
        super(R.layout.account_enter_password);
    }

    public static EnterPasswordFragment newInstance(int mode, String hash, String email) {
        EnterPasswordFragment fragment = new EnterPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("hash", hash);
        args.putString("email", email);
        // Arguments outlive recreation of the fragment, unlike fields, so the hash and email stay
        // available.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Throws when the fragment was built with the no-argument constructor instead of
        // newInstance.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.account_status)).setText(args.getString("email"));
        onClick(R.id.account_sign_in, () -> {
            if (filled(R.id.account_password)) {
                if (service.signIn(args.getString("hash"), text(R.id.account_password))) {
                    listener.onAccountUpdated();
                } else {
                    showError("Account_Error_Wrong_Password");
                }
            }
        });
        onClick(R.id.account_back, () -> listener.onBackRequested());
    }
}
