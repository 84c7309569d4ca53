/*
 * Shows the lines from UserStore.list in a simple ListView and sends add and back clicks to the
 * host activity, which must implement UserActionListener. refresh queries the database again on
 * every call.
 */
package fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.base.AppViewModel;
import app.base.R;
import widget.UserActionListener;
import widget.ViewTexts;

/**
 * Lists the users saved in the app's database; "add user" asks the host for user action 1.
 */
public class UsersListFragment extends Fragment {

    public UsersListFragment() {
        super(R.layout.users_list);
    }

    public static UsersListFragment newInstance() {
        return new UsersListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewTexts.translate(view);
        UserActionListener host = (UserActionListener) requireActivity();
        view.findViewById(R.id.users_add).setOnClickListener(v -> host.onUserAction(1));
        view.findViewById(R.id.users_back).setOnClickListener(v -> host.onNavigateBack());
        refresh();
    }

    public void refresh() {
        View view = getView();
        // Does nothing before the view exists or after it is destroyed, so the host can call
        // refresh in either state.
        if (view != null) {
            ListView list = view.findViewById(R.id.users_list);
            // A new adapter over a fresh query replaces the old one, so inserted users appear.
            list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                    UserStore.list(AppViewModel.from(requireContext()).getDataManager().getWritableDatabase())));
        }
    }
}
