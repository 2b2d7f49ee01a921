// Stand-in for the meeting engine (native, not available): AnnoNoteView, with only the members the meeting UI calls.
package com.belrozo.annotate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.belrozo.annotate.render.AnnotateTextData;

public class AnnoNoteView extends FrameLayout {
    public AnnoNoteView(Context a0) { super(a0); }
    public AnnoNoteView(Context a0, AttributeSet a1) { super(a0, a1); }
    public Object setOnEditOverListener(AnnoNoteView.OnEditOverListener a0) { return null; }
    public boolean isNewCreate() { return false; }
    public static interface OnEditOverListener {
        void onEditOver(AnnotateTextData a0, boolean a1);
    }
}
