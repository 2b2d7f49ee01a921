// Stand-in for the meeting engine (native, not available): ZmGestureDetector, with only the members the meeting UI calls.
package us.zoom.libtools.helper;

import android.content.Context;
import android.view.MotionEvent;

public class ZmGestureDetector {
    public ZmGestureDetector(Context a0) {}
    public void setOnGestureListener(SimpleOnGestureListener a0) { }
    public void onTouchEvent(MotionEvent a0) { }
    public static class SimpleOnGestureListener {
        public void onDragBegan(float a0, float a1) { }
        public void onDragging(float a0, float a1, float a2, float a3) { }
        public void onDragFinished(float a0, float a1) { }
    }
}
