/*
 * Change-password screen. Save needs both the current and the new password and passes them
 * untrimmed to the service. It reports success to the host, or shows the wrong-password error when
 * the service returns false; cancel leaves through onCancelRequested.
 */
package account;

import android.os.Bundle;
import android.view.View;

import app.base.R;

public class ChangePasswordFragment extends AccountFragment {

    public ChangePasswordFragment() {
        super(R.layout.account_change_password);
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onClick(R.id.account_save, () -> {
            if (filled(R.id.account_password, R.id.account_new_password)) {
                if (service.changePassword(text(R.id.account_password), text(R.id.account_new_password))) {
                    listener.onAccountUpdated();
                } else {
                    showError("Account_Error_Wrong_Password");
                }
            }
        });
        onClick(R.id.account_cancel, () -> listener.onCancelRequested());
    }
}
