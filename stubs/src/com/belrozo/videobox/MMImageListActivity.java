// Stand-in for the meeting engine (native, not available): MMImageListActivity, with only the members the meeting UI calls.
package com.belrozo.videobox;

import android.app.Activity;
import android.content.Context;
import com.belrozo.videobox.view.mm.MMMessageItem;
import java.util.List;

public class MMImageListActivity {
    public static void show(Context a0, String a1, String a2, int a3, List<MMMessageItem> a4) { }
    public static void show(Activity a0, String a1, String a2, List<MMMessageItem> a3) { }
}
