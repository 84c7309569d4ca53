package fonts;

import java.util.ArrayList;

/** The config's fonts. */
public class FontFaceList extends ArrayList<FontFace> {
    public int getCount() {
        return size();
    }

    /** The first font of the config; without any, the device's sans-serif font. */
    public FontFace getDefaultFont() {
        // The fallback is a new face with an empty file name on each call; it is never added to
        // the list.
        return isEmpty() ? new FontFace("sans-serif", "") : get(0);
    }

    /**
     * The face of the family with the weight and style, else the regular face, then any face of
     * the family. Null when the family has no face.
     */
    public FontFace findFont(String family, String weight, String style) {
        FontFace found = null;
        int best = -1;
        for (FontFace face : this) {
            if (!face.getFamilyName().equalsIgnoreCase(family)) {
                continue;
            }
            boolean sameWeight = face.getWeight().equals(weight);
            boolean sameStyle = face.getStyle().equals(style);
            boolean regular = face.getWeight().equals("normal") && face.getStyle().equals("normal");
            // Exact weight and style score 2, the regular face 1, any other 0. Only a higher score
            // replaces, so ties keep the earliest face. Asking for bold italic with only regular
            // and bold gives regular.
            int score = sameWeight && sameStyle ? 2 : regular ? 1 : 0;
            if (score > best) {
                best = score;
                found = face;
            }
        }
        return found;
    }
}
