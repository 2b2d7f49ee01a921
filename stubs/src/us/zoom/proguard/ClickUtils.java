// Stand-in for the meeting module's UI helpers (not available): screen sizes and units, the activity
// behind a view, and guards against double clicks and views that are gone.
package us.zoom.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

public class ClickUtils {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;
    private static java.lang.ref.WeakReference<View> lastClickView = new java.lang.ref.WeakReference<>(null);

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) { return dip2px(context, dp); }

    /** A dimension in pixels, rounded to whole pixels. */
    public static int toIntSize(Context context, float px) { return Math.round(px); }

    public static int getWidth(Context context) { return context.getResources().getDisplayMetrics().widthPixels; }

    public static int getHeight(Context context) { return context.getResources().getDisplayMetrics().heightPixels; }

    public static int getScreenArea(Context context) { return getWidth(context) * getHeight(context); }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return m.widthPixels / m.density;
    }

    public static Point getDisplaySize(Context context) { return new Point(getWidth(context), getHeight(context)); }

    /** How far a swipe must go to count: a tenth of the screen height. */
    public static float getSwipeThreshold(Context context) { return getHeight(context) / 10f; }

    public static boolean isPortraitMode(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDarkModeOn() {
        Context app = us.zoom.libtools.ZmBaseApplication.getAppContext();
        return app != null && (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isFullScreenMode(Context context) {
        Activity activity = findActivity(context);
        return activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean hasTranslucentStatusBar(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /** True for a second click on the same view within half a second. */
    public static synchronized boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = view == lastClickView.get() && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        lastClickView = new java.lang.ref.WeakReference<>(view);
        return fast;
    }

    /** True when the view is gone or its activity is finishing. */
    public static boolean isViewInvalid(View view) {
        if (view == null) return true;
        Activity activity = findActivity(view.getContext());
        return activity != null && activity.isFinishing();
    }

    public static Activity getFragmentActivity(View view) {
        return view == null ? null : findActivity(view.getContext());
    }

    public static FragmentActivity getActivity(View view) {
        Activity activity = getFragmentActivity(view);
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
