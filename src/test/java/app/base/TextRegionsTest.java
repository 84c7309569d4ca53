/*
 * Robolectric tests of TextRegions, the layout that splits a text into words, wraps them into
 * lines and places the block and its reference on an image. Native graphics mode gives real font
 * metrics and real pixels, so bounds and colours are measured rather than faked. Each test builds
 * fresh settings for a 1000 by 1000 image with 40 px text. getWordBounds gives one region per
 * word, measureText gives the height of the block, and drawText paints the block and returns that
 * same height.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.access.ShadowStyle;
import app.access.SizeUnit;
import app.access.TextAlignment;
import app.access.TextSettings;
import app.access.VerticalAlignment;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRegionsTest {
    private static final String VERSE = "In the beginning God created the heaven and the earth and the earth was without form";

    /**
     * One layout object serves every call; all input comes through the arguments, so no state is
     * set up on it.
     */
    private final TextRegions layout = new TextRegions();

    /**
     * A new object on each call keeps the changes one test makes away from the others.
     */
    private TextSettings settings() {
        TextSettings settings = new TextSettings();
        settings.setImageWidth(1000);
        settings.setImageHeight(1000);
        settings.setTextSize(SizeUnit.PIXELS, 40);
        return settings;
    }

    @Test
    public void wordsAreSplitAndNumberedAsTheEditorSplitsThem() {
        // A zero-width space, a double space and a newline each separate words. The reference is
        // not counted among the word regions, which is why there are four.
        List<TextRegions.TextRegion> regions = layout.getWordBounds(settings(), null, "In\u200bthe  beginning\nGod", "Gen 1:1");
        assertEquals(4, regions.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i, regions.get(i).getWordIndex());
        }
        Rect first = regions.get(0).getBounds();
        // Words 0 and 2 share a top, so the first three words lie on one line, with word 0 ending
        // before word 1 begins.
        assertEquals(first.top, regions.get(2).getBounds().top);
        assertTrue(first.right <= regions.get(1).getBounds().left);
        // a line break starts a new line
        assertTrue(regions.get(3).getBounds().top >= regions.get(2).getBounds().bottom);
    }

    @Test
    public void linesWrapInTheWidthAndFollowTheAlignment() {
        TextSettings settings = settings();
        // The box runs from 10 percent of the width for 30 percent, which is pixels 100 to 400 of
        // the 1000 px image, with its centre at 250.
        settings.setXPercent(10);
        settings.setTextWidthPercent(30);
        for (TextAlignment alignment : TextAlignment.values()) {
            settings.setTextAlignment(alignment);
            List<TextRegions.TextRegion> regions = layout.getWordBounds(settings, null, VERSE, null);
            int lines = 0;
            int lineStart = 0;
            // The loop goes one step past the last region so the final line is closed. A line ends
            // where a word's top differs from the top of the line's first word.
            for (int i = 0; i <= regions.size(); i++) {
                if (i < regions.size() && regions.get(i).getBounds().top == regions.get(lineStart).getBounds().top) {
                    continue;
                }
                int left = regions.get(lineStart).getBounds().left;
                int right = regions.get(i - 1).getBounds().right;
                // Each line must fit inside the box, with 1 px of slack on each side.
                assertTrue(left >= 99 && right <= 401);
                if (alignment == TextAlignment.LEFT) {
                    assertEquals(100, left, 1);
                } else if (alignment == TextAlignment.CENTER) {
                    // The centre is rounded by integer division, so 2 px of slack is allowed.
                    assertEquals(250, (left + right) / 2, 2);
                } else {
                    assertEquals(400, right, 1);
                }
                lines++;
                lineStart = i;
            }
            // At 300 px wide, the verse must wrap onto at least three lines for every alignment.
            assertTrue(lines > 2);
        }
    }

    @Test
    public void blockIsCentredOrPlacedAndTheReferenceGoesBelow() {
        TextSettings settings = settings();
        int height = layout.measureText(settings, null, VERSE, null);
        // By default the block is centred vertically; a height of 200, for example, puts the first
        // top at (1000 - 200) / 2 = 400.
        assertEquals((1000 - height) / 2, layout.getWordBounds(settings, null, VERSE, null).get(0).getBounds().top, 1);

        settings.setVerticalAlignment(VerticalAlignment.NONE);
        // With no vertical alignment, a Y of 20 percent places the first line's top at pixel 200.
        settings.setY(SizeUnit.PERCENT, 20);
        assertEquals(200, layout.getWordBounds(settings, null, VERSE, null).get(0).getBounds().top);

        int withReference = layout.measureText(settings, null, VERSE, "Genesis 1:1-2");
        // The reference goes below the text, so including it makes the measured block taller.
        assertTrue(withReference > height);
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // drawText returns the same height that measureText computes for the same input.
        assertEquals(withReference, layout.drawText(new Canvas(bitmap), settings, null, VERSE, "Genesis 1:1-2"));
        settings.setReferenceDisplayed(false);
        // Hiding the reference brings the height back to that of the text alone, even though a
        // reference is passed.
        assertEquals(height, layout.measureText(settings, null, VERSE, "Genesis 1:1-2"));
    }

    @Test
    public void onlyTheHighlightedWordIsDrawnInItsColour() {
        TextSettings settings = settings();
        // With no shadow, the word pixels keep their exact colours, so exact colour matches can be
        // counted.
        settings.setShadowEffect(ShadowStyle.NONE);
        settings.setTextSize(SizeUnit.PIXELS, 80);
        // Word 1 gets red at full opacity; the words on either side keep the text colour.
        settings.setHighlightedWord(1, "#FF0000", 100);
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        layout.drawText(new Canvas(bitmap), settings, null, "white red white", null);
        List<TextRegions.TextRegion> regions = layout.getWordBounds(settings, null, "white red white", null);
        // Only exact matches count and anti-aliased edges miss, so the check asks for more than 20
        // pixels rather than the whole word.
        assertTrue(count(bitmap, regions.get(1).getBounds(), Color.RED) > 20);
        assertEquals(0, count(bitmap, regions.get(0).getBounds(), Color.RED));
        assertTrue(count(bitmap, regions.get(2).getBounds(), Color.WHITE) > 20);
    }

    /**
     * Counts the pixels of exactly the given colour inside the rectangle, which is half-open: left
     * and top are included, right and bottom are not.
     */
    private static int count(Bitmap bitmap, Rect bounds, int color) {
        int found = 0;
        for (int x = bounds.left; x < bounds.right; x++) {
            for (int y = bounds.top; y < bounds.bottom; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    found++;
                }
            }
        }
        return found;
    }
}
