package text;

import markup.html.RenderMode;

/**
 * A panel of text options for text rendered in one mode; its listener opens the font chooser.
 */
public class TextPanel {

    public interface FontListener {
        /**
         * The mode tells the listener which rendered text the font is for.
         */
        void onFontChooserRequested(RenderMode mode);

        void onItemSelected(int index);
    }
}
