/*
 * Delete screen. The delete button needs a password and hands it to the service; on false it shows
 * the wrong-password error and stays on the screen. Cancel leaves through onCancelRequested.
 */
package account;

import android.os.Bundle;
import android.view.View;

import app.base.R;

/**
 * Deletes the signed-in account once its password is given, then tells the host.
 */
public class DeleteAccountFragment extends AccountFragment {

    public DeleteAccountFragment() {
        super(R.layout.account_delete);
    }

    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onClick(R.id.account_delete, () -> {
            if (filled(R.id.account_password)) {
                // The password is passed as typed, without trimming.
                if (service.deleteAccount(text(R.id.account_password))) {
                    listener.onAccountUpdated();
                } else {
                    showError("Account_Error_Wrong_Password");
                }
            }
        });
        onClick(R.id.account_cancel, () -> listener.onCancelRequested());
    }
}
