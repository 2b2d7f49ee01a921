/*
 * Bridges cloud document and whiteboard events into the conference message pipeline. A lazily
 * created singleton holds a native handle, and its notify and sink methods wrap incoming values
 * into ConfNativeMessage objects with header (1, type), then post them through
 * ConfNativeMsgDispatcher. Byte-array inputs are parsed as protobuf messages first, and search
 * results are resolved into full items through the conference's cloud document manager before
 * posting. Null input and a failed first parse end the call silently. Other failures inside the
 * posting blocks go to the thread's default uncaught exception handler instead of being thrown to
 * the caller.
 */
package com.belrozo.videobox.confapp;

import android.util.Pair;

import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;

import java.util.ArrayList;

import us.google.protobuf.InvalidProtocolBufferException;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ActiveSourceData;
import us.zoom.proguard.CloudDocumentShareHelper;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfNativeMessage;
import us.zoom.proguard.ConfNativeMessageHeader;
import us.zoom.proguard.ConfNativeMsgDispatcher;
import us.zoom.proguard.StringUtils;

public class CmmCloudDocumentEventSinkUI {
    private static final String TAG = "CmmCloudDocumentEventSinkUI";

    /**
     * Zero means native setup has not succeeded. Both initialized() and finalize test this value.
     */
    private long mNativeHandle = 0;
    /**
     * Guarded by the synchronized getInstance; init itself takes no lock.
     */
    private static CmmCloudDocumentEventSinkUI instance;

    public static synchronized CmmCloudDocumentEventSinkUI getInstance() {
        if (instance == null)
            instance = new CmmCloudDocumentEventSinkUI();

        // If nativeInit failed earlier and left the handle at zero, each later getInstance call
        // retries it.
        if (!instance.initialized()) {
            instance.init();
        }

        return instance;
    }

    private CmmCloudDocumentEventSinkUI() {
        init();
    }

    private void init() {
        try {
            // Any Throwable, such as an UnsatisfiedLinkError, is logged and leaves the handle at
            // zero.
            mNativeHandle = nativeInit();
        } catch (Throwable e) {
            ZMLog.e(TAG, e, "init EventSinkUI failed");
        }
    }

    private boolean initialized() {
        return mNativeHandle != 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only a nonzero handle is passed to nativeUninit, so a failed init is never torn down.
        if (mNativeHandle != 0)
            nativeUninit(mNativeHandle);
        
        super.finalize();
    }
    
    protected long getNativeHandle() {
        return mNativeHandle;
    }
   
    public void initialize() {
        ZMLog.i(TAG, "initialize");

        // Same retry as getInstance, but callable on an instance already held.
        if (!initialized()) {
            init();
        }
    }
    
    public void notifyActiveSourceChanged(String docId, long nShareSender) {
        ZMLog.i(TAG, "notifyActiveSourceChanged, docId=%s,nShareSender=%d", docId, nShareSender);
        try {
            ActiveSourceData activeSourceData = new ActiveSourceData(docId, nShareSender);
            ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.CLOUD_DOCUMENT_ON_ACTIVE_SOURCE_CHANGED),
                    activeSourceData);

            ConfNativeMsgDispatcher.getInstance().post(msg);
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
    
    public void notifyPresenterChanged(String docId, long nShareSender) {
        ZMLog.i(TAG, "notifyPresenterChanged, docId=%s,nShareSender=%d", docId, nShareSender);
        try {
            // Presenter changes carry a raw Pair of document id and sender, not an
            // ActiveSourceData, so receivers of this type must unpack a Pair<String, Long>.
            Pair<String, Long> docParam = new Pair(docId, nShareSender);
            ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.CLOUD_DOCUMENT_ON_PRESENTER_CHANGED),
                   docParam);

            ConfNativeMsgDispatcher.getInstance().post(msg);
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
    
    public void notifyAsAnnotationMsg(int nMsg) {
        ZMLog.i(TAG, "notifyAsAnnotationMsg msg=%s", nMsg);
        try {
            // Only the value 33 is forwarded; every other value is just logged.
            if (nMsg == 33) {
                ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.CLOUD_DOCUMENT_NOTIFY_ANNOTATIONI_MSG),
                        new Integer(nMsg));

                ConfNativeMsgDispatcher.getInstance().post(msg);
            }
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
    
    public void notifyDocumentDeleted(String docId) {
        ZMLog.i(TAG, "notifyDocumentDeleted msg=%s", docId);
        try {
            // Empty document ids are dropped without posting.
            if (!StringUtils.isEmpty(docId)) {
                ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.CLOUD_DOCUMENT_NOTIFY_DOCUMENT_DELETED),
                        docId);

                ConfNativeMsgDispatcher.getInstance().post(msg);
            }
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
    
    public void notifyDocumentStatusChanged(String docId, int nStatus) {
        ZMLog.i(TAG, "notifyDocumentStatusChanged, docId=%s,status=%d", docId, nStatus);
        try {
            // Status changes are posted under the dashboard document status type as a Pair of id
            // and status.
            Pair<String, Integer> docParam = new Pair(docId, nStatus);
            ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.DASHBOARD_UPDATE_DOC_STATUS),
                   docParam);

            ConfNativeMsgDispatcher.getInstance().post(msg);
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
    
    public void notifyShareRoleChanged(String docId, int nRole) {
        // This method and notifyStartShare only log; nothing is posted.
        ZMLog.i(TAG, "notifyShareRoleChanged, docId=%s,role=%d", docId, nRole);
    }
    
    public void notifyStartShare() {
        ZMLog.i(TAG, "notifyStartShare");
    }
    
    public void notifyStopShare() {
        ZMLog.i(TAG, "notifyStopShare");
        // Stopping a share clears the share helper's state through its static reset.
        CloudDocumentShareHelper.reset();
    }

    public void sinkDownloadTemplatePreview(byte[] data) {
        ZMLog.i(TAG, "sinkDownloadTemplatePreview start");
        // Null data returns before any parsing.
        if (data == null) {
            return;
        }
        ConfAppProtos.CloudWhiteboardTemplateStatus templateStatus = null;
        try {
            // This first parse only validates and feeds the log line. An invalid buffer returns
            // without posting or reporting.
            templateStatus = ConfAppProtos.CloudWhiteboardTemplateStatus.parseFrom(data);
            if (templateStatus == null) {
                return;
            }
        } catch (InvalidProtocolBufferException e) {
            return;
        }

       ZMLog.i(TAG, "sinkDownloadTemplatePreview, getTemplateID=%s, getSuccess=%s, getDestPath=%s",
               templateStatus.getTemplateID(),
               templateStatus.getSuccess(),
               templateStatus.getDestPath());

        try {
            // The posted message carries a second object parsed from the same bytes.
            ConfAppProtos.CloudWhiteboardTemplateStatus templateStatus1 = ConfAppProtos.CloudWhiteboardTemplateStatus.parseFrom(data);
            ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.CLOUD_WB_TEMPLATE_STATUS),
                    templateStatus1);

            ConfNativeMsgDispatcher.getInstance().post(msg);
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }

   
    /**
     * nativeInit returns the handle kept in mNativeHandle, and nativeUninit receives it back in
     * finalize.
     */
    private native long nativeInit();
    private native void nativeUninit(long nativeHandle);

    public void sinkSearchCloudWhiteboard(String reqID, int result, byte[] data) {
        ZMLog.i(TAG, "sinkSearchCloudWhiteboard, reqId=" + reqID + ";result=" + result);

        if (data == null) {
            return;
        }
        try {
            ConfAppProtos.CloudDocumentSearchResultItem item = null;
            try {
                item = ConfAppProtos.CloudDocumentSearchResultItem.parseFrom(data);
                if (item == null) {
                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                return;
            }

            ZMLog.i(TAG, "sinkSearchCloudWhiteboard, pageSize=%d, pageNum=%d, totalRecords=%d", item.getPageSize(),
                    item.getPageNumber(), item.getTotalRecords());

            // Resolving ids needs the conference's cloud document manager; without it nothing is
            // posted.
            CmmCloudDocumentMgr cloudDocMgr = ConfController.getInstance().getConfContextManager().getCloudDocumentMgr();
            if (cloudDocMgr == null) {
                return;
            }
            ArrayList<ConfAppProtos.CloudDocumentItem> itemList = new ArrayList<>();
            // Ids the manager cannot find are skipped, so the list can be shorter than the id
            // list. For example, with ids a, b, c where b is unknown, the posted Pair holds the
            // result code and [a, c].
            for (String id : item.getDocListList()) {
                ConfAppProtos.CloudDocumentItem searchResult = cloudDocMgr.findCloudDocument(id);
                if (searchResult != null) {
                    itemList.add(searchResult);
                }
            }

            ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.DASHBOARD_LIST),
                    new Pair(result, itemList));
            ConfNativeMsgDispatcher.getInstance().post(msg);
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }

    public void sinkSearchTemplates(String reqID, int result, byte[] data) {
        ZMLog.i(TAG, "sinkSearchTemplate, reqId=" + reqID + ";result=" + result);

        if (data == null) {
            return;
        }
        try {
            ConfAppProtos.CloudDocumentSearchResultItem item = null;
            try {
                item = ConfAppProtos.CloudDocumentSearchResultItem.parseFrom(data);
                if (item == null) {
                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                return;
            }

            ZMLog.i(TAG, "sinkSearchTemplate, pageSize=%d, pageNum=%d, totalRecords=%d", item.getPageSize(),
                    item.getPageNumber(), item.getTotalRecords());

            CmmCloudDocumentMgr cloudDocMgr = ConfController.getInstance().getConfContextManager().getCloudDocumentMgr();
            if (cloudDocMgr == null) {
                return;
            }
            ArrayList<ConfAppProtos.CloudWhiteboardTemplateItem> itemList = new ArrayList<>();
            for (String id : item.getDocListList()) {
                // Mirrors the whiteboard search above, but resolves ids as whiteboard templates
                // and posts under the template list type.
                ConfAppProtos.CloudWhiteboardTemplateItem searchResult = cloudDocMgr.findWhiteboardTemplate(id);
                if (searchResult != null) {
                    itemList.add(searchResult);
                }
            }

            ConfNativeMessage msg = new ConfNativeMessage(new ConfNativeMessageHeader(1, ZmConfNativeMsgType.CLOUD_WB_TEMPLATE_LIST),
                    new Pair(result, itemList));
            ConfNativeMsgDispatcher.getInstance().post(msg);
        } catch (Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
}
