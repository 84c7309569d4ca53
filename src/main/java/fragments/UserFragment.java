/*
 * Builds one user form whose fields and buttons depend on the type in its arguments: 24 registers
 * the user, and any other value adds a user. The host activity must implement UserActionListener,
 * cast in onAttach, for navigation and credentials. The separate Listener must be given through
 * setListener before save or skip is pressed. Saving validates the fields, creates a UUID id, and
 * inserts a row through UserStore with today's date. It then stores the registered id in
 * preferences, or shows the access code and passes it to the host, and finally reports completion.
 */
package fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.base.AppViewModel;
import app.base.PreferencesProvider;
import app.base.R;
import app.download.DateUtils;
import app.download.StringUtils;
import util.Translator;
import widget.UserActionListener;
import widget.ViewTexts;

/**
 * Type 24 registers the user of this device (or skips, which dates the skip); type 22 adds a user
 * for a device id and shows the access code that the listener encodes for it. Users are saved in
 * the app's database.
 */
public class UserFragment extends Fragment implements TypedFragment {

    public interface Listener {
        void onCompleted();

        void onSkipped();

        String encode(String deviceId);
    }

    /**
     * Not set by onAttach; it stays null unless setListener is called.
     */
    private Listener listener;
    private UserActionListener userActions;

    public UserFragment() {
        super(R.layout.user);
    }

    public static UserFragment newInstance(int type) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentType() {
        // Reads from the arguments, so an instance not made by newInstance throws here.
        return requireArguments().getInt("type");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userActions = (UserActionListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Any type other than 24 is treated as add mode.
        boolean register = getFragmentType() == 24;
        ViewTexts.translate(view);
        ((TextView) view.findViewById(R.id.user_title)).setText(
                Translator.INSTANCE.translate(register ? "User_Register_Title" : "User_Add_Title"));
        // Register mode hides the device id field, the list and back buttons, and shows only skip.
        view.findViewById(R.id.user_device_id).setVisibility(register ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.user_skip).setVisibility(register ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.user_list).setVisibility(register ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.user_back).setVisibility(register ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.user_save).setOnClickListener(v -> save(register));
        view.findViewById(R.id.user_skip).setOnClickListener(v -> {
            // Stores the skip day as "yyyy-MM-dd" in the app preferences.
            preferences().edit().putString("registration-skip-date", today()).apply();
            listener.onSkipped();
        });
        // Asks the host for user action 2; UsersListFragment uses action 1 for its add button.
        view.findViewById(R.id.user_list).setOnClickListener(v -> userActions.onUserAction(2));
        view.findViewById(R.id.user_back).setOnClickListener(v -> userActions.onNavigateBack());
    }

    private void save(boolean register) {
        View view = requireView();
        String name = ((TextView) view.findViewById(R.id.user_name)).getText().toString().trim();
        // In register mode the device id stays null, and the && below short-circuits so isEmpty is
        // never called on it.
        String deviceId = register ? null : ((TextView) view.findViewById(R.id.user_device_id)).getText().toString().trim();
        if (name.isEmpty() || (!register && deviceId.isEmpty())) {
            view.findViewById(R.id.user_error).setVisibility(View.VISIBLE);
            return;
        }
        // Hides an error label left over from an earlier failed attempt.
        view.findViewById(R.id.user_error).setVisibility(View.GONE);
        AppViewModel model = AppViewModel.from(requireContext());
        String id = model.getDataManager().generateUuid();
        // The Listener supplies the access code; register rows store null for both the device id
        // and the code.
        String code = register ? null : listener.encode(deviceId);
        UserStore.add(model.getDataManager().getWritableDatabase(), id, name, deviceId, code, today());
        if (register) {
            preferences().edit().putString("registered-user-id", id).apply();
        } else {
            TextView codeView = view.findViewById(R.id.user_code);
            // The label shows the code after StringUtils.group(…, 2), while the host receives the
            // ungrouped code.
            codeView.setText(StringUtils.group(code, 2));
            codeView.setVisibility(View.VISIBLE);
            userActions.onCredentialsEntered(deviceId, code);
        }
        // Called in both modes, only after the row has been inserted.
        listener.onCompleted();
    }

    private SharedPreferences preferences() {
        return ((PreferencesProvider) requireContext().getApplicationContext()).getAppPreferences();
    }

    private static String today() {
        // Locale.US keeps the date in ASCII digits whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(DateUtils.now());
    }
}
