/*
 * Holds the two parsed enums that getToolID builds from a contact broadcast. Both are set once in
 * the constructor and only read afterwards, because there are no setters.
 */
package com.norletor.boardtoolid;

/**
 * Identity of a token tool: its tool type and preferred colour, as the tool ID service reports it.
 */
public class ToolID
{
    private ToolType _toolType;
    private PreferredToolColorIndex _preferredToolColorIndex;

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex)
    {
        _toolType = toolType;
        _preferredToolColorIndex = preferredToolColorIndex;
    }

    public ToolType getToolType() { return _toolType; }
    public PreferredToolColorIndex getPreferredToolColorIndex() { return _preferredToolColorIndex; }
}
