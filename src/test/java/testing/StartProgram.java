/*
 * Finds the activity the manifest marks as launcher, builds it, and follows the screens it starts
 * one hop at a time, idling the main looper five seconds before each look. The walk ends after ten
 * hops, at an intent with no component, or when nothing more was started. The screen reached last
 * is printed with its non-empty visible texts, and drawn to a PNG when its decor view has a size.
 */
package testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, as a user meets it: the backend stand-in comes up (AppTestRunner), the
 * application is created from the manifest, and the launcher activity starts; each activity it
 * starts in turn is followed, and the one the user lands on is printed with its visible texts and
 * drawn to target/start-screen.png. Run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) throw new AssertionError("the manifest declares no launcher activity");
        // With several launcher entries, only the first one the package manager returns is used.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> type;
        try {
            // A class named in the manifest but absent from the classpath ends the test early with
            // a printed note rather than a failure.
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("START: the launcher activity " + name + " is not in the build yet (README: files left out)");
            return;
        }
        System.out.println("START: " + app.getClass().getName() + " created; launching " + name);
        Intent intent = new Intent(launch).setClassName(app, name);
        Activity current = Robolectric.buildActivity(type, intent).setup().get();
        // The cap of ten bounds a chain in which screens keep opening one another.
        for (int hops = 0; hops < 10; hops++) {
            // idleFor moves the looper clock forward five seconds and runs every task due by then,
            // so delayed hand-offs fire before the check.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            // Only the first started intent is taken per hop; one without a component, such as an
            // implicit system request, ends the walk.
            if (next == null || next.getComponent() == null) break;
            System.out.println("START: " + current.getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
            // Here an unknown class name throws ClassNotFoundException out of the test, unlike the
            // launcher case above.
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View root = current.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("START: landed on " + current.getClass().getName());
        System.out.println("START: visible texts " + texts);
        // A decor view never laid out has zero size, and createBitmap throws on a zero width or
        // height, so drawing is skipped then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory; the stream throws if
            // target does not exist there.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("START: screen drawn to target/start-screen.png");
        }
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE hides its whole subtree, and empty
     * TextViews add nothing.
     */
    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }
}
