package fonts;

import app.download.StringUtils;

/**
 * A font of the config: family name, font file (and an alternate file), its CSS format and any
 * further declarations of its @font-face rule.
 */
public class FontFace {
    private final String familyName;
    private final String filename;
    private String alternateFilename = "";
    private String format = "";
    private String cssText = "";

    public FontFace(String familyName, String filename) {
        this.familyName = familyName;
        this.filename = filename;
    }

    public String getFamilyName() { return familyName; }
    public String getFilename() { return filename; }

    public String getFilename(boolean alternate) {
        return alternate ? alternateFilename : filename;
    }

    public void setAlternateFilename(String alternateFilename) { this.alternateFilename = alternateFilename; }

    public boolean hasFormat() {
        return StringUtils.isNotEmpty(format);
    }

    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getCssText() { return cssText; }
    public void setCssText(String cssText) { this.cssText = cssText; }
}
