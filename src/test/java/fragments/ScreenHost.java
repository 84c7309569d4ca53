package fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import account.AccountFragment;
import app.base.AppViewModel;
import markup.html.RenderMode;
import preferences.PreferenceItem;
import text.TextPanel;
import widget.SettingsListener;
import widget.UserActionListener;

/**
 * Hosts a screen the way BaseActivity does until the app's own activity exists: it records every
 * listener call, and opens the settings dialogs and passes changes on as BaseActivity does.
 */
public class ScreenHost extends FragmentActivity implements AccountFragment.Listener, PinEntryFragment.Listener,
        CalculatorFragment.Listener, UserActionListener, SettingsListener, TextPanel.FontListener {

    public final List<String> calls = new ArrayList<>();

    public <T extends Fragment> T show(T fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commitNow();
        return fragment;
    }

    private int indexOf(PreferenceItem item) {
        return AppViewModel.from(this).getConfig().getPreferenceItems().indexOf(item);
    }

    @Override public void onSignInRequested() { calls.add("sign-in"); }
    @Override public void onSignUpRequested() { calls.add("sign-up"); }
    @Override public void onEnterPasswordRequested(String hash, String email) { calls.add("enter-password " + email); }
    @Override public void onChangePasswordRequested() { calls.add("change-password"); }
    @Override public void onChangeProfileRequested() { calls.add("change-profile"); }
    @Override public void onDeleteAccountRequested() { calls.add("delete-account"); }
    @Override public void onAccountUpdated() { calls.add("account-updated"); }
    @Override public void onFinishRequested() { calls.add("finish"); }
    @Override public void onBackRequested() { calls.add("back"); }
    @Override public void onCancelRequested() { calls.add("cancel"); }
    @Override public void onPinAccepted() { calls.add("pin-accepted"); }
    @Override public void onPinClosed() { calls.add("pin-closed"); }
    @Override public void onCodeEntered(String code) { calls.add("code " + code); }
    @Override public void onUserAction(int actionType) { calls.add("user-action " + actionType); }
    @Override public void onCredentialsEntered(String devicesUrl, String accessCode) { calls.add("credentials " + devicesUrl + " " + accessCode); }
    @Override public void onNavigateBack() { calls.add("navigate-back"); }
    @Override public void onSelectionChanged(int index) { calls.add("selection " + index); }
    @Override public void onCloseRequested() { calls.add("close"); }
    @Override public void onFontChooserRequested(RenderMode mode) { calls.add("font-chooser " + mode); }
    @Override public void onItemSelected(int index) { calls.add("item " + index); }

    @Override
    public void onSettingChanged(PreferenceItem item) {
        calls.add("setting " + item.getKey() + "=" + item.getValue());
        ((SettingsFragment) getSupportFragmentManager().findFragmentByTag("Fragment-Settings")).onOptionChanged(item);
    }

    @Override
    public void showSettingsList(PreferenceItem item, SettingsListener listener) {
        SettingsListDialog dialog = SettingsListDialog.newInstance(indexOf(item));
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), "Fragment-Settings-List");
    }

    @Override
    public void showTimePicker(PreferenceItem item, SettingsListener listener) {
        SettingsTimeDialog dialog = SettingsTimeDialog.newInstance(indexOf(item));
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), "Fragment-Settings-Time");
    }

    @Override
    public void showResizeKeyboardDialog(PreferenceItem item, SettingsListener listener) {
        ResizeKeyboardDialog dialog = ResizeKeyboardDialog.newInstance(indexOf(item));
        dialog.setListener(listener);
        dialog.show(getSupportFragmentManager(), "Fragment-Settings-Resize-Keyboard");
    }
}
