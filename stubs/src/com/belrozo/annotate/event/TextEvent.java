// Stand-in for the meeting engine's annotation events (native, not available): a text box was
// selected; its bounds.
package com.belrozo.annotate.event;

import android.graphics.Rect;

public class TextEvent {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public TextEvent(Rect bounds) {
        left = bounds.left;
        top = bounds.top;
        right = bounds.right;
        bottom = bounds.bottom;
    }
}
