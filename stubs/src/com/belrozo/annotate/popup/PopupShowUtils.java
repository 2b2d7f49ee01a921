// Stand-in for the meeting module's annotation popups (not available): places the menu bars and
// popups above or below their anchor, inside the activity's content.
package com.belrozo.annotate.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupShowUtils {
    public static int getViewHeight(View view) {
        if (view == null) return 0;
        if (view.getHeight() > 0) return view.getHeight();
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    /** Moves a rect given in the content view's coordinates into the window's. */
    public static void offsetMenuBarRect(Activity activity, Rect rect) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        int[] loc = new int[2];
        content.getLocationInWindow(loc);
        rect.offset(loc[0], loc[1]);
    }

    /** Shows the popup above rect, or below it when there is no room above topLimit. */
    public static void showTopPopup(PopupWindow popup, View parent, Rect rect, int topLimit) {
        int height = getViewHeight(popup.getContentView());
        int y = rect.top - height;
        if (y < topLimit) y = rect.bottom;
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, rect.left, y);
    }

    public static void showTopPopup(PopupWindow popup, Activity activity, View anchor, View content, int top, int x, int y) {
        int height = getViewHeight(popup.getContentView());
        popup.showAtLocation(content, Gravity.NO_GRAVITY, x, Math.max(0, y + top - height));
    }

    public static void showBottomPopup(PopupWindow popup, Context context, View anchor, int top, int x, int y) {
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y + top + anchor.getHeight());
    }
}
