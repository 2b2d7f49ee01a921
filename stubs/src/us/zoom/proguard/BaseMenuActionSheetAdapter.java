// Stand-in for the meeting module's action sheets (not available): the adapter of an action sheet's
// menu.
package us.zoom.proguard;

import android.content.Context;

public abstract class BaseMenuActionSheetAdapter<T extends ActionSheetEvent> extends BaseRecyclerAdapter<T> {
    public BaseMenuActionSheetAdapter(Context context) { super(context); }
}
