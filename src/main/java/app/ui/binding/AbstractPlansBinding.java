/*
 * Holds the views of the dialog_membership layout for the membership plans sheet: close button,
 * cover image, benefits list, progress and content layouts, and one card per plan with its name,
 * period, price, discounted price, discount and billing text. The constructor only stores the
 * views it is given. The static inflate methods build the binding from the layout through the data
 * binding library, using its default component unless one is passed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Base for the membership plans sheet: the monthly and yearly plan cards with their prices.
 */
public abstract class AbstractPlansBinding extends ViewDataBinding {
  /**
   * The yearly and monthly cards each have a matching set of six text views below, named with the
   * plan as prefix.
   */
  public final MaterialCardView yearlyPlanLayout;

  public final MaterialCardView closeButton;

  public final MaterialCardView monthlyPlanLayout;

  public final LinearLayoutCompat contentLayout;

  public final AppCompatImageView coverImage;

  public final LinearLayoutCompat progressBar;

  public final RelativeLayout sheetContent;

  public final RecyclerView benefitsList;

  public final AppCompatTextView yearlyDiscount;

  public final AppCompatTextView yearlyDiscountedPrice;

  public final AppCompatTextView yearlyBillingInfo;

  public final AppCompatTextView yearlyPrice;

  public final AppCompatTextView yearlyPeriod;

  public final AppCompatTextView yearlyPlanName;

  public final AppCompatTextView txtChooseAMembershipPlan;

  public final AppCompatTextView monthlyDiscount;

  public final AppCompatTextView monthlyDiscountedPrice;

  public final AppCompatTextView monthlyBillingInfo;

  public final AppCompatTextView monthlyPrice;

  public final AppCompatTextView monthlyPeriod;

  public final AppCompatTextView monthlyPlanName;

  public final AppCompatTextView membershipTitle;

  /**
   * Each argument is one view of the layout, given in the same order as the fields.
   */
  protected AbstractPlansBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView yearlyPlanLayout,
      MaterialCardView closeButton,
      MaterialCardView monthlyPlanLayout,
      LinearLayoutCompat contentLayout,
      AppCompatImageView coverImage,
      LinearLayoutCompat progressBar,
      RelativeLayout sheetContent,
      RecyclerView benefitsList,
      AppCompatTextView yearlyDiscount,
      AppCompatTextView yearlyDiscountedPrice,
      AppCompatTextView yearlyBillingInfo,
      AppCompatTextView yearlyPrice,
      AppCompatTextView yearlyPeriod,
      AppCompatTextView yearlyPlanName,
      AppCompatTextView txtChooseAMembershipPlan,
      AppCompatTextView monthlyDiscount,
      AppCompatTextView monthlyDiscountedPrice,
      AppCompatTextView monthlyBillingInfo,
      AppCompatTextView monthlyPrice,
      AppCompatTextView monthlyPeriod,
      AppCompatTextView monthlyPlanName,
      AppCompatTextView membershipTitle) {
    // The component, root and local field count are handed to ViewDataBinding; the fields below
    // are then set once and cannot change.
    super(_bindingComponent, _root, _localFieldCount);
    this.yearlyPlanLayout = yearlyPlanLayout;
    this.closeButton = closeButton;
    this.monthlyPlanLayout = monthlyPlanLayout;
    this.contentLayout = contentLayout;
    this.coverImage = coverImage;
    this.progressBar = progressBar;
    this.sheetContent = sheetContent;
    this.benefitsList = benefitsList;
    this.yearlyDiscount = yearlyDiscount;
    this.yearlyDiscountedPrice = yearlyDiscountedPrice;
    this.yearlyBillingInfo = yearlyBillingInfo;
    this.yearlyPrice = yearlyPrice;
    this.yearlyPeriod = yearlyPeriod;
    this.yearlyPlanName = yearlyPlanName;
    this.txtChooseAMembershipPlan = txtChooseAMembershipPlan;
    this.monthlyDiscount = monthlyDiscount;
    this.monthlyDiscountedPrice = monthlyDiscountedPrice;
    this.monthlyBillingInfo = monthlyBillingInfo;
    this.monthlyPrice = monthlyPrice;
    this.monthlyPeriod = monthlyPeriod;
    this.monthlyPlanName = monthlyPlanName;
    this.membershipTitle = membershipTitle;
  }

  /**
   * Uses the data binding library's default component; with attachToRoot false the root only
   * supplies layout parameters.
   */
  public static AbstractPlansBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Marked deprecated; it takes an explicit binding component instead of the default one.
   */
  @Deprecated
  public static AbstractPlansBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object bindingComponent) {
    // The cast holds only when the binding generated for dialog_membership extends this class;
    // otherwise a ClassCastException is thrown.
    return (AbstractPlansBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_membership, root, attachToRoot, bindingComponent);
  }
}
