// Stand-in for the meeting engine (native, not available): AnnoWindow, with only the members the meeting UI calls.
// The whiteboard's canvas: an edited note or text box is written to the selected object; a
// selection can be cancelled.
package com.belrozo.annotate;

import com.belrozo.annotate.render.AnnotateTextData;

public class AnnoWindow {
    private final AnnoUIControllerMgr controller;

    public AnnoWindow(AnnoUIControllerMgr controller) { this.controller = controller; }

    public void updateNoteAndText(AnnotateTextData data) { controller.setSelectedText(data); }

    public void cancelSelect() { controller.clearSelection(); }
}
