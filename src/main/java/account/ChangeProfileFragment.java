/*
 * Profile screen that edits the account name. The field starts with the service's current name,
 * and save stores the trimmed name and tells the host, with no failure case.
 */
package account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.R;

public class ChangeProfileFragment extends AccountFragment {

    public ChangeProfileFragment() {
        super(R.layout.account_change_profile);
    }

    public static ChangeProfileFragment newInstance() {
        return new ChangeProfileFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Filled only on first creation, so a name restored with the view state is not
        // overwritten.
        if (savedInstanceState == null) {
            ((TextView) view.findViewById(R.id.account_name)).setText(service.getName());
        }
        onClick(R.id.account_save, () -> {
            if (filled(R.id.account_name)) {
                service.changeProfile(text(R.id.account_name).trim());
                listener.onAccountUpdated();
            }
        });
        onClick(R.id.account_cancel, () -> listener.onCancelRequested());
    }
}
