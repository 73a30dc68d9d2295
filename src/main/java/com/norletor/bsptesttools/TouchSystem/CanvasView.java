/*
 * A custom view that draws live multi-touch contacts and a text readout of them. onTouchEvent
 * walks every pointer of each MotionEvent, builds per-pointer debug text, and passes each pointer
 * to updateDrawableObjectMap. That method keeps contacts that are down keyed by pointer id and, in
 * inking mode, moves finished strokes into a landed list. onDraw fills the background, draws
 * in-flight and then landed contacts through a per-tool render method chosen by tool type, and
 * draws the debug text on top. A broadcast receiver registered at construction tracks token tool
 * contacts in a separate map whose entries are only listed in the debug text.
 */
package com.norletor.bsptesttools.TouchSystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.boardtoolid.PointerProperties;
import com.norletor.boardtoolid.PreferredToolColorLookupTable;
import com.norletor.boardtoolid.TokenToolContactStateBroadcastReceiver;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CanvasView extends View {

    // Determines whether to process tool ID from the Kansas driver or not.
    boolean ENABLE_KANSAS_TOOL_ID_PROCESSING = false;

    int mBackgroundColor = Color.WHITE;

    /**
     * Rebuilt from empty by each onTouchEvent and drawn by renderDebugString; for up events it
     * stays empty.
     */
    private String mStrDebug = "";

    /**
     * All four paints are recreated by configPaints, so anything set on them directly is lost when
     * inking mode is toggled.
     */
    Paint fingerContactPaint;
    Paint eraserContactPaint;
    Paint stylusContactPaint;
    Paint textPaint;


    // In flight contact
    static class DrawableObject {
        /**
         * Seeds posArray with one (0,0) pair so indices 0 and 1 always exist; a down event and
         * non-inking moves overwrite them with set rather than add.
         */
        DrawableObject()
        {
            posArray.add(0f);
            posArray.add(0f);
        }
        public int pointerId;
        public int toolType;
        public ArrayList<Float> posArray = new ArrayList<>();   // Can have x and y array entries.
        /**
         * Cached path built lazily by getPosArrayPath; it must be cleared whenever posArray
         * changes, otherwise a stale stroke is drawn.
         */
        Path posArrayPath;
        public float touchMajor;
        public float touchMinor;
        public float orientation;

        // These ids are raw value from PointerProperties.getPreferredToolColorIndex and PointerProperties.getExtendedToolType
        public int preferredToolColorIndex = -1;
        public int extendedToolType = -1;

        public void clearPosArrayPath() {
            posArrayPath = null;
        }

        /**
         * Returns the cached path, or builds one that moves to the first pair and draws a line to
         * each later pair; for example posArray [10,20,30,40] gives moveTo(10,20) then
         * lineTo(30,40). A single pair yields a path with no segments.
         */
        public Path getPosArrayPath() {
            if (posArrayPath != null) {
                return posArrayPath;
            }

                Path p = new Path();
                float x, y;
                for (int ii = 0; ii < posArray.size(); ii += 2) {
                    x = posArray.get(ii);
                    y = posArray.get(ii + 1);
                    if (ii == 0) {
                        p.moveTo(x, y);
                    } else {
                        p.lineTo(x, y);
                    }
                }
                posArrayPath = p;

            return posArrayPath;
        }
    }




    // Constructor used for creating view from Java
    public CanvasView(Context context) {
        super(context);
        init(context, null, 0);
    }

    // Constructor used for creating view from XML
    public CanvasView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs, 0);
    }

    // Constructor for creating a view with custom style
    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Read by the render methods and by updateDrawableObjectMap, so toggling it while a contact is
     * down changes how that contact's later moves are stored.
     */
    boolean enableInkingMode = false;
    /**
     * Paints are rebuilt so their style matches the new mode; callers clear and invalidate
     * themselves.
     */
    public void setInkingMode(boolean mode)
    {
        enableInkingMode = mode;
        configPaints();
    }

    /**
     * Drops both maps without invalidating, so callers must call invalidate. A contact still down
     * loses its object, and its later moves are ignored until its next down event.
     */
    public void clearCanvas()
    {
        inFlightDrawableObjectMap.clear();
        landedDrawingObject.clear();
    }

    /**
     * Every constructor goes through here, so paints exist before the first onDraw and the
     * receiver is registered once per view.
     */
    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        configPaints();
        configBroadcastReceivers(context);
    }



    /**
     * Only the exact string "Gen5" turns tool-ID processing off; any other string, including
     * another letter case, turns it on, and a null string throws.
     */
    public void setToolIDMode(String string) {
        if (string.compareTo("Gen5") == 0)
            ENABLE_KANSAS_TOOL_ID_PROCESSING = false;
        else
            ENABLE_KANSAS_TOOL_ID_PROCESSING = true;
    }

    // Set up the {@link Paint} objects
    void configPaints()
    {
        // stylusContactPaint gets no color here; configureStylusContactPaint sets it before each
        // stylus draw.
        fingerContactPaint = new Paint();
        fingerContactPaint.setColor(Color.CYAN);

        eraserContactPaint = new Paint();
        eraserContactPaint.setColor(Color.MAGENTA);

        stylusContactPaint = new Paint();

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        // Text size is 20 scaled by the user font scale, for example 40 px when scaledDensity is
        // 2.
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);

        // Without inking mode, the paints keep the default fill style, so contacts render as
        // filled shapes.
        if (enableInkingMode) {
            fingerContactPaint.setStyle(Paint.Style.STROKE);
            stylusContactPaint.setStyle(Paint.Style.STROKE);
            eraserContactPaint.setStyle(Paint.Style.STROKE);
        }
    }


    void configBroadcastReceivers(Context context)
    {
        uiHandler = new Handler();
        // Both callbacks change inFlightTokenToolContact and then invalidate, so onDraw rebuilds
        // the token tool text from the map.
        tokenToolBroadcastReceiver = new TokenToolContactStateBroadcastReceiver()
        {
            protected void onTokenToolContactUpReceived(Context context, Intent intent)
            {
                int contactID = TokenToolContactStateBroadcastReceiver.getContactID(intent);
                CanvasView.this.inFlightTokenToolContact.remove(contactID);

                CanvasView.this.invalidate();


            }

            protected void onTokenToolContactDownReceived(Context context, Intent intent)
            {
                // get data from intent
                ToolID toolID = TokenToolContactStateBroadcastReceiver.getToolID(intent);
                int contactID = TokenToolContactStateBroadcastReceiver.getContactID(intent);
                CanvasView.this.inFlightTokenToolContact.put(contactID, toolID); // Add or replace
                CanvasView.this.invalidate();
            }
        };
        tokenToolBroadcastReceiver.register(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in configBroadcastReceivers, so a closed screen is released.
        getContext().unregisterReceiver(tokenToolBroadcastReceiver);
    }


    // Utility to convert multi touch tool type int value to a string value.
    static String getToolTypeString(MotionEvent motionEvent, int pointerIdx)
    {
        String toolTypeString;
        // Any tool type constant not listed, such as a newer one, yields "Unsupported".
        switch(motionEvent.getToolType(pointerIdx)) {
            case MotionEvent.TOOL_TYPE_UNKNOWN:
                toolTypeString = "Unknown";
                break;
            case MotionEvent.TOOL_TYPE_FINGER:
                toolTypeString = "Finger";
                break;
            case MotionEvent.TOOL_TYPE_MOUSE:
                toolTypeString = "Mouse";
                break;
            case MotionEvent.TOOL_TYPE_ERASER:
                toolTypeString = "Eraser";
                break;
            case MotionEvent.TOOL_TYPE_STYLUS:
                toolTypeString = "Stylus";
                break;
            default:
                toolTypeString = "Unsupported";
                break;
        }

        return toolTypeString;
    }

    /*
    Test code that writes the MotionEvent object to a parcel and reads it back.
     */
    MotionEvent testMotionEventParcelWriteAndRead(MotionEvent event)
    {
        // The parcel is rewound to position 0 after writing so the read starts at the written
        // data, and it is recycled only after the new event has been created.
        Parcel transferBucket = Parcel.obtain();
        event.writeToParcel(transferBucket, 0);
        transferBucket.setDataPosition(0);
        MotionEvent newMotionEvent = MotionEvent.CREATOR.createFromParcel(transferBucket);
        transferBucket.recycle();
        return newMotionEvent;
    }


    /**
     * Each byte becomes two uppercase hex digits after a "0x" prefix; for example {0x1F,
     * (byte)0xA0} gives "0x1FA0", and an empty array gives "0x".
     */
    static String printByteArrayAsString(byte[] bytes) {

        if (bytes == null) {
            return "(null)";
        }

        /*
       To convert the byte array to HexString format
       */
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a negative byte such as -96 into 160, so v >>> 4 is 10 and indexes 'A'
            // instead of going negative.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return "0x" + new String(hexChars);

    }


    final static char[] hexArray = "0123456789ABCDEF".toCharArray();


    // Current contacts which are active in our multi touch system.
    Map<Integer,DrawableObject> inFlightDrawableObjectMap = new TreeMap<>();
    /**
     * Finished inking strokes in the order their contacts lifted; only clearCanvas empties it.
     */
    ArrayList<DrawableObject> landedDrawingObject = new ArrayList<>();

    /**
     * When true, stroke widths use the hard-coded values; when false they follow touchMajor with a
     * minimum. Non-inking finger circles always use fingerContactRadius.
     */
    boolean useHardCodeContactRadius = true;


    /**
     * Callers of configureStrokeWidth pass twice these minimums as the floor width, for example 40
     * for a finger and 6 for a stylus.
     */
    final float minFingerContactRadius = 20;
    float fingerContactRadius = minFingerContactRadius;
    float hardCodedFingerStrokeWidth = 6;

    float eraserContactRadius = 20;
    final float minEraserContactRadius = 20;
    float hardCodedEraserStrokeWidth = 6;

    float stylusContactRadius = 30;
    final float minStylusContactRadius = 3;
    float hardCodedStylusStrokeWidth = 6;

    // Pen id ranges reported by the hardware pens
    final int MAX_HW_PEN_COUNT = 2;
    /**
     * Inclusive and consecutive ranges from 20 to 31, three pointer ids per color, used by
     * configureStylusContactPaint when tool-ID processing is off.
     */
    final int GREEN_HW_PEN_ID_MIN = 20;
    final int GREEN_HW_PEN_ID_MAX = 22;
    final int BLUE_HW_PEN_ID_MIN = 23;
    final int BLUE_HW_PEN_ID_MAX = 25;
    final int BLACK_HW_PEN_ID_MIN = 26;
    final int BLACK_HW_PEN_ID_MAX = 28;
    final int RED_HW_PEN_ID_MIN = 29;
    final int RED_HW_PEN_ID_MAX = 31;

    /**
     * With sizing from touchMajor, a touchMajor of 12 and a minimum of 40 gives a width of 40;
     * with hard-coded sizing the width is the given value, 6 for every tool here.
     */
    void configureStrokeWidth(Paint paint, DrawableObject drawableObject, float hardCodedStrokeWidth, float minStrokeWidth)
    {
        if (!useHardCodeContactRadius) {
            paint.setStrokeWidth(Math.max(drawableObject.touchMajor, minStrokeWidth));
        } else {
            paint.setStrokeWidth(hardCodedStrokeWidth);
        }
    }

    /**
     * Applies the same selection as configureStrokeWidth but returns the value instead of setting
     * it on a paint.
     */
    float getRunTimeContactDiameter(DrawableObject drawableObject, float hardCodedDiameter, float minDiameter)
    {
        if (!useHardCodeContactRadius) {
            return Math.max(drawableObject.touchMajor, minDiameter);
        } else {
            return hardCodedDiameter;
        }
    }


    /**
     * Inking draws the whole accumulated path; otherwise a fixed-radius circle is drawn at indices
     * 0 and 1, which non-inking moves keep at the latest position.
     */
    void renderFingerContact(Canvas canvas, DrawableObject drawableObject)
    {
        if (enableInkingMode) {
            configureStrokeWidth(fingerContactPaint, drawableObject, hardCodedFingerStrokeWidth, 2 * minFingerContactRadius);
            canvas.drawPath(drawableObject.getPosArrayPath(), fingerContactPaint);
        } else {
            canvas.drawCircle(drawableObject.posArray.get(0), drawableObject.posArray.get(1),
                    fingerContactRadius, fingerContactPaint);
        }
    }

    void renderStylusContact(Canvas canvas, DrawableObject drawableObject)
    {
        // The color must be chosen per contact before either drawing branch, because configPaints
        // leaves this paint without a color.
        configureStylusContactPaint(drawableObject);

        if (enableInkingMode) {
            configureStrokeWidth(stylusContactPaint, drawableObject, hardCodedStylusStrokeWidth, 2 * minStylusContactRadius);
            canvas.drawPath(drawableObject.getPosArrayPath(), stylusContactPaint);
        } else {
            // The radius is half of touchMajor, for example 4 for a touchMajor of 8.
            canvas.drawCircle(drawableObject.posArray.get(0), drawableObject.posArray.get(1),
                    drawableObject.touchMajor * 0.5f, stylusContactPaint);
        }
    }


    void renderEraserContact(Canvas canvas, DrawableObject drawableObject)
    {
        if (enableInkingMode) {
            configureStrokeWidth(eraserContactPaint, drawableObject, hardCodedEraserStrokeWidth, 2 * minEraserContactRadius);
            canvas.drawPath(drawableObject.getPosArrayPath(), eraserContactPaint);
        } else {
            float x = drawableObject.posArray.get(0);
            float y = drawableObject.posArray.get(1);
            // check if the contact is eraser puck
            final boolean isEraserPuck = ToolType.parseInt(drawableObject.extendedToolType) == ToolType.EraserPuck;
            if (isEraserPuck) {
                // The rectangle is centred on the contact, with touchMajor as its width and
                // touchMinor as its height.
                float left = x - drawableObject.touchMajor * 0.5f;
                float right = x + drawableObject.touchMajor * 0.5f;
                float top = y - drawableObject.touchMinor * 0.5f;
                float bottom = y + drawableObject.touchMinor * 0.5f;

                // rotate canvas around the contact by its orientation
                float rotateDegree = 90.0f + (float)Math.toDegrees(drawableObject.orientation);

                // save and restore keep the rotation from affecting later contacts and the debug
                // text.
                canvas.save();
                canvas.rotate(rotateDegree, x, y);
                canvas.drawRect(left, top, right, bottom, eraserContactPaint);
                canvas.restore();

            } else {
                canvas.drawCircle(x, y, drawableObject.touchMajor * 0.5f, eraserContactPaint);
            }
        }
    }

    void renderDrawableObject(Canvas canvas, DrawableObject drawableObject) {
        // Other tool types such as mouse or unknown are still tracked in the maps but are not
        // drawn.
        switch (drawableObject.toolType) {
            case MotionEvent.TOOL_TYPE_FINGER:
                renderFingerContact(canvas, drawableObject);
                break;
            case MotionEvent.TOOL_TYPE_STYLUS:
                renderStylusContact(canvas, drawableObject);
                break;
            case MotionEvent.TOOL_TYPE_ERASER:
                renderEraserContact(canvas, drawableObject);
                break;
        }
    }

    void renderDrawableObject(Canvas canvas)
    {
        // In-flight contacts are drawn in ascending pointer-id order because of the TreeMap, and
        // landed strokes are drawn after them, so landed strokes appear on top.
        for (Map.Entry<Integer,DrawableObject> entry: inFlightDrawableObjectMap.entrySet()) {
            DrawableObject drawableObject = entry.getValue();
            if (drawableObject == null)
                continue;

            renderDrawableObject(canvas, drawableObject);
        }

        for (DrawableObject landedObj:landedDrawingObject) {
            renderDrawableObject(canvas, landedObj);
        }

    }

    /**
     * Touch text comes first, then token tool text, starting at y 60 and advancing by the font
     * spacing per line. Text segments separated by blank lines ("\n\n") produce blank gaps.
     */
    void renderDebugString(Canvas canvas)
    {
        String debugMsg = mStrDebug;
        debugMsg += mTokenToolDebugStr;


        String[] textLines = debugMsg.split("\n");
        int yPos = 60;
        for (String singleLine: textLines) {
            // Draw the text.
            canvas.drawText(singleLine, 0, yPos, textPaint);
            yPos += textPaint.getFontSpacing();
        }
    }

	// For processing token tool contact data
    Handler uiHandler;
    TokenToolContactStateBroadcastReceiver tokenToolBroadcastReceiver;

    // Current contacts which are active in our Token Tool system.
    Map<Integer,ToolID> inFlightTokenToolContact = new TreeMap<>();
    private String mTokenToolDebugStr = "";
    /**
     * When tool-ID processing is off, the color comes from the pointer-id range: for example id 24
     * falls in 23 to 25 and gives blue, and id 5 matches no range and gives yellow. When it is on,
     * the color comes from the lookup table if the index is valid, otherwise light gray.
     */
    void configureStylusContactPaint(DrawableObject drawableObject)
    {
        if (!ENABLE_KANSAS_TOOL_ID_PROCESSING) {
            // Pen color is derived from the pointer id range.
            int ptId = drawableObject.pointerId;
            int currentPenId;
            if (ptId >= GREEN_HW_PEN_ID_MIN && ptId <= GREEN_HW_PEN_ID_MAX)
                currentPenId = 0;
            else if (ptId >= BLUE_HW_PEN_ID_MIN && ptId <= BLUE_HW_PEN_ID_MAX)
                currentPenId = 1;
            else if (ptId >= BLACK_HW_PEN_ID_MIN && ptId <= BLACK_HW_PEN_ID_MAX)
                currentPenId = 2;
            else if (ptId >= RED_HW_PEN_ID_MIN && ptId <= RED_HW_PEN_ID_MAX)
                currentPenId = 3;
            else
                currentPenId = 4;

            switch(currentPenId)
            {
                case 0:
                    stylusContactPaint.setColor(Color.GREEN);
                    break;

                case 1:
                    stylusContactPaint.setColor(Color.BLUE);
                    break;

                case 2:
                    stylusContactPaint.setColor(Color.BLACK);
                    break;

                case 3:
                    stylusContactPaint.setColor(Color.RED);
                    break;

                default:
                    stylusContactPaint.setColor(Color.YELLOW);
                    break;
            }
        } else {
            if (PreferredToolColorLookupTable.isColorIndexValid(drawableObject.preferredToolColorIndex)) {
                stylusContactPaint.setColor(PreferredToolColorLookupTable.lookup(drawableObject.preferredToolColorIndex));
            } else {
                stylusContactPaint.setColor(Color.LTGRAY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Get canvas ready for rendering.

        // Debug text to be displayed on canvas
        mTokenToolDebugStr = "";
        // Rebuilt from the map on each draw, so a token contact that lifts disappears from the
        // text at the next invalidate.
        for (Map.Entry<Integer,ToolID> entry:inFlightTokenToolContact.entrySet()) {
            ToolID toolID = entry.getValue();
            mTokenToolDebugStr += String.format("Extended Tool type: %s (%d)\n", toolID.getToolType().toString(), toolID.getToolType().getValue());
            mTokenToolDebugStr += String.format("Preferred Color index: %s (%d)\n", toolID.getPreferredToolColorIndex().toString(), toolID.getPreferredToolColorIndex().getValue());
            mTokenToolDebugStr += String.format("Contact Id: %d\n", entry.getKey());
            mTokenToolDebugStr += "\n";
        }

        // Fill the backdrop
        canvas.drawColor(mBackgroundColor);

        // Contact states
        renderDrawableObject(canvas);

        // In case we want to draw more debug data on canvas.
        renderDebugString(canvas);
    }

    /**
     * A down event creates a new object, replacing any with the same id. An up event removes the
     * object, after first copying it to the landed list in inking mode. A move updates only an
     * existing object, so moves for an id with no prior down are ignored. Any other action, such
     * as a cancel, changes nothing.
     */
    void updateDrawableObjectMap(int action, int pointerId, int toolType, float x, float y, float touchMajor, float touchMinor, float orientation, PointerProperties pointerProperties)
    {
        DrawableObject contactObj = null;

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                contactObj = new DrawableObject();
                contactObj.pointerId = pointerId;
                contactObj.toolType = toolType;
                contactObj.posArray.set(0,x);
                contactObj.posArray.set(1, y);
                contactObj.touchMajor = touchMajor;
                contactObj.touchMinor = touchMinor;
                contactObj.orientation = orientation;

                // In onTouchEvent, the current pointer's properties are copied into the object
                // behind this wrapper just before each call.
                contactObj.preferredToolColorIndex = pointerProperties.getPreferredToolColorIndex().getValue();
                contactObj.extendedToolType = pointerProperties.getExtendedToolType().getValue();
                inFlightDrawableObjectMap.put(pointerId, contactObj);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The up position itself is not appended, so a stroke ends at its last move point.
                if (enableInkingMode) {
                    contactObj = inFlightDrawableObjectMap.get(pointerId);
                    if (contactObj != null) {
                        landedDrawingObject.add(contactObj);
                    }
                }

                inFlightDrawableObjectMap.remove(pointerId);
                break;


            case MotionEvent.ACTION_MOVE:
                contactObj = inFlightDrawableObjectMap.get(pointerId);
                if (contactObj != null) {
                    contactObj.toolType = toolType;
                    contactObj.touchMajor = touchMajor;
                    contactObj.touchMinor = touchMinor;
                    contactObj.orientation = orientation;

                    if (enableInkingMode) {
                        contactObj.posArray.add(x);
                        contactObj.posArray.add(y);
                    } else {
                        contactObj.posArray.set(0,x);
                        contactObj.posArray.set(1, y);
                    }

                    // Clearing the cache forces getPosArrayPath to rebuild the path from the
                    // updated positions at the next draw.
                    contactObj.clearPosArrayPath();
                }
                break;
        }
    }


    // The touch system enter this function when it detects any surface contact with the display.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Only the pointer at the action index receives the masked action; every other pointer is
        // fed as a move. For example, on ACTION_POINTER_DOWN with two pointers and action index 1,
        // pointer 0 gets a position update and pointer 1 gets a new object. Returning true
        // consumes the gesture so later events keep arriving.
        int pointerCount = motionEvent.getPointerCount();
        int pointerActionIndex = motionEvent.getActionIndex();
        int actionMasked = motionEvent.getActionMasked();
        mStrDebug = "";

        // The wrapper is built once around intPointerProps, and each pointer's properties are
        // copied into that same object before the wrapper is read.
        android.view.MotionEvent.PointerProperties pointerpropsAndroid = new android.view.MotionEvent.PointerProperties();
        android.view.MotionEvent.PointerProperties intPointerProps = new android.view.MotionEvent.PointerProperties();
        PointerProperties pointerpropsUtil = new PointerProperties(intPointerProps);


        for (int pointerIdx=0; pointerIdx<pointerCount; pointerIdx++) {

            int pointerId = motionEvent.getPointerId(pointerIdx);
            int toolType = motionEvent.getToolType(pointerIdx);
            motionEvent.getPointerProperties(pointerIdx, pointerpropsAndroid);
            intPointerProps.copyFrom(pointerpropsAndroid);

            // Up events skip the debug text for all of their pointers, so the readout goes blank
            // when a contact lifts.
            boolean endOfContact = (actionMasked == MotionEvent.ACTION_UP) || (actionMasked == MotionEvent.ACTION_POINTER_UP);
            if (!endOfContact) {
                mStrDebug += "Tool type: " + getToolTypeString(motionEvent, pointerIdx) + "\n";
                if (ENABLE_KANSAS_TOOL_ID_PROCESSING) {
                    mStrDebug += String.format("Extended Tool type: %s (%d)\n", pointerpropsUtil.getExtendedToolType().toString(), pointerpropsUtil.getExtendedToolType().getValue());
                    mStrDebug += String.format("Preferred Color index: %s (%d)\n", pointerpropsUtil.getPreferredToolColorIndex().toString(), pointerpropsUtil.getPreferredToolColorIndex().getValue());
                    mStrDebug += String.format("Serial Number: %s\n", printByteArrayAsString(pointerpropsUtil.getSerialNumber()) );
                } else {
                    mStrDebug += String.format("Pointer ID: %d\n", motionEvent.getPointerId(pointerIdx));
                }

                mStrDebug += "X: " + motionEvent.getX(pointerIdx) + " Y: " + motionEvent.getY(pointerIdx) + "\n";

                mStrDebug += "Touch major,minor axis: " + motionEvent.getTouchMajor(pointerIdx) + "," + motionEvent.getTouchMinor(pointerIdx) + "\n";
                mStrDebug += "Tool Major,minor axis: " + motionEvent.getToolMajor(pointerIdx) + "," + motionEvent.getToolMinor(pointerIdx) + "\n";
                mStrDebug += "Azimuth: " + motionEvent.getOrientation(pointerIdx) + "\n";
                mStrDebug += "Pressure: " + motionEvent.getPressure(pointerIdx) + "\n";

                mStrDebug += "\n";
            }

            if (pointerIdx == pointerActionIndex) {
                updateDrawableObjectMap(actionMasked, pointerId, toolType,
                        motionEvent.getX(pointerIdx), motionEvent.getY(pointerIdx),
                        motionEvent.getTouchMajor(pointerIdx),
                        motionEvent.getTouchMinor(pointerIdx), motionEvent.getOrientation(pointerIdx), pointerpropsUtil);
            } else {
                updateDrawableObjectMap(MotionEvent.ACTION_MOVE, pointerId, toolType,
                        motionEvent.getX(pointerIdx), motionEvent.getY(pointerIdx),
                        motionEvent.getTouchMajor(pointerIdx),
                        motionEvent.getTouchMinor(pointerIdx), motionEvent.getOrientation(pointerIdx), pointerpropsUtil);
            }
        }

        // A redraw is requested once per event, after all pointers are processed.
        invalidate();

        return true;
    }
}
