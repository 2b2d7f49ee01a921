/*
 * Holds typed references to the views of a course detail screen: a notifications switch, a tab
 * strip, a toolbar, several text views and a view pager. Each field is final and is set once by
 * the constructor, which a concrete subclass calls after it has located each view; nothing here
 * reads or changes the views.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

public abstract class CourseDetailBinding extends ViewDataBinding {
  @NonNull
  public final SwitchMaterial switchNotifications;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final AppCompatTextView txtCourseName;

  @NonNull
  public final AppCompatTextView txtCreatedAt;

  @NonNull
  public final AppCompatTextView txtDescription;

  @NonNull
  public final AppCompatTextView txtEmoji;

  @NonNull
  public final AppCompatTextView txtTitle;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Arguments are positional, and five of them share the type AppCompatTextView, so a caller that
   * swaps two of them still compiles but wires the wrong view to the field; _localFieldCount goes
   * unchanged to ViewDataBinding.
   */
  protected CourseDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchMaterial switchNotifications, TabLayout tabLayout, Toolbar toolBar,
      AppCompatTextView txtCourseName, AppCompatTextView txtCreatedAt,
      AppCompatTextView txtDescription, AppCompatTextView txtEmoji, AppCompatTextView txtTitle,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchNotifications = switchNotifications;
    this.tabLayout = tabLayout;
    this.toolBar = toolBar;
    this.txtCourseName = txtCourseName;
    this.txtCreatedAt = txtCreatedAt;
    this.txtDescription = txtDescription;
    this.txtEmoji = txtEmoji;
    this.txtTitle = txtTitle;
    this.viewPager = viewPager;
  }
}
