/*
 * Java front end to a native cloud-document and collaborative-whiteboard engine. Each public
 * method logs, then either passes strings and primitives straight through or packs them into a
 * ConfAppProtos message serialized to bytes, and calls a private native method. Queries parse the
 * returned bytes back into a proto and return null when there is no data or parsing fails. The
 * render handle held by ConfController's document manager is the shared state:
 * createWhiteboardView stores it, destroyWhiteboardView resets it to 0, and the view-bound calls
 * (viewport, reset, display window, subscribe, unsubscribe) stop early when it is 0, so a view
 * must be created before them.
 */
package com.belrozo.videobox.confapp;

import us.google.protobuf.InvalidProtocolBufferException;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ZmBooleanStringUtil;
import us.zoom.proguard.ZmIntStringUtil;
import us.zoom.proguard.ZmLongStringUtil;
import us.zoom.proguard.ZmStringUtil;
import us.zoom.proguard.ZmThreadUtils;

/**
 * 云文档管理，提供访问云文档和协作白板的接口
 */
public class CmmCloudDocumentMgr {

    /**
     * Log tag for every line this class writes; it is not the class name, so search logs for this
     * string.
     */
    private static final String TAG = "ZmCloudDocumentMgr";

    /**
     * The native side gets sizes, not edges. For example, left=10, top=20, right=810, bottom=620
     * gives an 800x600 view holding a single 800x600 unit at 0,0, with group and unit index 0 and
     * isKeyRenderer false.
     */
    public long createWhiteboardView(int left, int top, int right, int bottom) {
        ZMLog.i(TAG, "createWhiteboardView[%d,%d,%d,%d]", left, top, right, bottom);
        // The bounds are not checked here, so reversed coordinates reach the native side as
        // negative sizes.
        int width = right - left;
        int height = bottom - top;
        ConfAppProtos.CreateWhiteboardViewParams params = ConfAppProtos.CreateWhiteboardViewParams.newBuilder()
                .setIsKeyRenderer(false)
                .setGroupIndex(0)
                .setViewWidth(width)
                .setViewHeight(height)
                .setUnitLeft(0)
                .setUnitTop(0)
                .setUnitWidth(width)
                .setUnitHeight(height)
                .setUnitIndex(0)
                .build();
        long handle = createWhiteboardViewImpl(params.toByteArray());
        ZMLog.i(TAG, ZmLongStringUtil.concat("createWhiteboardView, renderHandle=", handle));
        // Storing the handle is what lets the later view-bound methods run; it replaces whatever
        // handle was stored before.
        ConfController.getInstance().getDocumentMgr().setRenderHandle(handle);
        return handle;
    }

    private native long createWhiteboardViewImpl(byte[] params);

    /**
     * Calling this twice is harmless: the second call reads 0 and skips the native destroy.
     */
    public void destroyWhiteboardView() {
        long handle = ConfController.getInstance().getDocumentMgr().getRenderHandle();
        ZMLog.i(TAG, ZmLongStringUtil.concat("destroyWhiteboardView, renderHandle=", handle));
        ZmThreadUtils.checkThread("destroyWhiteboardView");
        if (handle != 0) {
            destroyWhiteboardViewImpl(handle);
        }
        // The reset runs even when no native destroy happened, so every view-bound method
        // short-circuits until a new view is created.
        ConfController.getInstance().getDocumentMgr().setRenderHandle(0L);
    }

    private native boolean destroyWhiteboardViewImpl(long handle);

    /**
     * 返回云文档，失败返回null
     */
    public ConfAppProtos.CloudDocumentItem findCloudDocument(String docId) {
        ZMLog.i(TAG, ZmStringUtil.concat("findCloudDocument, docId=", docId));
        byte[] data = findCloudDocumentImpl(StringUtils.safeString(docId));
        if (data == null) {
            return null;
        }
        ConfAppProtos.CloudDocumentItem item = null;
        try {
            item = ConfAppProtos.CloudDocumentItem.parseFrom(data);
        } catch (InvalidProtocolBufferException ignore) {
        }
        return item;
    }

    private native byte[] findCloudDocumentImpl(String docId);

    /**
     * 返回白板模板的信息，失败返回null
     */
    public ConfAppProtos.CloudWhiteboardTemplateItem findWhiteboardTemplate(String docId) {
        ZMLog.i(TAG, ZmStringUtil.concat("findWhiteboardTemplate, docId=", docId));
        byte[] data = findWhiteboardTemplateImpl(StringUtils.safeString(docId));
        if (data == null) {
            return null;
        }
        ConfAppProtos.CloudWhiteboardTemplateItem item = null;
        try {
            item = ConfAppProtos.CloudWhiteboardTemplateItem.parseFrom(data);
        } catch (InvalidProtocolBufferException ignore) {
        }
        return item;
    }

    private native byte[] findWhiteboardTemplateImpl(String docId);

    /**
     * 返回当前活动的文档ID
     */
    public String getActiveDocID() {
        String result = getActiveDocIDImpl();
        ZMLog.i(TAG, ZmStringUtil.concat("getActiveDocID, result=", result));
        return result;
    }

    private native String getActiveDocIDImpl();

    /**
     * 获取主持者
     */
    public long getActivePresenter() {
        long result = getActivePresenterImpl();
        ZMLog.i(TAG, ZmLongStringUtil.concat("getActivePresenter, result=", result));
        return result;
    }

    private native long getActivePresenterImpl();

    /**
     * 获取当前活动的云文档信息，失败返回null
     */
    public ConfAppProtos.CloudDocumentSource getActiveSource() {
        ZMLog.i(TAG, "getActiveSource");
        byte[] data = getActiveSourceImpl();
        if (data == null) {
            return null;
        }
        ConfAppProtos.CloudDocumentSource source = null;
        try {
            source = ConfAppProtos.CloudDocumentSource.parseFrom(data);
            ZMLog.i(TAG, "getActiveSource, result = " + source.toString());
        } catch (InvalidProtocolBufferException ignore) {
        }
        return source;
    }

    private native byte[] getActiveSourceImpl();

    /**
     * 获取最近一次调用接口的错误
     */
    public int getLastError() {
        int result = getLastErrorImpl();
        ZMLog.i(TAG, ZmIntStringUtil.concat("getLastError, result=", result));
        return result;
    }

    private native int getLastErrorImpl();


    /**
     * 获取白板当前视口信息
     */
    public ConfAppProtos.CloudDocViewPortInfo getWhiteboardViewPort() {
        long renderHandle = ConfController.getInstance().getDocumentMgr().getRenderHandle();
        ZMLog.i(TAG, ZmLongStringUtil.concat("getWhiteboardViewPort, renderHandle=", renderHandle));
        if (renderHandle == 0) {
            return null;
        }
        byte[] data = getWhiteboardViewPortImpl(renderHandle);
        // The length check matters because protobuf parses an empty array into a default message
        // rather than failing; without it, an empty reply would come back as an all-default
        // viewport instead of null.
        if (data == null || data.length == 0) {
            return null;
        }
        ConfAppProtos.CloudDocViewPortInfo info = null;
        try {
            info = ConfAppProtos.CloudDocViewPortInfo.parseFrom(data);
            ZMLog.i(TAG, "getWhiteboardViewPort, parse CloudDocViewPortInfo =%s", info);
        } catch (InvalidProtocolBufferException ignore) {
            ZMLog.e(TAG, "getWhiteboardViewPort, parse CloudDocViewPortInfo failed!");
        }
        return info;
    }

    private native byte[] getWhiteboardViewPortImpl(long renderHandle);

    /**
     * 是否支持抢分享
     */
    public boolean isAllCanGrabShare() {
        boolean result = isAllCanGrabShareImpl();
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("isAllCanGrabShare, result=", result));
        return result;
    }

    private native boolean isAllCanGrabShareImpl();

    /**
     * 是否可以使用协作白板功能，返回true表示可以使用
     */
    public boolean isCloudWhiteboardEnabled() {
        // Logs both before and after the native call, so a missing second line points to the
        // native side.
        ZMLog.i(TAG, "isCloudWhiteboardEnabled");
        boolean result = isCloudWhiteboardEnabledImpl();
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("isCloudWhiteboardEnabled, result=", result));
        return result;
    }

    private native boolean isCloudWhiteboardEnabledImpl();

    /**
     * 会中是否禁用协作白板功能
     */
    public boolean isDisableInMeetingWhiteboard() {
        boolean result = isDisableInMeetingWhiteboardImpl();
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("isDisableInMeetingWhiteboard, result=", result));
        return result;
    }

    private native boolean isDisableInMeetingWhiteboardImpl();

    /**
     * 是否锁定共享
     */
    public boolean isLockShare() {
        boolean result = isLockShareImpl();
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("isLockShare, result=", result));
        return result;
    }

    private native boolean isLockShareImpl();

    /**
     * 是否正在共享协作白板
     */
    public boolean isPresentingWhiteboard() {
        ZMLog.i(TAG, "isPresentingWhiteboard");
        boolean result = isPresentingWhiteboardImpl();
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("isPresentingWhiteboard, result=", result));
        return result;
    }

    private native boolean isPresentingWhiteboardImpl();

    /**
     * 创建云白板
     *
     * @param docName       标题
     * @param privilege     白板权限
     * @param bMakePermanent 是否永久保存
     * @param templateId 白板模版ID
     */
    public boolean newCloudWhiteboard(String docName, int privilege, boolean bMakePermanent, String templateId) {
        ZMLog.i(TAG, "newCloudWhiteboard, docName=%s, privilege=%d bMakePermanent=%s templateId=%s", docName,
                privilege, bMakePermanent, templateId);
        ConfAppProtos.CloudDocShareOption option =
                ConfAppProtos.CloudDocShareOption.newBuilder()
                        .setBMakePermanent(bMakePermanent)
                        .setRole(privilege)
                        .setTemplateId(templateId)
                        .build();
        // The document name travels as a separate string argument; the share options go as
        // serialized bytes.
        boolean result = newCloudWhiteboardImpl(StringUtils.safeString(docName), option.toByteArray());
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("newCloudWhiteboard, result=", result));
        return result;
    }

    private native boolean newCloudWhiteboardImpl(String docName, byte[] option);

    /**
     * 重置云白板内容
     */
    public boolean resetCloudWhiteboardContent() {
        long renderHandle = ConfController.getInstance().getDocumentMgr().getRenderHandle();
        ZMLog.i(TAG, ZmLongStringUtil.concat("resetCloudWhiteboardContent, mRenderHandle=", renderHandle));
        ZmThreadUtils.checkThread("resetCloudWhiteboardContent");
        if (renderHandle == 0L) {
            return false;
        }
        boolean result = resetCloudWhiteboardContentImpl(renderHandle);
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("resetCloudWhiteboardContent, result=", result));
        return result;
    }

    private native boolean resetCloudWhiteboardContentImpl(long handle);

    /**
     * 获取云白板列表
     */
    public boolean searchCloudWhiteboard(int pageSize, int pageNumber,
                                         int sortBy,
                                         boolean sortAsc, String searchKey) {
        ZMLog.i(TAG, "searchCloudWhiteboard, pageSize=%d,pageNumber=%d,sortBy=%d,sortAsc=%b,searchKey=%s", pageSize, pageNumber,
                sortBy, sortAsc, searchKey);
        ConfAppProtos.SearchCloudWhiteboardParams params = ConfAppProtos.SearchCloudWhiteboardParams.newBuilder()
                .setPageSize(pageSize)
                .setPageNumber(pageNumber)
                .setSortBy(sortBy)
                .setSortAsc(sortAsc)
                .setSearchKey(searchKey)
                .build();
        // The first argument selects whiteboards (false) or templates (true) in the one shared
        // native search.
        boolean result = searchCloudWhiteboardOrTemplateImpl(false, params.toByteArray());
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("searchCloudWhiteboard, result=", result));
        return result;
    }

    /**
     * 获取白板模板列表
     */
    public boolean searchTemplates(int pageSize, int pageNumber,
                                   int sortBy,
                                   boolean sortAsc, String searchKey) {
        ZMLog.i(TAG, "searchTemplates, pageSize=%d,pageNumber=%d,sortBy=%d,sortAsc=%b,searchKey=%s", pageSize, pageNumber,
                sortBy, sortAsc, searchKey);
        ConfAppProtos.SearchCloudWhiteboardParams params = ConfAppProtos.SearchCloudWhiteboardParams.newBuilder()
                .setPageSize(pageSize)
                .setPageNumber(pageNumber)
                .setSortBy(sortBy)
                .setSortAsc(sortAsc)
                .setSearchKey(searchKey)
                .build();
        boolean result = searchCloudWhiteboardOrTemplateImpl(true, params.toByteArray());
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("searchTemplates, result=", result));
        return result;
    }

    private native boolean searchCloudWhiteboardOrTemplateImpl(boolean isTemplate, byte[] params);

    /**
     * 设置窗口渲染必要信息
     */
    public void setAndroidJni(
            long viewHandle,
            long windowJni,
            long feedbackRender,
            long contentRender,
            long uiSink,
            long startbarHeight,
            boolean bShareScreen,
            boolean bHDpi) {
        ZMLog.i(TAG, "setAndroidJni");
        ConfAppProtos.AnnoJniParams params = ConfAppProtos.AnnoJniParams.newBuilder()
                .setViewHandle(viewHandle)
                .setWindowJni(windowJni)
                .setFeedbackRender(feedbackRender)
                .setContentRender(contentRender)
                .setUiSink(uiSink)
                .setStartbarHeight(startbarHeight)
                .setBShareScreen(bShareScreen)
                .setBHDpi(bHDpi)
                .build();

        setAndroidJniImpl(params.toByteArray());
    }

    private native boolean setAndroidJniImpl(byte[] params);

    /**
     * 同步窗口渲染必要信息
     */
    public boolean setDisplayWnd(int left, int top, int right, int bottom) {
        long renderHandle = ConfController.getInstance().getDocumentMgr().getRenderHandle();
        ZMLog.i(TAG, "setDisplayWnd, mRenderHandle=%d, left=%d, top=%d, right=%d, bottom=%d", renderHandle, left, top, right, bottom);
        if (renderHandle == 0) {
            return false;
        }
        ConfAppProtos.DisplayWndParams params = ConfAppProtos.DisplayWndParams.newBuilder()
                .setHWnd(renderHandle)
                .setHDisplayWnd(renderHandle)
                .setLeft(left)
                .setTop(top)
                .setRight(right)
                .setBottom(bottom)
                .build();
        boolean result = setDisplayWndImpl(params.toByteArray());
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("setDisplayWnd, result=", result));
        return result;
    }

    private native boolean setDisplayWndImpl(byte[] params);

    /**
     * 设置白板视口信息
     *
     * @param info 视口信息
     */
    public void setWhiteboardViewPort(ConfAppProtos.CloudDocViewPortInfo info) {
        long renderHandle = ConfController.getInstance().getDocumentMgr().getRenderHandle();
        ZMLog.i(TAG, "setWhiteboardViewPort, renderHandle=%s, info=%s", renderHandle, info);
        if (renderHandle == 0) {
            return;
        }
        setWhiteboardViewPortImpl(renderHandle, info.toByteArray());
    }

    private native int setWhiteboardViewPortImpl(long renderHandle, byte[] info);

    /**
     * 共享云白板
     *
     * @param docId         云白板ID
     * @param privilege     白板权限
     * @param bMakePermanent 是否永久保存
     * @param templateId 白板模版ID
     */

    public boolean startShareCloudWhiteboard(String docId, int privilege, boolean bMakePermanent, String templateId) {
        ZMLog.i(TAG, "startShareCloudWhiteboard, docId=%s, privilege=%d bMakePermanent=%s templateId=%s", docId,
                privilege, bMakePermanent, templateId);
        ConfAppProtos.CloudDocShareOption option =
                ConfAppProtos.CloudDocShareOption.newBuilder()
                        .setBMakePermanent(bMakePermanent)
                        .setRole(privilege)
                        .setTemplateId(templateId)
                        .build();
        boolean result = startShareCloudWhiteboardImpl(StringUtils.safeString(docId), option.toByteArray());
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("startShareCloudWhiteboard, result=", result));
        return result;
    }

    private native boolean startShareCloudWhiteboardImpl(String docId, byte[] option);

    /**
     * 停止所有共享
     */
    public boolean stopAllCloudWhiteboard() {
        boolean result = stopAllCloudWhiteboardImpl();
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("stopAllCloudWhiteboard, result=", result));
        return result;
    }

    private native boolean stopAllCloudWhiteboardImpl();

    /**
     * 停止共享云白板
     *
     * @param docId 云文档ID
     */
    public boolean stopShareCloudWhiteboard(String docId) {
        ZMLog.i(TAG, ZmStringUtil.concat("stopShareCloudWhiteboard, docId=", docId));
        boolean result = stopShareCloudWhiteboardImpl(StringUtils.safeString(docId));
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("stopShareCloudWhiteboard, result=", result));
        return result;
    }

    private native boolean stopShareCloudWhiteboardImpl(String docId);

    /**
     * 订阅云白板事件
     *
     * @param docId 云白板ID
     */
    public boolean subCloudWhiteboardContent(String docId) {
        long renderHandle = ConfController.getInstance().getDocumentMgr().getRenderHandle();
        ZMLog.i(TAG, "subCloudWhiteboardContent, mRenderHandle=%d, docId=%s", renderHandle, docId);
        if (StringUtils.isEmpty(docId) || renderHandle == 0L) {
            return false;
        }
        // The docId passed the isEmpty check, so it is sent unchanged here, unlike the safeString
        // wrapping used elsewhere.
        boolean result = subCloudWhiteboardContentImpl(renderHandle, docId);
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("subCloudWhiteboardContent, result=", result));
        return result;
    }

    private native boolean subCloudWhiteboardContentImpl(long handle, String docId);

    /**
     * 取消订阅云白板事件
     *
     * @param docId 云白板ID
     */
    public boolean unSubCloudWhiteboardContent(String docId) {
        long renderHandle = ConfController.getInstance().getDocumentMgr().getRenderHandle();
        ZMLog.i(TAG, "unSubCloudWhiteboardContent, mRenderHandle=%d, docId=%s", renderHandle, docId);
        if (renderHandle == 0L) {
            return false;
        }
        boolean result = unSubCloudWhiteboardContentImpl(renderHandle, StringUtils.safeString(docId));
        ZMLog.i(TAG, ZmBooleanStringUtil.concat("unSubCloudWhiteboardContent, result=", result));
        return result;
    }

    private native boolean unSubCloudWhiteboardContentImpl(long handle, String docId);
}
