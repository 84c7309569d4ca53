package fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import widget.UserActionListener;

/**
 * Hosts the screens that BaseActivity opens only for a device listed in the config (users list, add
 * user, PIN entry), which no test makes; it records every listener call.
 */
public class ScreenHost extends FragmentActivity implements PinEntryFragment.Listener, UserActionListener {

    /**
     * Listener calls, as strings, in the order they arrived.
     */
    public final List<String> calls = new ArrayList<>();

    public <T extends Fragment> T show(T fragment, String tag) {
        // commitNow makes the view exist on return. The fragment goes into the activity's own root
        // because this activity sets no layout.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commitNow();
        return fragment;
    }

    @Override public void onPinAccepted() { calls.add("pin-accepted"); }
    @Override public void onPinClosed() { calls.add("pin-closed"); }
    @Override public void onUserAction(int actionType) { calls.add("user-action " + actionType); }
    /**
     * The values are joined with spaces, so a value that holds a space cannot be told apart from
     * the next.
     */
    @Override public void onCredentialsEntered(String devicesUrl, String accessCode) { calls.add("credentials " + devicesUrl + " " + accessCode); }
    @Override public void onNavigateBack() { calls.add("navigate-back"); }
}
