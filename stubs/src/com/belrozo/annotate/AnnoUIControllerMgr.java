// Stand-in for the meeting engine's annotation controller (native, not available): the whiteboard
// open in the meeting, held in memory. It keeps the tool in use, the object selected on the canvas
// with its shape and text style (which the menu bars read and set), the whiteboard's collaborators,
// and answers the UI's requests (collaborators, deleting a whiteboard, exporting pages) on the
// annotation view model, as the engine's callbacks would.
package com.belrozo.annotate;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Pair;

import com.belrozo.annotate.data.AnnoSnapDataInfo;
import com.belrozo.annotate.event.ShapeEvent;
import com.belrozo.annotate.event.TextEvent;
import com.belrozo.annotate.protos.AnnotationProtos;
import com.belrozo.annotate.render.AnnotateTextData;
import com.belrozo.annotate.viewmodel.ZmAnnoViewModel;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.CloudAnnoController;

public class AnnoUIControllerMgr {
    /** An object on the whiteboard: a shape with its fill and outline, and the style of its text. */
    public static class AnnoObject {
        public int shapeType = AnnoToolType.ANNO_TOOL_TYPE_RECTANGLE.ordinal();
        public int fillColor = 0xFF000000;
        public int fillAlpha;
        public int outlineColor = 0xFF252A30;
        public boolean bold;
        public boolean italic;
        public boolean strikeout;
        public boolean underline;
        public int textColor = 0xFF252A30;
        public int textBgColor;
        public int fontSize = 36;
        public int bulletedList;
        public int alignHorizontal;
        public int alignVertical = 1;
        public AnnotateTextData text;
    }

    public static final int ERROR_NO_SUCH_WHITEBOARD = 404;

    private final ZmAnnoViewModel module;
    private final ZmAnnoListener listener;
    private final String userId;
    private final AnnoSnapDataInfo snapshots;
    private final List<AnnotationProtos.AnnoUserInfo> collaborators = new ArrayList<>();
    private int tool = AnnoToolType.ANNO_TOOL_TYPE_PICKER.ordinal();
    private AnnoObject selected;
    private boolean permanent;
    private boolean indicatorVisible = true;

    AnnoUIControllerMgr(ZmAnnoViewModel module, ZmAnnoListener listener, String userId, AnnoSnapDataInfo snapshots) {
        this.module = module;
        this.listener = listener;
        this.userId = userId;
        this.snapshots = snapshots;
    }

    void release() { if (module != null) module.release(); }

    public synchronized int getAnnoTool() { return tool; }

    /** Picks the drawing tool (an AnnoToolType ordinal); the view model hears of it. */
    public void setAnnoTool(int toolType) {
        synchronized (this) { tool = toolType; }
        if (module != null) module.getAnnoNewUpdateCurrentTool().setValue(AnnoToolType.values()[toolType]);
    }

    /** The user tapped a shape on the canvas: it is selected and its menu bar asked for over bounds. */
    public void selectShape(AnnoObject shape, Rect bounds) {
        synchronized (this) { selected = shape; }
        if (module != null) module.getAnnoNewShowMenuShape().setValue(new ShapeEvent(bounds, shape));
    }

    /** The user tapped a text box on the canvas: it is selected and the text menu bar asked for. */
    public void selectText(AnnoObject textBox, Rect bounds) {
        synchronized (this) { selected = textBox; }
        if (module != null) module.getAnnoNewShowMenuText().setValue(new TextEvent(bounds));
    }

    public synchronized AnnoObject getSelected() { return selected; }
    synchronized void clearSelection() { selected = null; }
    synchronized void setSelectedText(AnnotateTextData text) { if (selected != null) selected.text = text; }

    public synchronized void setShapeColor(int color, int alpha) {
        if (selected == null) return;
        selected.fillColor = color;
        selected.fillAlpha = alpha;
    }

    public synchronized void setShapeOutlineColor(int color) { if (selected != null) selected.outlineColor = color; }
    public synchronized void setTextBold(boolean bold) { if (selected != null) selected.bold = bold; }
    public synchronized void setTextItalic(boolean italic) { if (selected != null) selected.italic = italic; }
    public synchronized void setTextStrikeout(boolean strikeout) { if (selected != null) selected.strikeout = strikeout; }
    public synchronized void setTextUnderline(boolean underline) { if (selected != null) selected.underline = underline; }
    public synchronized void setTextBulledList(Integer type) { if (selected != null && type != null) selected.bulletedList = type; }
    public synchronized void setTextAlignmentHorizontal(int align) { if (selected != null) selected.alignHorizontal = align; }
    public synchronized void setTextAlignmentVertical(int align) { if (selected != null) selected.alignVertical = align; }
    public synchronized void setTextColor(int color) { if (selected != null) selected.textColor = color; }
    public synchronized void setTextBgColor(int color) { if (selected != null) selected.textBgColor = color; }
    public synchronized void setTextFontSize(int size) { if (selected != null) selected.fontSize = size; }

    /** Clears the selected text's style back to plain. */
    public synchronized void setTextEraser() {
        if (selected == null) return;
        AnnoObject plain = new AnnoObject();
        selected.bold = plain.bold;
        selected.italic = plain.italic;
        selected.strikeout = plain.strikeout;
        selected.underline = plain.underline;
        selected.textColor = plain.textColor;
        selected.textBgColor = plain.textBgColor;
        selected.bulletedList = plain.bulletedList;
        selected.alignHorizontal = plain.alignHorizontal;
        selected.alignVertical = plain.alignVertical;
    }

    /** The selected object's text style; null when nothing is selected. */
    public synchronized AnnotationProtos.CDCTextSelStyles getObjectAttributeForMenu(int objectType) {
        if (selected == null) return null;
        return new AnnotationProtos.CDCTextSelStyles(selected.bold, selected.italic, selected.strikeout, selected.underline,
                selected.textColor, selected.textBgColor, selected.fontSize, selected.bulletedList, selected.alignHorizontal,
                selected.alignVertical);
    }

    /** A collaborator opened the whiteboard; the view model hears of it with the new roster count. */
    public void addCollaborator(AnnotationProtos.AnnoUserInfo user) {
        int count;
        synchronized (this) {
            collaborators.add(user);
            count = collaborators.size();
        }
        if (module != null) module.onUserJoined(user.getIndex(), count);
    }

    /** The collaborator at index left; the view model hears of it with the new roster count. */
    public void removeCollaborator(int index) {
        int count;
        synchronized (this) {
            collaborators.removeIf(u -> u.getIndex() == index);
            count = collaborators.size();
        }
        if (module != null) module.onUserLeft(index, count);
    }

    /** The owner gave the collaborator at index another role; the view model hears of it. */
    public void changeCollaboratorRole(int index, int role) {
        synchronized (this) {
            collaborators.replaceAll(u -> u.getIndex() == index ? new AnnotationProtos.AnnoUserInfo(u.getId(), index, role) : u);
        }
        if (module != null) module.onUserRoleChanged(index);
    }

    public synchronized Pair<Integer, List<AnnotationProtos.AnnoUserInfo>> getAllDCSUsers(boolean requestAvatarPath) {
        return new Pair<>(collaborators.size(), new ArrayList<>(collaborators));
    }

    public synchronized AnnotationProtos.AnnoUserInfo getDCSUser(int index) {
        for (AnnotationProtos.AnnoUserInfo user : collaborators) {
            if (user.getIndex() == index) return user;
        }
        return null;
    }

    public AnnotationProtos.UserInfoAndPrivilege getCDCUser() { return new AnnotationProtos.UserInfoAndPrivilege(userId); }

    public void asyncRequestDASUserList() {
        List<AnnotationProtos.AnnoUserInfo> users;
        synchronized (this) { users = new ArrayList<>(collaborators); }
        if (module != null) module.onAsyncRespondDASUserList(0, users, "das-" + users.size());
    }

    /** Keeps the whiteboard after the meeting (saves it to the user's cloud whiteboards). */
    public synchronized void makePermanent() { permanent = true; }
    public synchronized boolean isPermanent() { return permanent; }

    public synchronized void setIndicatorVisibility(boolean visible) { indicatorVisible = visible; }
    public synchronized boolean isIndicatorVisible() { return indicatorVisible; }

    /** Sharing the whiteboard goes to the cloud whiteboard service, which is not available: nobody is added. */
    public void asyncRequestSharing(List<AnnotationProtos.CloudWBUser> users) {
        if (module != null) module.getAnnoNewOnResponseSharing().setValue(ERROR_NO_SUCH_WHITEBOARD);
    }

    public void asyncRequestShareLink(int viewOption, int shareOption) { }

    /** Moves the whiteboard to the trash; the view model hears 0, or an error for one the user does not have. */
    public void asyncRequestDeleteWhiteboard(String whiteboardId) {
        int result = CloudAnnoController.deleteWhiteboard(whiteboardId) ? 0 : ERROR_NO_SUCH_WHITEBOARD;
        if (module != null) module.getAnnoNewOnRespondDeleteWhiteboard().setValue(result);
    }

    /** Exports the whiteboard's page as a picture into the snapshots, then tells the listener it is done. */
    public void export(int pages) {
        Rect area = ZmAnnotationMgr.getInstance() == null ? new Rect() : ZmAnnotationMgr.getInstance().getAnnoDataMgr().getScreenRect();
        Bitmap page = Bitmap.createBitmap(Math.max(1, area.width()), Math.max(1, area.height()), Bitmap.Config.ARGB_8888);
        page.eraseColor(0xFFFFFFFF);
        snapshots.putSnapShot(1, page);
        if (listener != null) listener.onExportSingleDone(true);
    }
}
