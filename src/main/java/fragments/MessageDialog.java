/*
 * Dialog fragment that builds its view from a Message: a styled background, the title and text,
 * and a row of translated buttons in the enum order of the set. Progress may be set before or
 * after the view exists, because the value is kept and applied once the view is created.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.access.ButtonKind;
import app.base.R;
import util.Translator;
import widget.StyleColors;

/**
 * Shows a Message with one button per ButtonKind. A click dismisses the dialog and reports the
 * button to the message's listener. A dialog re-created without its message closes itself.
 */
public class MessageDialog extends DialogFragment {

    /**
     * This field is set only by newInstance, so a dialog re-created by the system has no message
     * and closes itself.
     */
    private Message message;
    /**
     * -1 means no progress bar; any value from 0 up shows the bar.
     */
    private int progress = -1;

    public static MessageDialog newInstance(Message message) {
        MessageDialog dialog = new MessageDialog();
        dialog.message = message;
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (message == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.message_dialog, container, false);
        StyleColors.setBackground(view, "body.message");
        TextView title = view.findViewById(R.id.message_title);
        StyleColors.setTextColor(title, "div.message-title");
        title.setText(message.getTitle());
        title.setVisibility(message.hasTitle() ? View.VISIBLE : View.GONE);
        TextView text = view.findViewById(R.id.message_text);
        StyleColors.setTextColor(text, "div.message-text");
        text.setText(message.getText());
        LinearLayout buttons = view.findViewById(R.id.message_buttons);
        for (ButtonKind kind : message.getButtons()) {
            Button button = new Button(requireContext());
            // The label key is "Button_" plus the constant name, e.g. "Button_OK" for OK.
            button.setText(Translator.INSTANCE.translate("Button_" + kind.name()));
            StyleColors.setTextColor(button, "button.message-button");
            button.setOnClickListener(v -> onButtonClicked(kind));
            buttons.addView(button);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies a progress value set before the view existed, which setProgress could not show
        // because getView was still null.
        if (progress >= 0) {
            setProgress(progress);
        }
    }

    private void onButtonClicked(ButtonKind kind) {
        // The dialog is dismissed before the listener hears the click; a message without a
        // listener just closes.
        dismissAllowingStateLoss();
        if (message.getListener() != null) {
            message.getListener().onButtonClicked(this, kind);
        }
    }

    public void setProgress(int percent) {
        progress = percent;
        View view = getView();
        if (view != null) {
            ProgressBar bar = view.findViewById(R.id.message_progress);
            bar.setVisibility(View.VISIBLE);
            bar.setProgress(percent);
        }
    }
}
