// Stand-in for the meeting engine's annotation events (native, not available): a line was
// selected; its bounds, colour, thickness, line heads, dash style and kind.
package com.belrozo.annotate.event;

public class LineEvent {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public int lineColor;
    public int lineThickness;
    public int startLineHeadType;
    public int endLineHeadType;
    public int dashStyle;
    public int lineType;
}
