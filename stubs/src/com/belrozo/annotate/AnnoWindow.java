// Stand-in for the meeting engine (native, not available): AnnoWindow, with only the members the meeting UI calls.
package com.belrozo.annotate;

import com.belrozo.annotate.render.AnnotateTextData;

public class AnnoWindow {
    public void updateNoteAndText(AnnotateTextData a0) { }
    public Object cancelSelect() { return null; }
}
