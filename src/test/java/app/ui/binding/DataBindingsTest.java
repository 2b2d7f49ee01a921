/*
 * Finds the data-binding layouts by walking every field of R.layout and keeping those that one of
 * two DataBinderMapper instances maps back to the same id. Each is inflated through
 * DataBindingUtil. The test then checks its view fields, that the root is registered to the
 * binding, and the pending-binding cycle: pending after inflation, clear after
 * executePendingBindings, pending again after invalidateAll. A second test inflates the
 * data-binding classes found by BindingsTest.bindingClasses through their own static inflate. A
 * third probes one mapper's root-tag checks, and an emoji provider is installed before each test.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

import com.galridex.kautilya.reader.R;
import com.galridex.learn.reader.BR;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/**
 * The data-binding layouts, inflated through DataBindingUtil and the app's mappers as the screens
 * inflate them: each gives its binding class with every view it names, and runs its bindings.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DataBindingsTest {
  private final Context context =
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
  private final LayoutInflater inflater = LayoutInflater.from(context);
  /**
   * Two generated mappers from different packages. isDataBindingLayout accepts a layout if either
   * one maps its tag to the layout's id.
   */
  private final DataBinderMapper[] mappers = {
      new com.galridex.learn.reader.DataBinderMapperImpl(), new com.community.DataBinderMapperImpl()};

  @Before
  public void installEmojis() {
    // The chat screens install the app's emoji provider before the composer's EmojiEditText shows.
    EmojiManager.install(() -> new EmojiCategory[] {new EmojiCategory() {
      @Override
      public Emoji[] getEmojis() {
        // A single category holding a single emoji. The icon and category name resource ids are
        // left as 0.
        return new Emoji[] {new Emoji(0x1F600, new String[] {"grinning"}, 0, false)};
      }

      @Override
      public int getIcon() {
        return 0;
      }

      @Override
      public int getCategoryName() {
        return 0;
      }
    }});
  }

  @Test
  public void everyDataBindingLayoutBindsEveryViewAndRunsItsBindings() throws Exception {
    int walked = 0;
    // R.layout fields are static int resource ids, so getInt reads them with a null receiver.
    for (Field f : R.layout.class.getFields()) {
      int layout = f.getInt(null);
      if (!isDataBindingLayout(f.getName(), layout)) {
        continue;
      }
      // The FrameLayout serves only as the parent for layout parameters. With attach false, the
      // root stays detached.
      ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, new FrameLayout(context), false);
      assertNotNull(f.getName(), binding);
      assertViewsFound(binding);
      // getBinding returns the binding stored on the root view. assertSame proves that inflation
      // registered this exact instance there.
      assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));

      assertTrue(f.getName(), binding.hasPendingBindings());
      binding.executePendingBindings();
      assertFalse(f.getName(), binding.hasPendingBindings());
      // setVariable returns false when the binding has no variable under the given id. Every
      // counted layout must therefore reject BR._all.
      assertFalse("no variables in " + f.getName(), binding.setVariable(BR._all, "value"));
      // invalidateAll marks all bindings dirty again, so the next frame would rerun them.
      binding.invalidateAll();
      assertTrue(binding.hasPendingBindings());
      walked++;
    }
    // An exact count. Adding or removing a data-binding layout in either mapper changes it and
    // requires updating this number.
    assertEquals(63, walked);
  }

  @Test
  public void everyDataBindingBaseInflatesThroughItsOwnInflate() throws Exception {
    int walked = 0;
    for (Class<?> c : BindingsTest.bindingClasses()) {
      Method inflate = BindingsTest.inflateMethod(c);
      // The reverse of BindingsTest's filter: only classes extending ViewDataBinding that declare
      // a public static inflate are walked.
      if (inflate != null && ViewDataBinding.class.isAssignableFrom(c)) {
        Object binding = inflate.invoke(null, inflater, new FrameLayout(context), false);
        // isInstance accepts the class itself or a subclass, so inflate may return a generated
        // implementation of the base.
        assertTrue(c.getSimpleName(), c.isInstance(binding));
        assertViewsFound((ViewDataBinding) binding);
        walked++;
      }
    }
    assertTrue("data-binding bases walked: " + walked, walked >= 15);
  }

  @Test
  public void mapperChecksTheRootTagOfItsOwnLayoutsOnly() {
    DataBinderMapper mapper = new com.community.DataBinderMapperImpl();
    View untagged = new View(context);
    try {
      // A root with no tag is rejected before the layout id is even compared, with a
      // RuntimeException carrying this message.
      mapper.getDataBinder(null, untagged, LayoutIds.item_channel);
      fail("bound an untagged root");
    } catch (RuntimeException e) {
      assertEquals("view must have a tag", e.getMessage());
    }
    View wrongTag = new View(context);
    // A tag naming another layout gives an IllegalArgumentException that names both the expected
    // layout and the tag received.
    wrongTag.setTag("layout/item_files_0");
    try {
      mapper.getDataBinder(null, wrongTag, LayoutIds.item_channel);
      fail("bound a root of another layout");
    } catch (IllegalArgumentException e) {
      assertEquals("The tag for item_channel is invalid. Received: layout/item_files_0", e.getMessage());
    }
    // A layout this mapper does not own gives null rather than an exception, even for an untagged
    // root.
    assertNull(mapper.getDataBinder(null, untagged, R.layout.fragment_store));
    // An unknown tag maps to 0.
    assertEquals(0, mapper.getLayoutId("layout/fragment_store_0"));
  }

  private boolean isDataBindingLayout(String name, int layout) {
    for (DataBinderMapper mapper : mappers) {
      // Field item_channel is asked as "layout/item_channel_0". An unknown tag yields 0, which is
      // never a valid resource id, so only owned layouts match.
      if (mapper.getLayoutId("layout/" + name + "_0") == layout) {
        return true;
      }
    }
    return false;
  }

  /** Each view field of the binding, up to ViewDataBinding, holds a view (or an included binding). */
  private static void assertViewsFound(ViewDataBinding binding) throws IllegalAccessException {
    // Climbs from the concrete generated class through its bases and stops before ViewDataBinding,
    // so that class's own fields are never checked.
    for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        // Only final, non-primitive instance fields are checked. Non-final or primitive fields are
        // skipped.
        if (!Modifier.isStatic(f.getModifiers()) && Modifier.isFinal(f.getModifiers())
            && !f.getType().isPrimitive()) {
          // Declared fields may be private or package-private, so access is opened before reading.
          f.setAccessible(true);
          assertNotNull(c.getSimpleName() + "." + f.getName(), f.get(binding));
        }
      }
    }
  }
}
