/*
 * Checks TextSettings: which image settings count as adjustments, and per-word highlights that
 * selectWord toggles using one shared colour and opacity. It also checks that copyFrom leaves the
 * copy untouched by later edits, and converts between pixels and percent against the image size.
 */
package app.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextSettingsTest
{
    @Test
    public void imageAdjustmentCountsWhenBrightnessContrastSaturationOrBlurIsSet()
    {
        TextSettings settings = new TextSettings();
        assertFalse(settings.hasImageAdjustments());
        settings.setImageBlur(3);
        assertTrue("blur alone must count, or the blurred image is dropped", settings.hasImageAdjustments());
        // Each earlier setting goes back to 0 first, so every one is shown to count on its own;
        // negative values count too.
        settings.setImageBlur(0);
        settings.setImageBrightness(-10);
        assertTrue(settings.hasImageAdjustments());
        settings.setImageBrightness(0);
        settings.setImageContrast(20);
        assertTrue(settings.hasImageAdjustments());
        settings.setImageContrast(0);
        settings.setImageSaturation(-100);
        assertTrue(settings.hasImageAdjustments());
    }

    @Test
    public void selectingAWordTogglesItsHighlightWithTheSharedColourAndOpacity()
    {
        TextSettings settings = new TextSettings();
        // The colour is given as ARGB, but the stored highlight is "#RRGGBB" with the alpha byte
        // dropped, so 0xFF00FF00 reads "#00FF00".
        settings.setHighlightWordsColorValue(0xFF00FF00);
        settings.setHighlightWordsOpacity(60);
        settings.selectWord(2);
        assertEquals("#00FF00", settings.getHighlightedWordColor(2));
        assertEquals(Integer.valueOf(60), settings.getHighlightedWordOpacities().get(2));
        assertNull(settings.getHighlightedWordColor(1));

        // Selecting the same word again removes both its colour and its opacity entry.
        settings.selectWord(2);
        assertNull(settings.getHighlightedWordColor(2));
        assertTrue(settings.getHighlightedWordOpacities().isEmpty());
    }

    @Test
    public void copyIsIndependentOfLaterChanges()
    {
        TextSettings settings = new TextSettings();
        settings.setHighlightedWord(1, "#FF0000", 80);
        TextSettings copy = new TextSettings();
        copy.copyFrom(settings);
        // Recolouring word 1 and adding word 4 after the copy must not show in the copy, so the
        // copy's maps are its own.
        settings.setHighlightedWordColor(1, "#0000FF");
        settings.setHighlightedWord(4, "#FF0000", 90);
        assertEquals("#FF0000", copy.getHighlightedWordColor(1));
        assertEquals(1, copy.getHighlightedWordOpacities().size());
    }

    @Test
    public void positionsAndSizesInPercentFollowTheImage()
    {
        TextSettings settings = new TextSettings();
        settings.setImageWidth(1000);
        settings.setImageHeight(500);
        // Y percent is taken of the height: 10% of 500 is 50 px, and going back, 100 px of 500 is
        // 20%.
        settings.setY(SizeUnit.PERCENT, 10);
        assertEquals(50, settings.getYPx());
        settings.setY(SizeUnit.PIXELS, 100);
        assertEquals(20.0F, settings.getYPercent(), 0.001F);
        // Text size percent is taken of the width: 5% of 1000 gives 50 px, where the height would
        // give 25.
        settings.setTextSize(SizeUnit.PERCENT, 5);
        assertEquals(50.0F, settings.getTextSizePx(), 0.001F);
    }
}
