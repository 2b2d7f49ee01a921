/*
 * Static helpers that forward whiteboard actions to the annotation UI controller of the current
 * instance. The instance-based ones return silently when ZmAnnotationMgr has none, and the
 * feedback address is chosen without any instance.
 */
package com.belrozo.annotate.data;

import android.text.TextUtils;

import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.sdk.SDKAnnoUIHelper;

import us.zoom.proguard.StringUtils;

public class ZmAnnoUtils {
    public static void moveToTrash(String whiteboardID) {
        // Empty or null ids are dropped before the instance lookup, so no delete request is issued
        // for them.
        if (StringUtils.isEmptyOrNull(whiteboardID)) {
            return;
        }

        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }

        instance.getAnnoUIControllerMgr().asyncRequestDeleteWhiteboard(whiteboardID);
    }

    public static String getNewWhiteboardFeedbackUrl() {
        // Uses the SDK-supplied feedback address when it is non-empty, otherwise the fixed survey
        // form address below.
        if (!TextUtils.isEmpty(SDKAnnoUIHelper.getInstance().getFeedbackUrlOnNewWhiteBoard())) {
            return SDKAnnoUIHelper.getInstance().getFeedbackUrlOnNewWhiteBoard();
        }
        return "https://survey.example/jfe/form/FEEDBACK_FORM_ID";
    }

    public static void notifyToSave() {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }

        // Saving is requested as an export call on the controller; no result comes back to the
        // caller.
        instance.getAnnoUIControllerMgr().export(1);
    }

    public static void setIndicatorVisibility(boolean visible) {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance == null) {
            return;
        }

        instance.getAnnoUIControllerMgr().setIndicatorVisibility(visible);
    }
}
