/*
 * Wraps a native messaging core behind Java methods. Most public methods first check
 * isInitialized() and, when it reports false, return a fixed fallback instead of calling native
 * code: null, false, 0, an empty string, or 9 in one case. Manager getters take a long handle from
 * a native method and wrap it in a Java object only when the handle is nonzero, so every manager
 * result must be null-checked. The download-permission checks combine these getters: they find a
 * file through the content manager or messenger, compare its owner with the current user, and free
 * the file object before returning. Two atomic flags record sign-on and init state, and they are
 * set and read separately from the native guard.
 */
package com.belrozo.msgapp.jni;

import android.text.TextUtils;

import com.belrozo.videobox.ptapp.mm.CrawlerLinkPreview;
import com.belrozo.videobox.ptapp.mm.EmbeddedFileIntegrationMgr;
import com.belrozo.videobox.ptapp.mm.FileInfoChecker;
import com.belrozo.videobox.ptapp.mm.GroupMemberSynchronizer;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.MMPrivateStickerMgr;
import com.belrozo.videobox.ptapp.mm.ScheduleChannelMeetingMgr;
import com.belrozo.videobox.ptapp.mm.SearchMgr;
import com.belrozo.videobox.ptapp.mm.UnSupportMessageMgr;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomFile;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.concurrent.atomic.AtomicBoolean;

import us.zoom.core.helper.ZMLog;
import us.zoom.module.api.IMainService;
import us.zoom.module.api.chat.IChatService;
import us.zoom.proguard.ZmAppContextHolder;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.LogMessageBuilder;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.BaseNativeApp;
import us.zoom.proguard.ZmStringUtil;
import us.zoom.proguard.ZmServiceLocator;

public class ZMsgApp extends BaseNativeApp {

    private static final String TAG = "ZMsgApp";
    /**
     * Held in an AtomicBoolean so a write on one thread is visible to reads on another. In the
     * shown code only setWebSignedOn changes it, and no native call depends on it.
     */
    private AtomicBoolean mWebSignedOn = new AtomicBoolean(false);
    /**
     * Kept apart from the isInitialized() check that guards the native wrappers, so setting this
     * flag does not by itself allow or block any native call below.
     */
    private AtomicBoolean isInited = new AtomicBoolean(false);

    @Override
    protected String getTag() {
        // Returns the same text as TAG, so base-class logging and this class's own log lines use
        // one tag.
        return "ZMsgApp";
    }

    public boolean isWebSignedOn() {
        // The log line and the return value are two separate reads of the flag, so a concurrent
        // setWebSignedOn can make them differ.
        ZMLog.i(TAG, LogMessageBuilder.create("mWebSignedOn = ").append(mWebSignedOn).toString());
        return this.mWebSignedOn.get();
    }

    public void setWebSignedOn(boolean signedOn) {
        this.mWebSignedOn.set(signedOn);
    }

    public boolean isInited() {
        ZMLog.i(TAG, LogMessageBuilder.create("isInited = ").append(isInited).toString());
        return this.isInited.get();
    }

    public void setIsInited(boolean inited) {
        this.isInited.set(inited);
    }

    private native String getEmojiVersionImpl();

    public String getEmojiVersion() {
        String emojiVersion = "";
        // Before init this returns "" rather than null, unlike getAdvancedChatUrl, which returns
        // null in the same case.
        if (!isInitialized()) {
            return emojiVersion;
        }
        emojiVersion = getEmojiVersionImpl();
        ZMLog.d(TAG, ZmStringUtil.concat("getEmojiVersion: ", emojiVersion));
        return emojiVersion;
    }

    private native String getAdvancedChatUrlImpl();

    public String getAdvancedChatUrl() {
        if (!isInitialized()) {
            return null;
        }
        return getAdvancedChatUrlImpl();
    }

    private native long getGroupMemberSynchronizerHandle();

    public GroupMemberSynchronizer getGroupMemberSynchronizer() {
        if (!isInitialized()) {
            return null;
        }
        long groupMemberSynchronizerHandle = getGroupMemberSynchronizerHandle();
        // A zero handle means the native side has no object, so null is returned instead of a
        // wrapper around a dead handle; the other manager getters follow the same rule.
        return groupMemberSynchronizerHandle != 0 ? new GroupMemberSynchronizer(groupMemberSynchronizerHandle) : null;
    }

    private native long getZoomMessengerByTypeImpl(int messengerType);

    public ZoomMessenger getZoomMessenger(int messengerType) {
        if (!isInitialized()) {
            return null;
        }
        // messengerType is passed to native code unchanged; the same value selects the content
        // manager in getZoomFileContentMgr.
        long zoomMessengerByTypeImpl = getZoomMessengerByTypeImpl(messengerType);
        return zoomMessengerByTypeImpl != 0 ? new ZoomMessenger(zoomMessengerByTypeImpl) : null;
    }

    private native boolean hasBusinessMessengerImpl(int messengerType);

    public boolean hasZoomMessenger(int messengerType) {
        if (!isInitialized()) {
            return false;
        }
        return hasBusinessMessengerImpl(messengerType);
    }

    private native long getZoomFileContentMgrImpl(int messengerType);

    public MMFileContentMgr getZoomFileContentMgr(int messengerType) {
        if (!isInitialized()) {
            return null;
        }
        long zoomFileContentMgrImpl = getZoomFileContentMgrImpl(messengerType);
        if (zoomFileContentMgrImpl != 0) {
            return new MMFileContentMgr(zoomFileContentMgrImpl);
        }
        // Unlike most getters here, a zero handle is also logged as an error before returning
        // null.
        ZMLog.e(TAG, "getZoomFileContentMgr == null");
        return null;
    }

    private native long getZoomFileInfoCheckerImpl();

    public FileInfoChecker getZoomFileInfoChecker() {
        if (!isInitialized()) {
            return null;
        }
        long zoomFileInfoCheckerImpl = getZoomFileInfoCheckerImpl();
        return zoomFileInfoCheckerImpl == 0 ? null : new FileInfoChecker(zoomFileInfoCheckerImpl);
    }

    private native long getZoomMessageTemplateHandle();

    public ZoomMessageTemplate getZoomMessageTemplate() {
        if (!isInitialized()) {
            return null;
        }
        long zoomMessageTemplateHandle = getZoomMessageTemplateHandle();
        return zoomMessageTemplateHandle != 0 ? new ZoomMessageTemplate(zoomMessageTemplateHandle) : null;
    }

    private native long getLinkCrawlerImpl();

    public CrawlerLinkPreview getLinkCrawler() {
        if (!isInitialized()) {
            return null;
        }
        long linkCrawlerImpl = getLinkCrawlerImpl();
        return linkCrawlerImpl == 0 ? null : new CrawlerLinkPreview(linkCrawlerImpl);
    }

    private native long getZoomPrivateStickerMgrImpl();

    public MMPrivateStickerMgr getZoomPrivateStickerMgr() {
        if (!isInitialized()) {
            return null;
        }
        long zoomPrivateStickerMgrImpl = getZoomPrivateStickerMgrImpl();
        return zoomPrivateStickerMgrImpl != 0 ? new MMPrivateStickerMgr(zoomPrivateStickerMgrImpl) : null;
    }

    private native long getSearchMgrImpl();

    public SearchMgr getSearchMgr() {
        if (!isInitialized()) {
            return null;
        }
        long searchMgrImpl = getSearchMgrImpl();
        return searchMgrImpl != 0 ? new SearchMgr(searchMgrImpl) : null;
    }

    private native long getScheduleChannelMeetingMgrImpl();

    public ScheduleChannelMeetingMgr getScheduleChannelMeetingMgr() {
        if (!isInitialized()) {
            return null;
        }
        long scheduleChannelMeetingMgrImpl = getScheduleChannelMeetingMgrImpl();
        return scheduleChannelMeetingMgrImpl == 0 ? null : new ScheduleChannelMeetingMgr(scheduleChannelMeetingMgrImpl);
    }

    private native int getFileTransferRestrictionImpl();

    public int getFileTransferRestriction() {
        if (!isInitialized()) {
            // A native result of 0 cannot be told apart from this pre-init fallback.
            return 0;
        }
        return getFileTransferRestrictionImpl();
    }

    public int isFileAllowDownloadInChat(String webFileId, int messengerType) {
        // Passes null session and message IDs and index 0, so only the web file ID lookup can find
        // a file; both fallbacks end at once because sessionId is empty.
        return isFileAllowDownloadInChat(null, null, 0, webFileId, messengerType);
    }

    private native int isFileAllowDownloadInChatImpl(long fileHandle);

    /**
     * Returns 0 when a precondition fails or the file cannot be found. The lookup tries the web
     * file ID first. It then tries session and message ID plus index in the content manager, and
     * last in the messenger. Both fallbacks need sessionId and messageId to be non-empty.
     */
    public int isFileAllowDownloadInChat(String sessionId, String messageId, long fileIndex, String webFileId, int messengerType) {
        if (!isInitialized()) {
            return 0;
        }
        if (StringUtils.isEmpty(webFileId)) {
            return 0;
        }
        MMFileContentMgr zoomFileContentMgr = getZoomFileContentMgr(messengerType);
        if (zoomFileContentMgr == null) {
            return 0;
        }
        // The messenger comes from MessengerHelper, not from getZoomMessenger(messengerType), and
        // may be null; the later steps handle that case separately.
        ZoomMessenger messenger = MessengerHelper.getMessenger();
        ZoomFile fileWithWebFileID = zoomFileContentMgr.getFileWithWebFileID(webFileId);
        if (fileWithWebFileID == null) {
            // Both IDs are needed by the fallbacks, so an empty one yields 0 even when webFileId
            // was given.
            if (StringUtils.isEmpty(sessionId) || StringUtils.isEmpty(messageId)) {
                return 0;
            }
            fileWithWebFileID = zoomFileContentMgr.getFileWithMsgIDAndFileIndex(sessionId, messageId, fileIndex);
            if (fileWithWebFileID == null) {
                if (messenger != null) {
                    // When the messenger is null this last lookup is skipped and the method
                    // returns 0.
                    fileWithWebFileID = messenger.getFileWithMsgIDAndFileIndex(sessionId, messageId, fileIndex);
                }
                if (fileWithWebFileID == null) {
                    return 0;
                }
            }
        }
        // From here, whichever lookup found the file, every return path calls destroyFileObject on
        // it exactly once through the content manager.
        if (messenger != null) {
            ZoomBuddy myself = messenger.getMyself();
            if (myself == null) {
                zoomFileContentMgr.destroyFileObject(fileWithWebFileID);
                return 0;
            }
            // Files owned by the current user return 7 without asking native code.
            // TextUtils.equals counts two nulls as equal, so a null JID and a null owner also
            // match.
            if (TextUtils.equals(myself.getJid(), fileWithWebFileID.getOwner())) {
                zoomFileContentMgr.destroyFileObject(fileWithWebFileID);
                return 7;
            }
        }
        // Type 7 files are decided in Java: the result is 0 only when the receiver option is 2 and
        // isFileTransferDisabled() is true. Example: option 2 with transfer disabled gives 0,
        // option 2 with transfer enabled gives 7, option 1 gives 7. With a null messenger, type 7
        // files fall through to the native check.
        if (fileWithWebFileID.getFileType() == 7 && messenger != null) {
            zoomFileContentMgr.destroyFileObject(fileWithWebFileID);
            return (2 != messenger.getFileTransferInReceiverOption() || !isFileTransferDisabled()) ? 7 : 0;
        } else {
            // The native check reads the file through its handle, so the file object must be
            // destroyed after this call, not before.
            int isFileAllowDownloadInChatImpl = isFileAllowDownloadInChatImpl(fileWithWebFileID.getNativeHandle());
            zoomFileContentMgr.destroyFileObject(fileWithWebFileID);
            return isFileAllowDownloadInChatImpl;
        }
    }

    /**
     * Only the init check and an empty webFileId return 0 here; each missing manager, messenger,
     * session, message or service from the next check on returns 7, unlike the chat variant.
     */
    public int isFileAllowDownloadInMeetingChat(String sessionId, String messageId, long fileIndex, String webFileId, int messengerType) {
        if (!isInitialized()) {
            return 0;
        }
        if (StringUtils.isEmpty(webFileId)) {
            return 0;
        }
        if (getZoomFileContentMgr(messengerType) == null) {
            return 7;
        }
        ZoomMessenger messenger = MessengerHelper.getMessenger();
        if (messenger == null) {
            return 7;
        }
        ZoomChatSession sessionById = messenger.getSessionById(sessionId);
        if (sessionById == null) {
            return 7;
        }
        ZoomMessage messageById = sessionById.getMessageById(messageId);
        if (messageById == null) {
            return 7;
        }
        IChatService service = ZmServiceLocator.getInstance().getService(IChatService.class);
        if (service == null) {
            return 7;
        }
        // The final answer comes from the chat service, keyed by the message's meeting-chat
        // message ID rather than by the file.
        return service.isFileAllowDownloadInMeetingChat(messageById.getMeetChatMeetMsgId());
    }

    public boolean isDirectCallAvailable() {
        if (!isInitialized()) {
            return false;
        }
        // No native call is made; the answer comes from MessengerHelper once init has passed.
        return MessengerHelper.isDirectCallEnabled();
    }

    private native boolean isFileTransferDisabledImpl();

    public boolean isFileTransferDisabled() {
        if (!isInitialized()) {
            return false;
        }
        return isFileTransferDisabledImpl();
    }

    private native int isFileTypeAllowSendInChatImpl(String fileType, String sessionId);

    public int isFileTypeAllowSendInChat(String fileType, String sessionId) {
        // Meeting mode is tested before isInitialized(), so in meeting mode IMainService decides
        // even when the native core is not initialized, and a missing service gives 7.
        if (ZmAppContextHolder.getContext().isMeetingMode()) {
            IMainService service = ZmServiceLocator.getInstance().getService(IMainService.class);
            if (service == null) {
                return 7;
            }
            return service.isFileTypeAllowSendInMeetingChat(fileType, sessionId);
        }
        // A null or empty type becomes "", so native code never receives null for it.
        if (StringUtils.isEmpty(fileType)) {
            fileType = "";
        }
        // For a group session, sessionId is cleared so the native check runs without the session.
        // Example: a group "g1" becomes "", while an ID the messenger cannot resolve is kept as
        // passed.
        if (!StringUtils.isEmpty(sessionId)) {
            ZoomMessenger messenger = MessengerHelper.getMessenger();
            if (messenger != null) {
                ZoomChatSession sessionById = messenger.getSessionById(sessionId);
                if (sessionById != null && sessionById.isGroup()) {
                    sessionId = "";
                }
            }
        }
        // Uninitialized returns 9 here, after the argument normalization, rather than the 0 or
        // false used elsewhere.
        if (!isInitialized()) {
            return 9;
        }
        return isFileTypeAllowSendInChatImpl(fileType, sessionId);
    }

    public boolean isFileTypeAllowSendInChat(String fileType) {
        // Forwards false as the flag to the boolean overload.
        return isFileTypeAllowSendInChat(fileType, false);
    }

    private native boolean isFileTypeAllowSendInChatImpl2(String fileType, boolean z);

    /**
     * Unlike the overload taking a session ID, this one has no meeting-mode branch and no session
     * handling; it only normalizes fileType and checks init.
     */
    public boolean isFileTypeAllowSendInChat(String fileType, boolean z) {
        if (StringUtils.isEmpty(fileType)) {
            fileType = "";
        }
        if (!isInitialized()) {
            return false;
        }
        return isFileTypeAllowSendInChatImpl2(fileType, z);
    }

    private native long getUnsupportMessageMgrImpl();

    public UnSupportMessageMgr getUnsupportMessageMgr() {
        if (!isInitialized()) {
            return null;
        }
        long unsupportMessageMgrImpl = getUnsupportMessageMgrImpl();
        return unsupportMessageMgrImpl == 0 ? null : new UnSupportMessageMgr(unsupportMessageMgrImpl);
    }

    private native void dispatchIdleMessageImpl();

    public void dispatchIdleMessage() {
        // Before init the call does nothing, so no idle work is dispatched and nothing is queued
        // for later.
        if (!isInitialized()) {
            return;
        }
        dispatchIdleMessageImpl();
    }

    private native boolean virtualBackgroundRemoveCustomImageImpl(String str);

    public boolean virtualBackgroundRemoveCustomImage(String str) {
        if (!isInitialized()) {
            return false;
        }
        return virtualBackgroundRemoveCustomImageImpl(str);
    }

    private native String virtualBackgroundAddCustomImageImpl(String str);

    public String virtualBackgroundAddCustomImage(String str) {
        if (!isInitialized()) {
            // Before init adding returns "", while removing returns false.
            return "";
        }
        return virtualBackgroundAddCustomImageImpl(str);
    }

    private native int virtualBackgroundGetItemCountImpl();

    public int virtualBackgroundGetItemCount() {
        if (!isInitialized()) {
            return 0;
        }
        return virtualBackgroundGetItemCountImpl();
    }

    private native String virtualBackgroundGetItemByIndexImpl(int index);

    public String virtualBackgroundGetItemByIndex(int index) {
        if (!isInitialized()) {
            return "";
        }
        // index goes to native code without a bounds check against
        // virtualBackgroundGetItemCount().
        return virtualBackgroundGetItemByIndexImpl(index);
    }

    public boolean virtualBackgroundRefreshData() {
        if (!isInitialized()) {
            return false;
        }
        return virtualBackgroundRefreshDataImpl();
    }

    private native boolean virtualBackgroundRefreshDataImpl();

    public EmbeddedFileIntegrationMgr getEmbeddedFileIntegrationMgr() {
        if (!isInitialized()) {
            return null;
        }
        long embeddedFileIntegrationMgrImpl = getEmbeddedFileIntegrationMgrImpl();
        if (embeddedFileIntegrationMgrImpl != 0) {
            return new EmbeddedFileIntegrationMgr(embeddedFileIntegrationMgrImpl);
        }
        // As in getZoomFileContentMgr, a zero handle is logged as an error before null is
        // returned.
        ZMLog.e(TAG, "getEmbeddedFileIntegrationMgr====null");
        return null;
    }

    private native long getEmbeddedFileIntegrationMgrImpl();
}
