// Stand-in for the meeting engine (native, not available): DeepLinkHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import com.belrozo.videobox.deeplink.DeepLinkViewModel;

public class DeepLinkHelper {
    public static void setup(Context a0, DeepLinkViewModel a1, LifecycleOwner a2, FragmentManager a3, Object a4, Runnable a5) { }
}
