/*
 * Mutable holder of the layout and style of text over an image, with defaults in the field
 * initialisers. Y, line spacing and text size are each stored with their own SizeUnit. The
 * converting getters turn them into percent or pixels from the image size, which stays 0 until
 * setImageWidth and setImageHeight are called. Per-word highlights live in two maps keyed by word
 * index, and selectWord toggles them using the shared highlight colour and opacity. copyFrom makes
 * this object a copy of another while keeping its own map instances.
 */
package app.access;

import java.util.Map;
import java.util.TreeMap;

/**
 * How a text and its reference are laid over an image. Positions and sizes in percent are
 * relative to the image: X, Y and the text width to its width and height, the text size to its
 * width. The image size is set by whoever lays the text out.
 */
public class TextSettings
{
    /**
     * Pixel size of the image; it is 0 until set, which makes every percent-to-pixel conversion
     * give 0.
     */
    private int imageWidth;
    private int imageHeight;
    private float xPercent = 10.0F;
    /**
     * Read together with yUnit: the same number is percent or pixels depending on the unit, so
     * setY changes both at once.
     */
    private float y = 0.0F;
    private SizeUnit yUnit = SizeUnit.PERCENT;
    private VerticalAlignment verticalAlignment = VerticalAlignment.CENTER;
    private float textWidthPercent = 80.0F;
    private TextAlignment textAlignment = TextAlignment.CENTER;
    private int lineSpacing = 0;
    private SizeUnit lineSpacingUnit = SizeUnit.PERCENT;
    private int maxLines = 0;
    /**
     * Colours are "#RRGGBB" strings; the int setters build them through toColorCode.
     */
    private String textColorCode = "#FFFFFF";
    private int textOpacity = 100;
    /**
     * Shared colour and opacity that selectWord gives to each newly tapped word.
     */
    private String highlightWordsColor = "#FFBF00";
    private int highlightWordsOpacity = 100;
    /**
     * TreeMaps keep word indices in ascending order. Colours and opacities sit in separate maps,
     * and setHighlightedWordColor and setHighlightedWordOpacity each write only their own map.
     */
    private final Map<Integer, String> highlightedWordColors = new TreeMap<>();
    private final Map<Integer, Integer> highlightedWordOpacities = new TreeMap<>();
    private String fontFamily;
    /**
     * Default of 6 percent of the image width, which is 64.8 pixels on an image 1080 pixels wide.
     */
    private float textSize = 6.0F;
    private SizeUnit textSizeUnit = SizeUnit.PERCENT;
    private boolean reduceTextSizeToFit = false;
    private float letterSpacing = 0.0F;
    private boolean bold;
    private boolean italic;
    private ShadowStyle shadowEffect = ShadowStyle.GLOW;
    private float shadowSize = 0.1F;
    private boolean referenceDisplayed = true;
    private boolean referenceBold;
    private boolean referenceItalic;
    private int referenceTextSize = 70;
    /**
     * All four start at 0, which hasImageAdjustments reads as unchanged.
     */
    private int imageBrightness;
    private int imageContrast;
    private int imageSaturation;
    private int imageBlur;
    private ImageLocation imageLocation = ImageLocation.ASSETS;
    private String imageFilename;

    /**
     * Copies field by field. The maps are cleared and refilled rather than replaced, so this
     * object keeps its own maps and later changes to either object's highlights do not reach the
     * other.
     */
    public void copyFrom(TextSettings other)
    {
        imageWidth = other.imageWidth;
        imageHeight = other.imageHeight;
        xPercent = other.xPercent;
        y = other.y;
        yUnit = other.yUnit;
        verticalAlignment = other.verticalAlignment;
        textWidthPercent = other.textWidthPercent;
        textAlignment = other.textAlignment;
        lineSpacing = other.lineSpacing;
        lineSpacingUnit = other.lineSpacingUnit;
        maxLines = other.maxLines;
        textColorCode = other.textColorCode;
        textOpacity = other.textOpacity;
        highlightWordsColor = other.highlightWordsColor;
        highlightWordsOpacity = other.highlightWordsOpacity;
        highlightedWordColors.clear();
        highlightedWordColors.putAll(other.highlightedWordColors);
        highlightedWordOpacities.clear();
        highlightedWordOpacities.putAll(other.highlightedWordOpacities);
        fontFamily = other.fontFamily;
        textSize = other.textSize;
        textSizeUnit = other.textSizeUnit;
        reduceTextSizeToFit = other.reduceTextSizeToFit;
        letterSpacing = other.letterSpacing;
        bold = other.bold;
        italic = other.italic;
        shadowEffect = other.shadowEffect;
        shadowSize = other.shadowSize;
        referenceDisplayed = other.referenceDisplayed;
        referenceBold = other.referenceBold;
        referenceItalic = other.referenceItalic;
        referenceTextSize = other.referenceTextSize;
        imageBrightness = other.imageBrightness;
        imageContrast = other.imageContrast;
        imageSaturation = other.imageSaturation;
        imageBlur = other.imageBlur;
        imageLocation = other.imageLocation;
        imageFilename = other.imageFilename;
    }

    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int value) { imageWidth = value; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int value) { imageHeight = value; }

    public float getXPercent() { return xPercent; }
    public void setXPercent(float value) { xPercent = value; }

    public void setY(SizeUnit unit, float value)
    {
        yUnit = unit;
        y = value;
    }

    public SizeUnit getYUnit() { return yUnit; }

    /**
     * Percent is returned as stored; pixels are divided by the image height, so 150 px on a 600 px
     * high image gives 25. With no height set, the result is 0 rather than a division by zero.
     */
    public float getYPercent()
    {
        if (yUnit == SizeUnit.PERCENT)
        {
            return y;
        }
        return imageHeight > 0 ? y * 100.0F / imageHeight : 0.0F;
    }

    /**
     * The reverse of getYPercent: 25 percent of a 600 px high image gives 150, and a pixel value
     * is only rounded.
     */
    public int getYPx()
    {
        if (yUnit == SizeUnit.PIXELS)
        {
            return Math.round(y);
        }
        return Math.round(y * imageHeight / 100.0F);
    }

    public VerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(VerticalAlignment value) { verticalAlignment = value; }

    public float getTextWidthPercent() { return textWidthPercent; }
    public void setTextWidthPercent(float value) { textWidthPercent = value; }

    public TextAlignment getTextAlignment() { return textAlignment; }
    public void setTextAlignment(TextAlignment value) { textAlignment = value; }

    public int getLineSpacing() { return lineSpacing; }
    public SizeUnit getLineSpacingUnit() { return lineSpacingUnit; }

    /**
     * Unit and value change together; percent here is of the text size, not of the image.
     */
    public void setLineSpacing(SizeUnit unit, int value)
    {
        lineSpacingUnit = unit;
        lineSpacing = value;
    }

    /** 0 means no limit. */
    public int getMaxLines() { return maxLines; }
    public void setMaxLines(int value) { maxLines = value; }

    public String getTextColorCode() { return textColorCode; }
    public void setTextColorCode(String value) { textColorCode = value; }
    /**
     * Only the RGB part of the int is kept, so 0x80FF0000 is stored as "#FF0000".
     */
    public void setTextColorValue(int color) { textColorCode = toColorCode(color); }

    public int getTextOpacity() { return textOpacity; }
    public void setTextOpacity(int value) { textOpacity = value; }

    public String getHighlightWordsColor() { return highlightWordsColor; }
    public void setHighlightWordsColor(String value) { highlightWordsColor = value; }
    public void setHighlightWordsColorValue(int color) { highlightWordsColor = toColorCode(color); }

    public int getHighlightWordsOpacity() { return highlightWordsOpacity; }
    public void setHighlightWordsOpacity(int value) { highlightWordsOpacity = value; }

    /**
     * Both return the live maps, so changes made through them change these settings.
     */
    public Map<Integer, String> getHighlightedWordColors() { return highlightedWordColors; }
    public Map<Integer, Integer> getHighlightedWordOpacities() { return highlightedWordOpacities; }

    /**
     * Null when the word has no colour of its own.
     */
    public String getHighlightedWordColor(int wordIndex)
    {
        return highlightedWordColors.get(wordIndex);
    }

    public void setHighlightedWordColor(int wordIndex, String color)
    {
        highlightedWordColors.put(wordIndex, color);
    }

    public void setHighlightedWordOpacity(int wordIndex, int opacity)
    {
        highlightedWordOpacities.put(wordIndex, opacity);
    }

    /**
     * Writes both maps, keeping them in step for that index.
     */
    public void setHighlightedWord(int wordIndex, String color, int opacity)
    {
        setHighlightedWordColor(wordIndex, color);
        setHighlightedWordOpacity(wordIndex, opacity);
    }

    /**
     * A tap on a word highlights it with the shared colour and opacity; a tap on a highlighted
     * word removes its highlight.
     */
    public void selectWord(int wordIndex)
    {
        // The colour map alone decides whether the word counts as highlighted.
        if (highlightedWordColors.containsKey(wordIndex))
        {
            highlightedWordColors.remove(wordIndex);
            highlightedWordOpacities.remove(wordIndex);
        } else
        {
            // The shared colour and opacity are copied at tap time, so changing them later does
            // not recolour words already highlighted.
            setHighlightedWord(wordIndex, highlightWordsColor, highlightWordsOpacity);
        }
    }

    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String value) { fontFamily = value; }

    public float getTextSize() { return textSize; }
    public SizeUnit getTextSizeUnit() { return textSizeUnit; }

    public void setTextSize(SizeUnit unit, float size)
    {
        textSizeUnit = unit;
        textSize = size;
    }

    /**
     * Pixels are returned as stored; percent is of the image width, so 6 on a 1080 px wide image
     * gives 64.8, and 0 before the width is set.
     */
    public float getTextSizePx()
    {
        return textSizeUnit == SizeUnit.PIXELS ? textSize : textSize * imageWidth / 100.0F;
    }

    public boolean isReduceTextSizeToFit() { return reduceTextSizeToFit; }
    public void setReduceTextSizeToFit(boolean value) { reduceTextSizeToFit = value; }

    /** In ems, as Paint.setLetterSpacing takes it. */
    public float getLetterSpacing() { return letterSpacing; }
    public void setLetterSpacing(float value) { letterSpacing = value; }

    public boolean isBold() { return bold; }
    public void setBold(boolean value) { bold = value; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean value) { italic = value; }

    public ShadowStyle getShadowEffect() { return shadowEffect; }
    public void setShadowEffect(ShadowStyle value) { shadowEffect = value; }

    /** The shadow or glow radius as a fraction of the text size. */
    public float getShadowSize() { return shadowSize; }
    public void setShadowSize(float value) { shadowSize = value; }

    public boolean isReferenceDisplayed() { return referenceDisplayed; }
    public void setReferenceDisplayed(boolean value) { referenceDisplayed = value; }
    public boolean isReferenceBold() { return referenceBold; }
    public void setReferenceBold(boolean value) { referenceBold = value; }
    public boolean isReferenceItalic() { return referenceItalic; }
    public void setReferenceItalic(boolean value) { referenceItalic = value; }

    /** In percent of the text size. */
    public int getReferenceTextSize() { return referenceTextSize; }
    public void setReferenceTextSize(int value) { referenceTextSize = value; }

    public int getImageBrightness() { return imageBrightness; }
    public void setImageBrightness(int value) { imageBrightness = value; }
    public int getImageContrast() { return imageContrast; }
    public void setImageContrast(int value) { imageContrast = value; }
    public int getImageSaturation() { return imageSaturation; }
    public void setImageSaturation(int value) { imageSaturation = value; }
    public int getImageBlur() { return imageBlur; }
    public void setImageBlur(int value) { imageBlur = value; }

    /**
     * True when the image is changed before the text is drawn: brightness, contrast, saturation
     * or blur is set.
     */
    public boolean hasImageAdjustments()
    {
        // Any non-zero value counts, negative ones included.
        return imageBrightness != 0 || imageContrast != 0 || imageSaturation != 0 || imageBlur != 0;
    }

    public boolean hasImage()
    {
        // A null or empty file name means no image.
        return imageFilename != null && !imageFilename.isEmpty();
    }

    public String getImageFilename() { return imageFilename; }
    public ImageLocation getImageLocation() { return imageLocation; }

    public void setImage(ImageLocation location, String filename)
    {
        // Set together, so a file name is never paired with a location left from an earlier image.
        imageLocation = location;
        imageFilename = filename;
    }

    private static String toColorCode(int color)
    {
        // Masks off the alpha byte and prints the rest as six upper-case hex digits, zero-padded:
        // 0xFF00A0FF gives "#00A0FF" and 0x0000FF gives "#0000FF".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
