/*
 * Checks small value types. Each enum's string form maps back to the same constant, and text that
 * is no form gives null. ResourceList hands out indices for strings and for entries separately.
 * WatermarkPosition parses names and places a mark inside a frame.
 */
package app.access;

import static org.junit.Assert.*;

import org.junit.Test;

import app.download.PointPair;
import app.settings.FontScope;
import app.settings.WatermarkPosition;
import video.VideoItem;

public class SmallModelsTest
{
    @Test
    public void stringFormsRoundTrip()
    {
        // getValue followed by fromValue must give the identical constant, so two constants
        // sharing one value would fail here.
        for (AccessMode e : AccessMode.values()) assertSame(e, AccessMode.fromValue(e.getValue()));
        for (Anchor e : Anchor.values()) assertSame(e, Anchor.fromValue(e.getValue()));
        for (ButtonKind e : ButtonKind.values()) assertSame(e, ButtonKind.fromValue(e.getValue()));
        for (DatabaseLocation e : DatabaseLocation.values()) assertSame(e, DatabaseLocation.fromValue(e.getValue()));
        for (RepeatPolicy e : RepeatPolicy.values()) assertSame(e, RepeatPolicy.fromValue(e.getValue()));
        for (SyncMode e : SyncMode.values()) assertSame(e, SyncMode.fromValue(e.getValue()));
        for (AutoDownloadOption e : AutoDownloadOption.values()) assertSame(e, AutoDownloadOption.fromValue(e.getValue()));
        for (FontScope e : FontScope.values()) assertSame(e, FontScope.fromCode(e.getCode()));
        assertSame(Anchor.TOP_RIGHT, Anchor.fromValue("top-right"));
        // Unknown text, and null, give null rather than a default or an exception.
        assertNull(AccessMode.fromValue("Code"));
        assertNull(RepeatPolicy.fromValue(null));
        assertNull(AutoDownloadOption.fromValue("x"));
        assertNull(FontScope.fromCode("All"));
        assertNull(FontScope.fromCode(null));
    }

    @Test
    public void resourceList()
    {
        ResourceList list = new ResourceList() { };
        list.clearAll();
        // An index with nothing stored reads as an empty string, not an error.
        assertEquals("", list.getString(0));
        assertEquals(0, list.addString("a"));
        assertEquals(1, list.addString("b"));
        assertEquals("b", list.getString(1));
        assertEquals("", list.getString(2));
        // Entries count from 0 on their own, even with two strings already stored.
        assertEquals(0, list.addEntry(new VideoItem()));
        assertEquals(1, list.addEntry(new VideoItem()));
        list.clearAll();
        assertTrue(list.getStrings().isEmpty());
        assertTrue(list.getEntries().isEmpty());
    }

    @Test
    public void watermarkPosition()
    {
        assertSame(WatermarkPosition.TOP_LEFT, WatermarkPosition.fromString("top-left"));
        // Unlike the enums above, null or an unknown name falls back to BOTTOM_RIGHT.
        assertSame(WatermarkPosition.BOTTOM_RIGHT, WatermarkPosition.fromString(null));
        assertSame(WatermarkPosition.BOTTOM_RIGHT, WatermarkPosition.fromString("middle"));
        // Traced with 1000 by 500 and 200 by 50 at factor 1: left 1000 - 200 - 10 = 790 and top
        // 500 - 50 - 10 = 440, so the mark sits 10 in from both edges.
        PointPair corner = WatermarkPosition.getTopLeft(WatermarkPosition.BOTTOM_RIGHT, 1000, 500, 200, 50, 1);
        assertEquals(790, corner.getLeft());
        assertEquals(440, corner.getTop());
        // Factor 2 doubles the gap to 20: left 1000 - 200 - 20 = 780, and top 20 for a top anchor.
        corner = WatermarkPosition.getTopLeft(WatermarkPosition.TOP_RIGHT, 1000, 500, 200, 50, 2);
        assertEquals(780, corner.getLeft());
        assertEquals(20, corner.getTop());
    }
}
