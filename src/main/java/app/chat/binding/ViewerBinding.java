/*
 * Holds typed references to the views of a viewer screen: back, next and previous buttons, a user
 * image, a top bar, initials, name and time text, and a view pager. Each final field is set once
 * by the constructor.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

public abstract class ViewerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageButton ibBack;

  @NonNull
  public final AppCompatImageButton ibNext;

  @NonNull
  public final AppCompatImageButton ibPrev;

  @NonNull
  public final AppCompatImageView ivUser;

  @NonNull
  public final LinearLayoutCompat llTop;

  @NonNull
  public final AppCompatTextView txtInitials;

  @NonNull
  public final AppCompatTextView txtName;

  @NonNull
  public final AppCompatTextView txtTime;

  @NonNull
  public final ViewPager viewPagerMain;

  /**
   * The three image buttons and the three text views are each passed side by side with the same
   * type, so a subclass that swaps ibNext and ibPrev still compiles but binds the wrong button.
   */
  protected ViewerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton ibBack, AppCompatImageButton ibNext, AppCompatImageButton ibPrev,
      AppCompatImageView ivUser, LinearLayoutCompat llTop, AppCompatTextView txtInitials,
      AppCompatTextView txtName, AppCompatTextView txtTime, ViewPager viewPagerMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ibBack = ibBack;
    this.ibNext = ibNext;
    this.ibPrev = ibPrev;
    this.ivUser = ivUser;
    this.llTop = llTop;
    this.txtInitials = txtInitials;
    this.txtName = txtName;
    this.txtTime = txtTime;
    this.viewPagerMain = viewPagerMain;
  }
}
