// Stand-in for the meeting engine's controller (native, not available): the entry point the meeting
// UI asks for the conference instance the user is in, its context, status, users and managers.
// (m, i, d and l are the names some callers use for getInstance, getConfInst, the audio session
// and getConfContext.)
package us.zoom.proguard;

import com.belrozo.videobox.confapp.AudioSessionMgr;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.gr.CmmGREventSink;
import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.conference.jni.confinst.IConfInst;
import com.belrozo.videobox.conference.jni.confinst.IConfStatus;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;

import java.util.ArrayList;
import java.util.List;

import us.zoom.module.api.chat.IChatService;

public class ConfController {
    /** The render handle of the shared cloud document's view. */
    public static class DocumentMgr {
        private long renderHandle;

        public long getRenderHandle() { return renderHandle; }
        public void setRenderHandle(long handle) { renderHandle = handle; }
    }

    private static final ConfController INSTANCE = new ConfController();

    private IConfInst confInst = new IConfInst();
    private final DocumentMgr documentMgr = new DocumentMgr();
    private final AudioSessionMgr audioSessionMgr = new AudioSessionMgr();
    private final List<ConfResourceReleasable> resourceListeners = new ArrayList<>();

    public static ConfController getInstance() { return INSTANCE; }
    public static ConfController m() { return INSTANCE; }

    /** Starts over with a new, empty conference instance (out of any breakout room or immersive scene). */
    public synchronized void reset() {
        confInst = new IConfInst();
        documentMgr.setRenderHandle(0);
        GRMgr.getInstance().reset();
        CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo().reset();
        ZmStatusMgr.getInstance().setImmersiveAllowed(false);
        for (ConfResourceReleasable listener : new ArrayList<>(resourceListeners)) listener.releaseConfResource();
        resourceListeners.clear();
    }

    /** Joins the meeting meetingNo, and its group chat (the chat service set up with it), as screenName (the password is not checked); false without a number. */
    public synchronized boolean joinMeeting(String meetingNo, String password, String screenName) {
        String digits = meetingNo == null ? "" : meetingNo.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return false;
        reset();
        confInst.getConfContext().setMeetingId(Long.parseLong(digits));
        confInst.getConfContext().setPassword(password);
        String name = screenName == null ? "" : screenName;
        MessengerHelper.getMessenger().startMeetingChat(confInst.getConfContext().getMeetingChatSessionId(), name);
        IChatService chat = ZmServiceLocator.getInstance().getService(IChatService.class);
        chat.initChatMsg();
        chat.setInited(true);
        confInst.setMyself(new CmmUser(1, "self", name));
        confInst.getConfStatusObj().setConfConnected(true);
        return true;
    }

    public synchronized IConfInst getConfInst() { return confInst; }
    public IConfInst getCurrentConfInst() { return getConfInst(); }
    public IConfInst getConfMgr() { return getConfInst(); }
    public IConfInst i() { return getConfInst(); }

    public CmmConfContext getConfContext() { return getConfInst().getConfContext(); }
    public IDefaultConfContext getDefaultConfContext() { return getConfContext(); }
    public CmmConfContext getCurrentConfContext() { return getConfContext(); }
    public CmmConfContext getConfContextManager() { return getConfContext(); }
    public IDefaultConfContext l() { return getConfContext(); }

    public CmmConfStatus getConfStatusObj() { return getConfInst().getConfStatusObj(); }
    public IConfStatus getConfStatus() { return getConfStatusObj(); }
    public IDefaultConfStatus getDefaultConfStatus() { return getConfStatusObj(); }

    /** The users of the conference instance of the given type (there is one instance). */
    public CmmUserList getUserList(int confInstType) { return getConfInst().getUserList(); }

    public DocumentMgr getDocumentMgr() { return documentMgr; }
    public AudioSessionMgr d() { return audioSessionMgr; }
    public boolean isThumbnailClickDisabled() { return false; }

    public synchronized void addConfResourceListener(ConfResourceReleasable listener) {
        if (!resourceListeners.contains(listener)) resourceListeners.add(listener);
    }
}
