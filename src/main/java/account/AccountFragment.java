/*
 * Shared base for the account screens. onAttach takes the host as the Listener and makes a
 * SignInService. onCreateView inflates the layout given to the constructor, translates its texts
 * and colours its children. The helpers then wire buttons, read fields and show errors. Subclasses
 * call the helpers from onViewCreated, because each helper goes through requireView and so needs
 * the view to exist. Results reach the host only through Listener calls.
 */
package account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.R;
import app.download.StringUtils;
import util.Translator;
import widget.StyleColors;
import widget.ViewTexts;

/**
 * Base of the account screens: the host activity is their Listener, and each screen talks to the
 * sign-in service.
 */
public abstract class AccountFragment extends Fragment {

    public interface Listener {
        void onSignInRequested();

        void onSignUpRequested();

        void onEnterPasswordRequested(String hash, String email);

        void onChangePasswordRequested();

        void onChangeProfileRequested();

        void onDeleteAccountRequested();

        void onAccountUpdated();

        void onFinishRequested();

        void onBackRequested();

        void onCancelRequested();
    }

    /**
     * Both are set in onAttach, so they are null before the fragment is attached; each attach
     * makes a new SignInService.
     */
    protected Listener listener;
    protected SignInService service;

    protected AccountFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement Listener.
        listener = (Listener) context;
        service = new SignInService(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout id passed to the constructor; the cast requires the
        // layout's root to be a ViewGroup.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        ViewTexts.translate(view);
        applyStyles(view);
        return view;
    }

    /**
     * Colours from the user-account style rules; the first button is the major one, the others
     * plain text buttons.
     */
    private static void applyStyles(ViewGroup screen) {
        StyleColors.setBackground(screen, "ui.user-account.background");
        String buttonRule = "ui.user-account.button.major";
        // Only direct children are styled, and each must be a TextView or the cast throws; Button
        // is a TextView, so buttons pass.
        for (int i = 0; i < screen.getChildCount(); i++) {
            TextView child = (TextView) screen.getChildAt(i);
            if (child instanceof Button) {
                if (buttonRule.endsWith(".minor")) {
                    child.setBackground(null);
                    child.setBackgroundTintList(null);
                }
                StyleColors.setTextColor(child, buttonRule);
                StyleColors.setBackground(child, buttonRule);
                // From here on every button is minor. With three buttons, the first gets the major
                // rule and the next two get the minor rule, after their default background and
                // tint are cleared.
                buttonRule = "ui.user-account.button.minor";
            } else {
                StyleColors.setTextColor(child, child.getId() == R.id.account_status
                        ? "ui.user-account.title" : "ui.user-account.text");
                StyleColors.setHintColor(child, "ui.user-account.hint");
            }
        }
    }

    protected void onClick(int viewId, Runnable action) {
        requireView().findViewById(viewId).setOnClickListener(v -> action.run());
    }

    protected String text(int viewId) {
        return ((TextView) requireView().findViewById(viewId)).getText().toString();
    }

    /**
     * True when every field has text; otherwise the "required" error is shown.
     */
    protected boolean filled(int... viewIds) {
        for (int viewId : viewIds) {
            // Stops at the first empty field, so only one error is shown however many fields are
            // empty.
            if (!StringUtils.hasText(text(viewId))) {
                showError("Error_Required");
                return false;
            }
        }
        return true;
    }

    protected void showError(String key) {
        TextView error = requireView().findViewById(R.id.account_error);
        error.setText(Translator.INSTANCE.translate(key));
        error.setVisibility(View.VISIBLE);
    }
}
