// Stand-in for the meeting module's menu adapters (not available): the rows of a context menu.
package us.zoom.proguard;

import android.content.Context;

import us.zoom.uicommon.adapter.ZMMenuAdapter;

public class FileMenuAdapter<T> extends ZMMenuAdapter<T> {
    public FileMenuAdapter(Context context) { super(context, false); }
}
