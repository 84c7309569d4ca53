package fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.base.AppViewModel;
import fonts.FontFace;
import markup.html.RenderMode;
import text.TextPanel;
import util.Translator;

/**
 * Lists the config's fonts; the index of the tapped font goes to the listener.
 */
public class FontChooserDialog extends DialogFragment {

    private TextPanel.FontListener listener;

    /**
     * The config's fonts serve every render mode (HtmlBuilder writes each of them for any mode), so
     * the list is the same for each.
     */
    public static FontChooserDialog newInstance(RenderMode mode) {
        return new FontChooserDialog();
    }

    public void setListener(TextPanel.FontListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a listener set in code, the host must implement FontListener or this cast throws
        // ClassCastException.
        if (listener == null) {
            listener = (TextPanel.FontListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (FontFace font : AppViewModel.from(requireContext()).getConfig().getFonts()) {
            names.add(font.getFamilyName());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(Translator.INSTANCE.translate("Text_Font"))
                .setItems(names.toArray(new String[0]), (dialog, which) -> listener.onItemSelected(which))
                .create();
    }
}
