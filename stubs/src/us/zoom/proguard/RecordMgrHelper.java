// Stand-in for the meeting engine (native, not available): RecordMgrHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.RecordMgr;

public class RecordMgrHelper {
    public static RecordMgr getRecordMgr() { return null; }
}
