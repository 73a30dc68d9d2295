/*
 * Maps integer color index codes to named constants and back. getValue returns a constant's code,
 * and parseInt turns a code back into its constant by matching it against the listed values.
 */
package com.norletor.boardtoolid;

/**
 * Preferred Tool Color enumeration.
 */
public enum PreferredToolColorIndex
{
    Unknown(-1),
    Black(0x07),
    Blue(0x09),
    Green(0x33),
    Magenta(0x4f),
    Orange(0x63),
    Purple(0x70),
    Red(0x72),
    White(0x89),
    Yellow(0x8b),
    None(0xff);

    /**
     * The initial 0 never survives, because the constructor overwrites it for every constant.
     */
    private int _value = 0;
    PreferredToolColorIndex(int value) { _value = value; }
    public int getValue() { return _value; }

    public static PreferredToolColorIndex parseInt(int value)
    {
        switch (value)
        {
            case 0x07: return PreferredToolColorIndex.Black;
            case 0x09: return PreferredToolColorIndex.Blue;
            case 0x33: return PreferredToolColorIndex.Green;
            case 0x4f: return PreferredToolColorIndex.Magenta;
            case 0x63: return PreferredToolColorIndex.Orange;
            case 0x70: return PreferredToolColorIndex.Purple;
            case 0x72: return PreferredToolColorIndex.Red;
            case 0x89: return PreferredToolColorIndex.White;
            case 0x8b: return PreferredToolColorIndex.Yellow;
            case 0xff: return PreferredToolColorIndex.None;
            // Any unlisted code, such as 0x08 or -1, lands here, so parseInt(Unknown.getValue())
            // still gives Unknown.
            default:   return PreferredToolColorIndex.Unknown;
        }
    }
}
