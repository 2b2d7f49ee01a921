// Stand-in for the meeting engine's annotation events (native, not available): several objects
// were selected; their bounds, colour and grouping.
package com.belrozo.annotate.event;

public class MultiEvent {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public int color32;
    public boolean isGroup;
    public boolean isMultiColor;
    public int multiAlignment;
    public int multiDistribute;
    public boolean isGroupEnable;
}
