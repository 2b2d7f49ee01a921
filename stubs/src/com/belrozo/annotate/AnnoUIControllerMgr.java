// Stand-in for the meeting engine (native, not available): AnnoUIControllerMgr, with only the members the meeting UI calls.
package com.belrozo.annotate;

import android.util.Pair;
import com.belrozo.annotate.protos.AnnotationProtos;
import java.util.List;

public class AnnoUIControllerMgr {
    public void setShapeOutlineColor(int a0) { }
    public void setTextBold(boolean a0) { }
    public void setTextBulledList(Integer a0) { }
    public void setTextAlignmentHorizontal(int a0) { }
    public void setTextItalic(boolean a0) { }
    public void setTextStrikeout(boolean a0) { }
    public void setTextUnderline(boolean a0) { }
    public void setTextAlignmentVertical(int a0) { }
    public AnnotationProtos.CDCTextSelStyles getObjectAttributeForMenu(int a0) { return null; }
    public void setTextColor(int a0) { }
    public void setTextEraser() { }
    public Object setTextFontSize(int a0) { return null; }
    public Object setShapeColor(int a0, int a1) { return null; }
    public Pair<Integer,List<AnnotationProtos.AnnoUserInfo>> getAllDCSUsers(boolean a0) { return null; }
    public Object makePermanent() { return null; }
    public Object asyncRequestDASUserList() { return null; }
    public Object asyncRequestSharing(List<AnnotationProtos.CloudWBUser> a0) { return null; }
    public Object asyncRequestShareLink(int a0, int a1) { return null; }
    public AnnotationProtos.AnnoUserInfo getDCSUser(int a0) { return null; }
    public AnnotationProtos.UserInfoAndPrivilege getCDCUser() { return null; }
    public Object asyncRequestDeleteWhiteboard(String a0) { return null; }
    public Object export(int a0) { return null; }
    public Object setIndicatorVisibility(boolean a0) { return null; }
    public Object setAnnoTool(int a0) { return null; }
    public Object setTextBgColor(int a0) { return null; }
}
