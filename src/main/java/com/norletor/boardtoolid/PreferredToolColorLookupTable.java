/*
 * Turns a raw preferred tool colour index into a colour the app can draw in two steps.
 * isColorIndexValid decides whether the index names a colour, and lookup maps it to an
 * android.graphics.Color int. Both go through PreferredToolColorIndex.parseInt the same way, so a
 * caller that checks first never gets the grey fallback.
 */
package com.norletor.boardtoolid;

import android.graphics.Color;

/**
 * Maps a raw preferred tool color index to the color to draw with.
 */
public class PreferredToolColorLookupTable
{
    /**
     * True for the index of each named color; None, Unknown and unlisted values have no color.
     */
    public static boolean isColorIndexValid(int colorIndex)
    {
        // parseInt turns any value it does not list into Unknown, so -1 and 0x10 are rejected just
        // as None (0xff) is, as BoardToolIdTest checks.
        PreferredToolColorIndex index = PreferredToolColorIndex.parseInt(colorIndex);
        return index != PreferredToolColorIndex.Unknown && index != PreferredToolColorIndex.None;
    }

    /**
     * The android.graphics.Color value of a valid index; callers check isColorIndexValid first.
     */
    public static int lookup(int colorIndex)
    {
        switch (PreferredToolColorIndex.parseInt(colorIndex))
        {
            case Black:     return Color.BLACK;
            case Blue:      return Color.BLUE;
            case Green:     return Color.GREEN;
            case Magenta:   return Color.MAGENTA;
            // Orange and Purple have no named Color constant, so they are built from RGB parts;
            // the test expects index 0x63 to give exactly this orange.
            case Orange:    return Color.rgb(255, 165, 0);
            case Purple:    return Color.rgb(128, 0, 128);
            case Red:       return Color.RED;
            case White:     return Color.WHITE;
            case Yellow:    return Color.YELLOW;
            // None, Unknown and every unlisted value land here, so lookup never throws but returns
            // light grey for any index isColorIndexValid rejects.
            default:        return Color.LTGRAY;
        }
    }
}
