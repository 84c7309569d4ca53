package widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.base.AppViewModel;

/**
 * Colours views from the style rules of the app's config (DialogStyles and the config's own).
 * A property that is not set, or is not a colour, leaves the view as it is.
 */
public final class StyleColors {

    private StyleColors() { }

    public static void setTextColor(TextView view, String selector) {
        Integer color = get(view.getContext(), selector, "color");
        if (color != null) {
            view.setTextColor(color);
        }
    }

    public static void setHintColor(TextView view, String selector) {
        Integer color = get(view.getContext(), selector, "color");
        if (color != null) {
            view.setHintTextColor(color);
        }
    }

    public static void setBackground(View view, String selector) {
        Integer color = get(view.getContext(), selector, "background-color");
        if (color != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Text and hint read "color", backgrounds "background-color". Null means the view is left as
     * it is.
     */
    private static Integer get(Context context, String selector, String property) {
        String value = AppViewModel.from(context).getConfig().getStyleColor(selector, property);
        try {
            // trim() stops surrounding spaces from failing a valid value. Anything
            // Color.parseColor rejects throws IllegalArgumentException and counts as unset.
            return (value != null) ? Color.parseColor(value.trim()) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
