package com.norletor.boardtoolid;

import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Class representing MotionEvent.PointerProperties
 */

@SuppressWarnings({"JavadocReference", "JavadocMissingParam"})
public class PointerProperties
{
    /**
     * Constructor. Accepts an instace of MotionEvent.PointerProperties for subsequent use
     * in the various property accessors.
     *
     * @param motionEventPointerProperties MotionEvent.PointerProperties instance.
     */
    public PointerProperties(MotionEvent.PointerProperties motionEventPointerProperties)
    {
        // The wrapped instance is read again on every accessor call, so results reflect its state
        // at call time rather than at construction.
        this.motionEventPointerProperties = motionEventPointerProperties;
    }

    /**
     * Provides access to the tool type of the pointer with some additional info
     *
     * @return Extended tool type of the pointer
     */
    public ToolType getExtendedToolType()
    {
        // A null Field means the running platform does not declare this field, so Unknown is
        // returned instead of failing.
        if (extendedToolTypeField == null) { return ToolType.Unknown; }
        // Reflection failures are swallowed and reported as Unknown; integers that parseInt does
        // not recognise also become Unknown.
        try { return ToolType.parseInt(extendedToolTypeField.getInt(motionEventPointerProperties)); }
        catch (Exception e) { return ToolType.Unknown; }
    }

    /**
     * Exposes the preferredToolColorIndex field. If the
     * field does not exist on the current Android version, then it return
     * PreferredToolColorIndex.Unknown
     *
     * @return The preferred index of the pointer's color
     */
    public PreferredToolColorIndex getPreferredToolColorIndex()
    {
        if (preferredToolColorIndexField == null) { return PreferredToolColorIndex.Unknown; }
        // The same fallback rules as getExtendedToolType apply: a missing field, a read failure or
        // an unmapped integer all give Unknown.
        try { return PreferredToolColorIndex.parseInt(preferredToolColorIndexField.getInt(motionEventPointerProperties)); }
        catch (Exception e) { return PreferredToolColorIndex.Unknown; }
    }

    /**
     * Returns the length of the tool's serial number.
     *
     * @see #getSerialNumber()
     * @see #copySerialNumber(byte[])
     *
     * @return Length of tool's serial number, 0 denotes the lack thereof.
     */
    public int getSerialNumberLength()
    {
        if (toolSerialNumberField == null) { return 0; }
        try
        {
            Object serialNumberReference = toolSerialNumberField.get(motionEventPointerProperties);
            // The field exists but holds null for this pointer, so the tool has no serial number
            // and the length is reported as 0.
            if (serialNumberReference == null) { return 0; }
            return Array.getLength(serialNumberReference);
        }
        catch (Exception e) { return 0; }
    }

    /**
     * Allocates and returns the tool's serial number. The length of the newly-allocated
     * serial number is equal to the result of getSerialNumberLength(). If the tool does not
     * have a serial number or if this functionality is not supported on the current Android
     * build then the function returns null.
     *
     * @see #getSerialNumberLength()
     * @see #copySerialNumber(byte[])
     *
     * @return See function description.
     */
    public byte[] getSerialNumber()
    {
        int serialNumberLength = getSerialNumberLength();
        // A missing field, a null array and a read failure all give length 0, so each case returns
        // null and never an empty array.
        if (serialNumberLength <= 0) { return null; }
        byte[] tempArray = new byte[serialNumberLength];
        // The buffer is sized exactly to the reported length so that the equality check in
        // copySerialNumber passes.
        copySerialNumber(tempArray);
        return tempArray;
    }

    /**
     * Copies the tool's serial number into the given byte array. The allocated size of the
     * byte array must be exactly of the size returned by function getSerialNumberLength(), i.e
     * calling getSerialNumberLength() specifies the size of the byte array that needs to be allocated.
     *
     * If the tool does not have a serial number or if this functionality is not supported on the current
     * Android build then the function returns 0.
     *
     * @see #getSerialNumberLength()
     * @see #getSerialNumber()
     * @param toolSerialNumber Target byte array where serial number is to be copied.
     * @return The length of copied serial number, 0 denoting that nothing has been copied.
     */
    public int copySerialNumber(byte[] toolSerialNumber)
    {
        if (toolSerialNumberField == null) { return 0; }
        try
        {
            Object serialNumberReference = toolSerialNumberField.get(motionEventPointerProperties);
            if (serialNumberReference == null) { return 0; }
            int serialNumberLength = Array.getLength(serialNumberReference);
            // The size must match exactly, and a larger buffer is rejected too, returning 0 with
            // the target untouched. A null target throws here and is caught, also returning 0.
            if (serialNumberLength != toolSerialNumber.length) { return 0; }

            for (int i = 0; i < serialNumberLength; ++i)
            {
                // Array.getByte reads each element from the reflected array without casting it to
                // byte[].
                toolSerialNumber[i] = Array.getByte(serialNumberReference, i);
            }

            return serialNumberLength;
        }
        catch (Exception e) { return 0; }
    }

    //-----------------------------------------------------------------
    // Static Members
    //-----------------------------------------------------------------

    static Field extendedToolTypeField;
    static Field preferredToolColorIndexField;
    static Field toolSerialNumberField;

    // Runs once when the class loads. Each lookup is independent, so a missing field disables only
    // its own accessor.
    static
    {
        try
        {
            extendedToolTypeField = MotionEvent.PointerProperties.class.getDeclaredField("extendedToolType");
            // This lets getInt read the field regardless of its declared access.
            extendedToolTypeField.setAccessible(true);
        }
        catch (NoSuchFieldException ignore) {}

        try
        {
            preferredToolColorIndexField = MotionEvent.PointerProperties.class.getDeclaredField("preferredToolColorIndex");
            preferredToolColorIndexField.setAccessible(true);
        }
        catch (NoSuchFieldException ignore) {}

        try
        {
            toolSerialNumberField = MotionEvent.PointerProperties.class.getDeclaredField("toolSerialNumber");
            // Only a byte[] field is accepted. A field of any other type is treated as absent, so
            // the serial number accessors return 0 or null.
            if (toolSerialNumberField.getType() == byte[].class)
            {
                toolSerialNumberField.setAccessible(true);
            }
            else
            {
                toolSerialNumberField = null;
            }
        }
        catch (NoSuchFieldException ignore) {}
    }

    //-----------------------------------------------------------------
    // Our Implementation
    //-----------------------------------------------------------------

    MotionEvent.PointerProperties motionEventPointerProperties;
}
