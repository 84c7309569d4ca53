package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner that cannot be cancelled by the user; create() shows it at once.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private so that create() is the only way in: every instance is already showing, and the
     * caller must dismiss it.
     */
    private LoadingDialog(Context context) {
        super(context);
        // Back key and outside touches do not close it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
