/*
 * Maps integer tool type codes 0 to 9 to named constants; getValue returns a constant's code and
 * parseInt reverses that mapping.
 */
package com.norletor.boardtoolid;

/**
 * Tool Type enumeration.
 */
public enum ToolType
{
    Unknown(0),
    Finger(1),
    Palm(2),
    Pen(3),
    EraserPuck(4),
    EraserPen(5),
    PenMagic(6),
    Highlighter(7),
    Block(8),
    Coin(9);

    private int _value = 0;
    ToolType(int value) { _value = value; }
    public int getValue() { return _value; }

    public static ToolType parseInt(int value)
    {
        switch (value)
        {
            case 1:     return ToolType.Finger;
            case 2:     return ToolType.Palm;
            case 3:     return ToolType.Pen;
            case 4:     return ToolType.EraserPuck;
            case 5:     return ToolType.EraserPen;
            case 6:     return ToolType.PenMagic;
            case 7:     return ToolType.Highlighter;
            case 8:     return ToolType.Block;
            case 9:     return ToolType.Coin;
            // Code 0 has no case of its own, so it reaches Unknown through this default, as do
            // out-of-range values such as 10 or -1.
            default:    return ToolType.Unknown;
        }
    }
}
