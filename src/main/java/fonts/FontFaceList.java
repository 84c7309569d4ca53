package fonts;

import java.util.ArrayList;

/** The config's fonts. */
public class FontFaceList extends ArrayList<FontFace> {
}
