/*
 * Dialog fragment that shows this device's id and asks for its access code. It can be closed only
 * by OK with a code the listener accepts, or by Cancel, because setCancelable(false) ignores the
 * back key and taps outside. The listener supplies the device id and judges each code, so it must
 * be set before the view is created.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.base.R;
import app.download.StringUtils;
import widget.ViewTexts;

/**
 * Shows this device's id and takes the access code for it. A code is accepted only when the
 * listener finds it valid; cancel hands over to the listener (the app finishes).
 */
public class AccessCodeDialog extends DialogFragment {

    public interface Listener {
        void onCodeAccepted(String code);

        String getDeviceId();

        boolean isValid(String code);

        void onCancel();
    }

    private Listener listener;

    public static AccessCodeDialog newInstance(int statusBarHeight) {
        AccessCodeDialog dialog = new AccessCodeDialog();
        Bundle args = new Bundle();
        // The status bar height goes into the arguments so that the top padding survives when the
        // fragment is re-created.
        args.putInt("status-bar-height", statusBarHeight);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is held only in a field, so a dialog re-created by the system has none and
        // closes itself rather than show a code it cannot check.
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.access_code, container, false);
        // Pushes the content below the status bar by the height given at creation.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + requireArguments().getInt("status-bar-height"),
                view.getPaddingRight(), view.getPaddingBottom());
        ViewTexts.translate(view);
        ((TextView) view.findViewById(R.id.access_device_id)).setText(StringUtils.group(listener.getDeviceId(), 2));
        view.findViewById(R.id.access_ok).setOnClickListener(v -> {
            String code = ((TextView) view.findViewById(R.id.access_code)).getText().toString();
            if (listener.isValid(code)) {
                dismissAllowingStateLoss();
                listener.onCodeAccepted(code);
            } else {
                // A rejected code leaves the dialog open with the error shown, and nothing here
                // hides the error again on later tries.
                view.findViewById(R.id.access_error).setVisibility(View.VISIBLE);
            }
        });
        view.findViewById(R.id.access_cancel).setOnClickListener(v -> {
            // Cancel also dismisses before it tells the listener.
            dismissAllowingStateLoss();
            listener.onCancel();
        });
        return view;
    }
}
