/*
 * Scans the compiled binding packages by listing the class files under the class loader's resource
 * directories. Each plain view binding is inflated through its static inflate(LayoutInflater,
 * ViewGroup, boolean), and its root and public instance fields must be non-null. DataBindingsTest
 * also calls bindingClasses and inflateMethod, so the package list and the name filter here decide
 * what both test classes walk. A second test binds a bare LinearLayout and checks that the error
 * message names the first missing view id.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBinding;

import com.galridex.kautilya.reader.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/**
 * Every binding class inflates its own layout and finds each view it names, of the type it names.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class BindingsTest {
  /**
   * Wrapping the application in the app theme lets theme attributes referenced by the layouts
   * resolve during inflation.
   */
  private final Context context =
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  private final LayoutInflater inflater = LayoutInflater.from(context);

  @Test
  public void everyViewBindingInflatesItsLayoutWithEveryView() throws Exception {
    int walked = 0;
    for (Class<?> c : bindingClasses()) {
      // Data bindings also implement ViewBinding. They are left to DataBindingsTest, so only plain
      // view bindings get past this check.
      if (!ViewBinding.class.isAssignableFrom(c) || ViewDataBinding.class.isAssignableFrom(c)) {
        continue;
      }
      Method inflate = inflateMethod(c);
      if (inflate == null) {
        continue; // bound only inside the layouts that include it
      }
      // invoke supplies a fresh FrameLayout parent with attach false, so the returned root is
      // never added to that parent.
      ViewBinding binding = (ViewBinding) invoke(inflate, c);
      assertNotNull(c.getSimpleName(), binding.getRoot());
      assertViewsFound(c, binding);
      walked++;
    }
    // A floor rather than an exact count. If the resource directories are not found, the loop
    // never runs, walked stays 0, and the test fails here. Adding new bindings keeps it passing.
    assertTrue("view bindings walked: " + walked, walked >= 40);
  }

  @Test
  public void aMissingViewIsNamedWhenBinding() {
    try {
      // An empty LinearLayout holds none of the layout's ids, so bind throws NullPointerException,
      // and the message naming the first id it looked for is compared exactly.
      AccountDeletedBinding.bind(new LinearLayout(context));
      fail("bound a layout without its views");
    } catch (NullPointerException e) {
      assertEquals("Missing required view with ID: com.galridex.kautilya.reader:id/ic_icon_top",
          e.getMessage());
    }
  }

  /**
   * getFields returns only public fields, inherited ones included. Static ones are skipped, and
   * each remaining field must hold a value after inflation.
   */
  static void assertViewsFound(Class<?> c, Object binding) throws IllegalAccessException {
    for (Field f : c.getFields()) {
      if (!Modifier.isStatic(f.getModifiers())) {
        assertNotNull(c.getSimpleName() + "." + f.getName(), f.get(binding));
      }
    }
  }

  /**
   * Reflection wraps any exception from inflate. The cause is rethrown inside an AssertionError
   * named after the class, so a failure shows the inflation error itself.
   */
  Object invoke(Method inflate, Class<?> c) throws Exception {
    try {
      return inflate.invoke(null, inflater, new FrameLayout(context), false);
    } catch (InvocationTargetException e) {
      throw new AssertionError(c.getSimpleName() + " did not inflate", e.getCause());
    }
  }

  /**
   * Looks only for a public method with exactly this parameter list. Null tells both callers to
   * skip the class.
   */
  static Method inflateMethod(Class<?> c) {
    try {
      return c.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  /** The classes of the binding packages, read from the build's class directory. */
  static List<Class<?>> bindingClasses() throws Exception {
    List<Class<?>> classes = new ArrayList<>();
    // Slash-separated resource names. The class loader may return several roots for the same
    // package, and each one is listed.
    for (String pkg : new String[] {"app/ui/binding", "app/chat/binding", "binding"}) {
      for (URL url : Collections.list(BindingsTest.class.getClassLoader().getResources(pkg))) {
        // new File(url.toURI()) needs the package to sit in a directory on disk, as the build's
        // class output does. list gives the bare entry names.
        for (String name : new File(url.toURI()).list()) {
          // Keeps top-level classes only. For example, AccountDeletedBinding.class is kept, while
          // AccountDeletedBinding$1.class and BindingsTest.class are dropped.
          if (name.endsWith(".class") && !name.contains("$") && !name.endsWith("Test.class")) {
            // Builds the binary name. For example, "app/ui/binding" and
            // "AccountDeletedBinding.class" become app.ui.binding.AccountDeletedBinding.
            classes.add(Class.forName(pkg.replace('/', '.') + "." + name.replace(".class", "")));
          }
        }
      }
    }
    return classes;
  }
}
