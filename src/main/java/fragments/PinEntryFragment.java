/*
 * Shows one PIN screen in two modes, picked by the request code stored in its arguments. When OK
 * is pressed, it reads the typed text and compares it with, or writes it to, the "pin" key of the
 * preferences that the application object provides. Success and closing are both reported to the
 * host activity, which must implement Listener. On failure the fragment stays open and only
 * reveals its error label.
 */
package fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.PreferencesProvider;
import app.base.R;
import app.download.StringUtils;
import util.Translator;
import widget.ViewTexts;

/**
 * Request 1 asks for the PIN and accepts it when it matches the saved one; request 2 saves the
 * typed PIN as the new one. The PIN is kept in the app's preferences.
 */
public class PinEntryFragment extends Fragment {

    /**
     * Implemented by the host activity; onAttach casts the context to it, so a host without it
     * fails with ClassCastException on attach.
     */
    public interface Listener {
        void onPinAccepted();

        void onPinClosed();
    }

    private Listener listener;

    public PinEntryFragment() {
        super(R.layout.pin_entry);
    }

    /**
     * The code is kept in the arguments bundle so it survives re-creation; only 2 selects change
     * mode, and any other value checks the PIN.
     */
    public static PinEntryFragment newInstance(int requestCode) {
        PinEntryFragment fragment = new PinEntryFragment();
        Bundle args = new Bundle();
        args.putInt("request-code", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Listener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean change = requireArguments().getInt("request-code") == 2;
        ViewTexts.translate(view);
        ((TextView) view.findViewById(R.id.pin_prompt)).setText(
                Translator.INSTANCE.translate(change ? "PIN_New" : "PIN_Enter"));
        view.findViewById(R.id.pin_ok).setOnClickListener(v -> {
            String pin = ((TextView) view.findViewById(R.id.pin_input)).getText().toString();
            // The application object must implement PreferencesProvider, or this cast throws on
            // the first OK press.
            SharedPreferences prefs = ((PreferencesProvider) requireContext().getApplicationContext()).getAppPreferences();
            if (change && StringUtils.hasText(pin)) {
                prefs.edit().putString("pin", pin).apply();
                listener.onPinAccepted();
            } else if (!change && pin.equals(prefs.getString("pin", null))) {
                listener.onPinAccepted();
            } else {
                // The label is never hidden again here, so it stays visible even after a later
                // correct entry.
                view.findViewById(R.id.pin_error).setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.pin_close).setOnClickListener(v -> listener.onPinClosed());
    }
}
