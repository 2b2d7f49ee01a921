// Stand-in for the meeting engine (native, not available): SDKAnnoUIHelper, with only the members the meeting UI calls.
package com.belrozo.annotate.sdk;

public class SDKAnnoUIHelper {
    private static final SDKAnnoUIHelper INSTANCE = new SDKAnnoUIHelper();
    public static SDKAnnoUIHelper getInstance() { return INSTANCE; }
    public String getFeedbackUrlOnNewWhiteBoard() { return null; }
}
