package fonts;

import app.download.StringUtils;

/**
 * A font of the config: family name, font file (and an alternate file), its CSS format and any
 * further declarations of its @font-face rule.
 */
public class FontFace {
    private final String familyName;
    private final String filename;
    /**
     * Empty unless set; getFilename(true) then returns "" and does not fall back to the main file.
     */
    private String alternateFilename = "";
    private String format = "";
    private String cssText = "";
    /**
     * Both default to "normal", which FontFaceList.findFont counts as the regular face.
     */
    private String weight = "normal";
    private String style = "normal";
    private boolean rtl;

    public FontFace(String familyName, String filename) {
        this.familyName = familyName;
        this.filename = filename;
    }

    public String getFamilyName() { return familyName; }
    /** "normal" or "bold". */
    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    /** "normal" or "italic". */
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    /** True for a font of a right-to-left script. */
    public boolean isRtl() { return rtl; }
    public void setRtl(boolean rtl) { this.rtl = rtl; }
    public String getFilename() { return filename; }

    /**
     * Picks one of the two files; a caller asking for the alternate must handle it being empty.
     */
    public String getFilename(boolean alternate) {
        return alternate ? alternateFilename : filename;
    }

    public void setAlternateFilename(String alternateFilename) { this.alternateFilename = alternateFilename; }

    /**
     * Whether the config named a format for the font file; empty means none.
     */
    public boolean hasFormat() {
        return StringUtils.isNotEmpty(format);
    }

    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getCssText() { return cssText; }
    public void setCssText(String cssText) { this.cssText = cssText; }
}
