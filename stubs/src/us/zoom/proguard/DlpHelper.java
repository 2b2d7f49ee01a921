// Stand-in for the meeting engine (native, not available): DlpHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;
import android.content.DialogInterface;
import us.zoom.uicommon.activity.ZMActivity;

public class DlpHelper {
    public static DlpHelper.CheckResult checkPolicy(String a0) { return null; }
    public static DlpHelper.PolicyEvent buildPolicyEvent(Context a0, String a1, String a2, String a3, String a4, boolean a5) { return null; }
    public static void showWarnDialog(ZMActivity a0, String a1, DialogInterface.OnClickListener a2, DialogInterface.OnClickListener a3, boolean a4) { }
    public static void reportPolicyEvent(DlpHelper.PolicyEvent a0) { }
    public static void showBlockDialog(ZMActivity a0, DlpHelper.PolicyEvent a1, String a2, boolean a3) { }
    public static class CheckResult {
        public boolean getResult() { return false; }
        public DlpHelper.Policy getPolicy() { return null; }
        public String getContent() { return null; }
        public String getKeyword() { return null; }
    }
    public static class Policy {
        public int getActionType() { return 0; }
        public String getPolicyID() { return null; }
        public String getPolicyName() { return null; }
    }
    public static class PolicyEvent {
    }
}
