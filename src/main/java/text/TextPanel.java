package text;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import markup.html.RenderMode;
import util.Translator;

/**
 * A panel of text options for text rendered in one mode; its font button asks the listener for
 * the font chooser.
 */
public class TextPanel extends LinearLayout {

    public interface FontListener {
        void onFontChooserRequested(RenderMode mode);

        void onItemSelected(int index);
    }

    public TextPanel(Context context, RenderMode mode, FontListener listener) {
        super(context);
        Button font = new Button(context);
        font.setText(Translator.INSTANCE.translate("Text_Font"));
        font.setOnClickListener(v -> listener.onFontChooserRequested(mode));
        addView(font);
    }
}
