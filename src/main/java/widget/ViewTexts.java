package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import util.Translator;

/**
 * Screens name their texts by translation key in each view's tag; this puts the translated text
 * in place (as the hint of an input field).
 */
public final class ViewTexts {

    private ViewTexts() { }

    /**
     * Walks the whole tree depth first. A ViewGroup's own tag is never read; only TextViews with a
     * String tag are translated.
     */
    public static void translate(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                translate(group.getChildAt(i));
            }
        } else if (view instanceof TextView && view.getTag() instanceof String) {
            String text = Translator.INSTANCE.translate((String) view.getTag());
            // Must be checked before the plain TextView case, since EditText is a TextView. The
            // hint keeps what the user typed.
            if (view instanceof EditText) {
                ((EditText) view).setHint(text);
            } else {
                ((TextView) view).setText(text);
            }
        }
    }
}
