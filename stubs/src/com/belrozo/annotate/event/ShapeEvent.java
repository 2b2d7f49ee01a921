// Stand-in for the meeting engine's annotation events (native, not available): a shape was
// selected; its bounds, fill colour and alpha, outline colour and shape kind.
package com.belrozo.annotate.event;

import android.graphics.Rect;

import com.belrozo.annotate.AnnoUIControllerMgr;

public class ShapeEvent {
    public float left;
    public float top;
    public float right;
    public float bottom;
    public int drawId;
    public int color32;
    public int outlineColor;
    public int alpha;

    public ShapeEvent(Rect bounds, AnnoUIControllerMgr.AnnoObject shape) {
        left = bounds.left;
        top = bounds.top;
        right = bounds.right;
        bottom = bounds.bottom;
        drawId = shape.shapeType;
        color32 = shape.fillColor;
        outlineColor = shape.outlineColor;
        alpha = shape.fillAlpha;
    }
}
