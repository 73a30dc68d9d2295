/*
 * Maps integer codes to block kinds and back: each constant stores its code for getValue, and
 * parseInt gives Unknown for any code except 1 and 2.
 */
package com.norletor.boardtoolid;

/**
 * Block Type enumeration.
 */
public enum BlockType
{
    Unknown(0),
    Heart(1),
    Star(2);

    private int _value;

    BlockType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    public static BlockType parseInt(int value)
    {
        switch (value)
        {
            case 1:
                return Heart;

            case 2:
                return Star;

            default:
                return Unknown;
        }
    }
}
