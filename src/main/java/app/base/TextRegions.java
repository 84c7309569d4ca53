package app.base;

import app.access.ShadowStyle;
import app.access.SizeUnit;
import app.access.TextAlignment;
import app.access.TextSettings;
import app.access.VerticalAlignment;
import app.util.BitmapUtils;
import app.util.FontFamily;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a text and its reference out over an image as TextSettings says, draws it on a Canvas and
 * gives the box of each word. Words are split at spaces, zero-width spaces and line breaks, and a
 * line break also starts a new line. The reference goes below the text, half a line apart.
 */
public class TextRegions {
    public static class TextRegion {
        private final Rect bounds;
        private final int wordIndex;

        public TextRegion(Rect bounds, int wordIndex) {
            this.bounds = bounds;
            this.wordIndex = wordIndex;
        }

        public Rect getBounds() {
            return bounds;
        }

        public int getWordIndex() {
            return wordIndex;
        }
    }

    private static class Word {
        final String value;
        final int index;
        final boolean lineBreakBefore;
        float left;
        float top;
        float width;

        Word(String value, int index, boolean lineBreakBefore) {
            this.value = value;
            this.index = index;
            this.lineBreakBefore = lineBreakBefore;
        }
    }

    /** Words of one part (text or reference) placed on lines, and the paint they are drawn with. */
    private static class Part {
        final Paint paint;
        final List<Word> words = new ArrayList<>();
        float lineHeight;
        float ascent;
        float height;

        Part(Paint paint) {
            this.paint = paint;
        }
    }

    public List<TextRegion> getWordBounds(TextSettings settings, FontFamily fontFamily, String text, String referenceText) {
        Part part = layout(settings, fontFamily, text, referenceText).get(0);
        List<TextRegion> regions = new ArrayList<>();
        for (Word word : part.words) {
            Rect bounds = new Rect(Math.round(word.left), Math.round(word.top),
                    Math.round(word.left + word.width), Math.round(word.top + part.lineHeight));
            regions.add(new TextRegion(bounds, word.index));
        }
        return regions;
    }

    /** Returns the height of the text block in pixels. */
    public int measureText(TextSettings settings, FontFamily fontFamily, String text, String referenceText) {
        return blockHeight(layout(settings, fontFamily, text, referenceText));
    }

    /** Draws the text and the reference and returns the height of the text block in pixels. */
    public int drawText(Canvas canvas, TextSettings settings, FontFamily fontFamily, String text, String referenceText) {
        List<Part> parts = layout(settings, fontFamily, text, referenceText);
        int textColor = withOpacity(BitmapUtils.parseColor(settings.getTextColorCode(), Color.WHITE), settings.getTextOpacity());
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            applyShadow(part.paint, settings);
            for (Word word : part.words) {
                int color = textColor;
                String highlight = i == 0 ? settings.getHighlightedWordColor(word.index) : null;
                if (highlight != null && !highlight.isEmpty()) {
                    Integer opacity = settings.getHighlightedWordOpacities().get(word.index);
                    color = withOpacity(BitmapUtils.parseColor(highlight, textColor),
                            opacity != null ? opacity : settings.getHighlightWordsOpacity());
                }
                part.paint.setColor(color);
                canvas.drawText(word.value, word.left, word.top - part.ascent, part.paint);
            }
        }
        return blockHeight(parts);
    }

    private int blockHeight(List<Part> parts) {
        float height = 0;
        for (Part part : parts) {
            height += part.height;
        }
        return (int) Math.ceil(height);
    }

    /** The first part is the text; a second one, when there is one, is the reference. */
    private List<Part> layout(TextSettings settings, FontFamily fontFamily, String text, String referenceText) {
        float left = settings.getXPercent() * settings.getImageWidth() / 100.0F;
        float width = Math.max(1.0F, settings.getTextWidthPercent() * settings.getImageWidth() / 100.0F);
        float textSize = Math.max(1.0F, settings.getTextSizePx());

        List<Part> parts = new ArrayList<>();
        Part textPart = new Part(createPaint(fontFamily, settings.isBold(), settings.isItalic(), textSize, settings));
        wrap(textPart, splitWords(text), width, settings.getMaxLines(), settings);
        parts.add(textPart);

        if (settings.isReferenceDisplayed() && referenceText != null && !referenceText.isEmpty()) {
            float referenceSize = Math.max(1.0F, textSize * settings.getReferenceTextSize() / 100.0F);
            Part referencePart = new Part(createPaint(fontFamily, settings.isReferenceBold(), settings.isReferenceItalic(), referenceSize, settings));
            wrap(referencePart, splitWords(referenceText), width, 0, settings);
            if (textPart.height > 0) {
                referencePart.height += referencePart.lineHeight / 2;
            }
            parts.add(referencePart);
        }

        float top = settings.getVerticalAlignment() == VerticalAlignment.CENTER
                ? (settings.getImageHeight() - blockHeight(parts)) / 2.0F
                : settings.getYPx();
        for (Part part : parts) {
            // the reference's gap is above its first line
            float offset = top + (part == textPart ? 0 : part.lineHeight / 2);
            for (Word word : part.words) {
                word.top += offset;
            }
            place(part, left, width, settings.getTextAlignment());
            top += part.height;
        }
        return parts;
    }

    private Paint createPaint(FontFamily fontFamily, boolean bold, boolean italic, float textSize, TextSettings settings) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (fontFamily != null) {
            paint.setTypeface(fontFamily.getTypeface(bold, italic));
        } else {
            paint.setFakeBoldText(bold);
            paint.setTextSkewX(italic ? -0.25F : 0.0F);
        }
        paint.setTextSize(textSize);
        paint.setLetterSpacing(settings.getLetterSpacing());
        return paint;
    }

    /** Words separated as TextOnImageFragment.findWordBounds separates them, numbered alike. */
    private List<Word> splitWords(String value) {
        List<Word> words = new ArrayList<>();
        if (value == null) {
            return words;
        }
        int start = -1;
        boolean lineBreak = false;
        for (int i = 0; i <= value.length(); i++) {
            char c = i < value.length() ? value.charAt(i) : ' ';
            if (c == ' ' || c == '\u200b' || c == '\n') {
                if (start >= 0) {
                    words.add(new Word(value.substring(start, i), words.size(), lineBreak));
                    start = -1;
                    lineBreak = false;
                }
                if (c == '\n' && i < value.length()) {
                    lineBreak = true;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        return words;
    }

    /**
     * Fills lines greedily: a word goes on the next line when it would pass the width or when a
     * line break precedes it. Word positions are set relative to the part's top, with each
     * word's left offset from the start of its line; place() then aligns the lines.
     */
    private void wrap(Part part, List<Word> words, float width, int maxLines, TextSettings settings) {
        Paint.FontMetrics metrics = part.paint.getFontMetrics();
        float baseHeight = metrics.descent - metrics.ascent;
        float spacing = settings.getLineSpacingUnit() == SizeUnit.PIXELS
                ? settings.getLineSpacing()
                : baseHeight * settings.getLineSpacing() / 100.0F;
        part.lineHeight = Math.max(1.0F, baseHeight + spacing);
        part.ascent = metrics.ascent;

        float space = part.paint.measureText(" ");
        float lineWidth = 0;
        int lines = 0;
        for (Word word : words) {
            word.width = part.paint.measureText(word.value);
            boolean newLine = lines == 0 || word.lineBreakBefore || lineWidth + space + word.width > width;
            if (newLine) {
                if (maxLines > 0 && lines == maxLines) {
                    break;
                }
                lines++;
                lineWidth = 0;
            } else {
                lineWidth += space;
            }
            word.left = lineWidth;
            word.top = (lines - 1) * part.lineHeight;
            lineWidth += word.width;
            part.words.add(word);
        }
        part.height = lines * part.lineHeight;
    }

    private void place(Part part, float left, float width, TextAlignment alignment) {
        int start = 0;
        while (start < part.words.size()) {
            int end = start;
            while (end + 1 < part.words.size() && part.words.get(end + 1).top == part.words.get(start).top) {
                end++;
            }
            Word last = part.words.get(end);
            float lineWidth = last.left + last.width;
            float offset = left;
            if (alignment == TextAlignment.CENTER) {
                offset += (width - lineWidth) / 2;
            } else if (alignment == TextAlignment.RIGHT) {
                offset += width - lineWidth;
            }
            for (int i = start; i <= end; i++) {
                part.words.get(i).left += offset;
            }
            start = end + 1;
        }
    }

    private void applyShadow(Paint paint, TextSettings settings) {
        float radius = settings.getShadowSize() * paint.getTextSize();
        if (settings.getShadowEffect() == ShadowStyle.SHADOW && radius > 0) {
            paint.setShadowLayer(radius, radius / 2, radius / 2, Color.argb(160, 0, 0, 0));
        } else if (settings.getShadowEffect() == ShadowStyle.GLOW && radius > 0) {
            paint.setShadowLayer(radius, 0, 0, Color.argb(220, 0, 0, 0));
        } else {
            paint.clearShadowLayer();
        }
    }

    private static int withOpacity(int color, int opacity) {
        int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255 / 100.0F)));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
