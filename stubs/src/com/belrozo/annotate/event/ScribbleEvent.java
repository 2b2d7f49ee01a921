// Stand-in for the meeting engine's annotation events (native, not available): a scribble was
// selected; its bounds, colour and pen thickness.
package com.belrozo.annotate.event;

public class ScribbleEvent {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public int color32;
    public int thickness;
}
