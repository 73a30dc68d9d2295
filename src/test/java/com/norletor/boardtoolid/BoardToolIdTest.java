/*
 * Unit tests for the board tool ID helpers, run under Robolectric so that Intent, Color and
 * MotionEvent.PointerProperties are real Android classes. The tests check that each parseInt maps
 * its listed values and gives Unknown for the rest, and that the lookup table colours only named
 * indexes. They also check that a bare Intent decodes to Unknown, and that PointerProperties reads
 * the board's extra pointer fields through static reflected Field slots, falling back when those
 * fields are absent.
 */
package com.norletor.boardtoolid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BoardToolIdTest {

    @Test
    public void parseIntMapsListedValuesAndGivesUnknownForOthers() {
        // Each enum is checked with one listed value and one unlisted one; -1 for BlockType shows
        // that negative values also fall to Unknown.
        assertEquals(ToolType.Coin, ToolType.parseInt(9));
        assertEquals(ToolType.Unknown, ToolType.parseInt(10));
        assertEquals(PreferredToolColorIndex.None, PreferredToolColorIndex.parseInt(0xff));
        assertEquals(PreferredToolColorIndex.Unknown, PreferredToolColorIndex.parseInt(0x10));
        assertEquals(BlockType.Star, BlockType.parseInt(2));
        assertEquals(BlockType.Unknown, BlockType.parseInt(-1));
    }

    @Test
    public void lookupTableColoursOnlyNamedColours() {
        // 0x63 is the Orange index, the one lookup builds with Color.rgb rather than a named
        // constant.
        assertTrue(PreferredToolColorLookupTable.isColorIndexValid(0x63));
        assertEquals(Color.rgb(255, 165, 0), PreferredToolColorLookupTable.lookup(0x63));
        // 0xff parses to None, while -1 and 0x10 parse to Unknown; all three must be rejected
        // before lookup is called.
        assertFalse(PreferredToolColorLookupTable.isColorIndexValid(0xff));
        assertFalse(PreferredToolColorLookupTable.isColorIndexValid(-1));
        assertFalse(PreferredToolColorLookupTable.isColorIndexValid(0x10));
    }

    @Test
    public void toolIDWithoutExtrasIsUnknown() {
        ToolID toolID = TokenToolContactStateBroadcastReceiver.getToolID(new Intent());
        assertEquals(ToolType.Unknown, toolID.getToolType());
        assertEquals(PreferredToolColorIndex.Unknown, toolID.getPreferredToolColorIndex());
    }

    @Test
    public void pointerPropertiesFallBackWithoutTheBoardsFields() {
        // On this host the board's extra fields do not exist, so every getter returns its
        // fallback: Unknown, a zero length, a null serial number and zero bytes copied.
        PointerProperties properties = new PointerProperties(new MotionEvent.PointerProperties());
        assertEquals(ToolType.Unknown, properties.getExtendedToolType());
        assertEquals(PreferredToolColorIndex.Unknown, properties.getPreferredToolColorIndex());
        assertEquals(0, properties.getSerialNumberLength());
        assertNull(properties.getSerialNumber());
        assertEquals(0, properties.copySerialNumber(new byte[0]));
    }

    @Test
    public void pointerPropertiesParseTheBoardsFields() throws Exception {
        // The static Field slots are shared across the JVM, so they are saved here and restored in
        // finally, keeping the fallback test unaffected whichever runs first.
        Field extendedToolType = PointerProperties.extendedToolTypeField;
        Field preferredToolColorIndex = PointerProperties.preferredToolColorIndexField;
        try {
            // Redirects the reflective reads to fields Android does have. Then toolType 4 must
            // decode as EraserPuck and id 0x72 as Red, showing that the raw values are parsed
            // through ToolType and PreferredToolColorIndex.
            PointerProperties.extendedToolTypeField = MotionEvent.PointerProperties.class.getDeclaredField("toolType");
            PointerProperties.preferredToolColorIndexField = MotionEvent.PointerProperties.class.getDeclaredField("id");
            MotionEvent.PointerProperties android = new MotionEvent.PointerProperties();
            android.toolType = 4;
            android.id = 0x72;
            PointerProperties properties = new PointerProperties(android);
            assertEquals(ToolType.EraserPuck, properties.getExtendedToolType());
            assertEquals(PreferredToolColorIndex.Red, properties.getPreferredToolColorIndex());
        } finally {
            PointerProperties.extendedToolTypeField = extendedToolType;
            PointerProperties.preferredToolColorIndexField = preferredToolColorIndex;
        }
    }
}
