// Stand-in for the meeting module's conference screen base (not available): a meeting activity
// that asks for permissions one after another, each after a delay.
package us.zoom.proguard;

import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.util.ArrayDeque;

import us.zoom.uicommon.activity.ZMActivity;

public class ConfUIActivity extends ZMActivity {
    private final ArrayDeque<Object[]> pendingPermissions = new ArrayDeque<>();
    private final Handler permissionHandler = new Handler(Looper.getMainLooper());

    /** Queues a permission request, asked after delayMillis unless another is still pending. */
    public void requestPermission(String permission, int requestCode, long delayMillis) {
        pendingPermissions.add(new Object[] {permission, requestCode});
        if (pendingPermissions.size() == 1) {
            permissionHandler.postDelayed(this::requestPendingPermission, delayMillis);
        }
    }

    /** Asks for the next queued permission, if any. */
    public void requestPendingPermission() {
        Object[] next = pendingPermissions.poll();
        if (next != null && isActive()) {
            ActivityCompat.requestPermissions(this, new String[] {(String) next[0]}, (Integer) next[1]);
        }
    }
}
