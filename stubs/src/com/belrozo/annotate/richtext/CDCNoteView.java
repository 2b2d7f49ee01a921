// Stand-in for the meeting engine (native, not available): CDCNoteView, with only the members the meeting UI calls.
package com.belrozo.annotate.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.belrozo.annotate.render.AnnotateTextData;

public class CDCNoteView extends FrameLayout {
    public CDCNoteView(Context a0) { super(a0); }
    public CDCNoteView(Context a0, AttributeSet a1) { super(a0, a1); }
    public boolean isNewCreate() { return false; }
    public void setOnEditOverListener(CDCNoteView.OnEditOverListener a0) { }
    public void notifyRichEditSelectChange() { }
    public static interface OnEditOverListener {
        void onEditOver(AnnotateTextData a0, boolean a1);
    }
}
