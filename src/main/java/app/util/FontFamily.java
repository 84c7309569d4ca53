package app.util;

import android.graphics.Typeface;

/**
 * The typefaces of one font family. A style without a face of its own is derived from the
 * regular face.
 */
public class FontFamily {
    private final String name;
    private final Typeface regular;
    private final Typeface bold;
    private final Typeface italic;
    private final Typeface boldItalic;

    public FontFamily(String name, Typeface regular, Typeface bold, Typeface italic, Typeface boldItalic) {
        this.name = name;
        // A null regular face becomes Typeface.DEFAULT, so getTypeface always has a base to derive
        // the other styles from.
        this.regular = regular != null ? regular : Typeface.DEFAULT;
        this.bold = bold;
        this.italic = italic;
        this.boldItalic = boldItalic;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface(boolean isBold, boolean isItalic) {
        Typeface face = isBold ? (isItalic ? boldItalic : bold) : (isItalic ? italic : regular);
        if (face != null) {
            return face;
        }
        // A style without its own face is derived from the regular face, e.g. bold italic asks for
        // BOLD | ITALIC.
        int style = (isBold ? Typeface.BOLD : 0) | (isItalic ? Typeface.ITALIC : 0);
        return Typeface.create(regular, style);
    }
}
