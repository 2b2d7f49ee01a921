// Stand-in for the meeting engine (native, not available): IZmMeetingService, with only the members the meeting UI calls.
// A whiteboard's request for a permission: true when the app has it; otherwise the whiteboard's
// screen asks the user for it.
package us.zoom.module.api.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class IZmMeetingService {
    public boolean requestWhiteboardPermission(FrameLayout view, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(view.getContext(), permission) == PackageManager.PERMISSION_GRANTED) return true;
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        if (context instanceof Activity) ActivityCompat.requestPermissions((Activity) context, new String[] {permission}, requestCode);
        return false;
    }
}
