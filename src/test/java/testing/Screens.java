package testing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Opening the screen that a caller started, and laying out a view so that its rows exist. */
public final class Screens {
    private Screens() {
    }

    /** The activity the caller started last, created, started and resumed with the caller's intent. */
    public static <A extends Activity> ActivityController<A> openStarted(Activity caller, Class<A> screen) {
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static <V extends View> V laidOut(V view, int width, int height) {
        view.measure(0, 0);
        view.layout(0, 0, width, height);
        return view;
    }
}
