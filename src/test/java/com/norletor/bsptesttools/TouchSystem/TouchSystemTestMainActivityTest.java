/*
 * Exercises the touch test screen's CanvasView with synthetic MotionEvents and token tool
 * broadcasts. After each step the view is drawn onto a RecordingCanvas that keeps only text lines,
 * circle colours and a path count. setUp builds a fresh resumed activity for each test and finds
 * the view by its layout id. One test covers inking, clearing and contact circle colours. Another
 * follows a token tool contact from down to up and past the screen's destruction, and a third
 * checks the hex formatter.
 */
package com.norletor.bsptesttools.TouchSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.norletor.boardtoolid.TokenToolContactStateBroadcastReceiver;
import com.norletor.bsptesttools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchSystemTestMainActivityTest {

    /** Records what the canvas view draws: its text lines, circle colours and strokes. */
    static class RecordingCanvas extends Canvas {
        final List<String> text = new ArrayList<>();
        final List<Integer> circleColors = new ArrayList<>();
        int paths;

        /**
         * A real 400 by 400 bitmap backs the canvas, so any draw call not overridden here still
         * has a target.
         */
        RecordingCanvas() { super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)); }

        @Override public void drawText(String line, float x, float y, Paint paint) { text.add(line); }
        @Override public void drawCircle(float x, float y, float radius, Paint paint) { circleColors.add(paint.getColor()); }
        @Override public void drawPath(Path path, Paint paint) { paths++; }
    }

    private ActivityController<TouchSystemTestMainActivity> controller;
    private TouchSystemTestMainActivity activity;
    private CanvasView canvasView;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(TouchSystemTestMainActivity.class).setup();
        activity = controller.get();
        canvasView = (CanvasView) activity.findViewById(R.id.DrawingCanvas);
    }

    /**
     * Builds a one-pointer event whose id and tool type are what the view sees; the stylus case
     * relies on this to pass id 24 and TOOL_TYPE_STYLUS.
     */
    private void touch(int action, int pointerId, int toolType, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = pointerId;
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.touchMajor = 10;
        // Sent through dispatchTouchEvent so the view's normal touch handling runs, with one
        // pointer and a precision of 1 on both axes.
        canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Each call records a new draw of the view's current state, so counts from an earlier draw
     * never carry over.
     */
    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        canvasView.draw(canvas);
        return canvas;
    }

    @Test
    public void inksStrokesClearsThemAndColoursStylusContacts() {
        // The first click turns inking on and shows the Clear button; the second click further
        // down turns it off and hides the button again.
        activity.findViewById(R.id.InkingMode).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ClearCanvas).getVisibility());
        touch(MotionEvent.ACTION_DOWN, 0, MotionEvent.TOOL_TYPE_FINGER, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 0, MotionEvent.TOOL_TYPE_FINGER, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 0, MotionEvent.TOOL_TYPE_FINGER, 50, 60);
        touch(MotionEvent.ACTION_UP, 0, MotionEvent.TOOL_TYPE_FINGER, 50, 60);
        // Down, two moves and up make one stroke drawn as a single path, and the view has stored
        // six entries in posArray for those four events.
        assertEquals(1, draw().paths);
        assertEquals(6, canvasView.landedDrawingObject.get(0).posArray.size());
        activity.findViewById(R.id.ClearCanvas).performClick();
        assertEquals(0, draw().paths);

        activity.findViewById(R.id.InkingMode).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ClearCanvas).getVisibility());
        touch(MotionEvent.ACTION_DOWN, 0, MotionEvent.TOOL_TYPE_FINGER, 10, 20);
        // With inking off, a touching contact is drawn as one circle, and it is gone after up.
        assertEquals(1, draw().circleColors.size());
        touch(MotionEvent.ACTION_UP, 0, MotionEvent.TOOL_TYPE_FINGER, 10, 20);
        assertTrue(draw().circleColors.isEmpty());

        // In the default tool ID mode, pointer id 24 with the stylus tool type is expected to draw
        // blue.
        touch(MotionEvent.ACTION_DOWN, 24, MotionEvent.TOOL_TYPE_STYLUS, 10, 20);
        assertEquals(Color.BLUE, (int) draw().circleColors.get(0));

        ((Spinner) activity.findViewById(R.id.ToolIDMode)).setSelection(1);
        // The spinner's item-selected callback arrives through the main looper, so the looper must
        // run before drawing.
        ShadowLooper.idleMainLooper();
        // Kansas mode colours by the preferred colour index, which this host's pointers lack.
        assertEquals(Color.LTGRAY, (int) draw().circleColors.get(0));
    }

    /**
     * Sends a contact down with tool type 9 (Coin) and colour index 0x72 (Red), then runs the
     * looper so the screen's registered receiver handles it.
     */
    private void sendContactDown(int contactId) {
        activity.sendBroadcast(new Intent(TokenToolContactStateBroadcastReceiver.ACTION_TOKEN_TOOL_CONTACT_DOWN)
                .putExtra(TokenToolContactStateBroadcastReceiver.EXTRA_CONTACT_ID, contactId)
                .putExtra(TokenToolContactStateBroadcastReceiver.EXTRA_TOOL_TYPE, 9)
                .putExtra(TokenToolContactStateBroadcastReceiver.EXTRA_PREFERRED_TOOL_COLOR_INDEX, 0x72));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsTokenToolContactsWhileTheyAreDown() {
        sendContactDown(7);
        List<String> shown = draw().text;
        // Each field is printed as a name followed by its raw value in decimal, so 0x72 appears as
        // 114.
        assertTrue(shown.toString(), shown.contains("Extended Tool type: Coin (9)"));
        assertTrue(shown.toString(), shown.contains("Preferred Color index: Red (114)"));
        assertTrue(shown.toString(), shown.contains("Contact Id: 7"));

        // The up broadcast carries only the contact id, which is enough for the view to drop
        // contact 7.
        activity.sendBroadcast(new Intent(TokenToolContactStateBroadcastReceiver.ACTION_TOKEN_TOOL_CONTACT_UP)
                .putExtra(TokenToolContactStateBroadcastReceiver.EXTRA_CONTACT_ID, 7));
        ShadowLooper.idleMainLooper();
        assertFalse(draw().text.contains("Contact Id: 7"));

        // A closed screen's canvas no longer listens.
        controller.pause().stop().destroy();
        sendContactDown(8);
        // The map was already empty after contact 7 lifted, so its staying empty shows the down
        // for contact 8 was never handled.
        assertTrue(canvasView.inFlightTokenToolContact.isEmpty());
    }

    @Test
    public void printsByteArraysAsHex() {
        // null prints as (null) and an empty array as the bare prefix. Each byte becomes two
        // upper-case hex digits, so the negative bytes 0xFF and 0x80 come out as FF and 80.
        assertEquals("(null)", CanvasView.printByteArrayAsString(null));
        assertEquals("0x", CanvasView.printByteArrayAsString(new byte[0]));
        assertEquals("0x0AFF80", CanvasView.printByteArrayAsString(new byte[] {0x0A, (byte) 0xFF, (byte) 0x80}));
    }
}
