/*
 * Maps each inflated layout of this module to its generated binding class for the data binding
 * runtime. A static table turns a layout id into a local index from 1 to 23. getDataBinder
 * switches on that index, checks the root view's tag against the expected "layout/<name>_0"
 * string, and either constructs the matching binding or throws. A second static table maps the
 * other way, from tag string to layout id, and serves getLayoutId. collectDependencies returns the
 * mappers of three other modules, and convertBrIdToString resolves only the _all id.
 */
package com.galridex.learn.reader;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.BlockedUserItemBinding;
import app.ui.binding.BlockedUsersBinding;
import app.ui.binding.DiscountBinding;
import app.ui.binding.ConfirmDialogBinding;
import app.ui.binding.MembershipPlansBinding;
import binding.MessageFragment;
import app.ui.binding.OnboardingBinding;
import app.ui.binding.PhoneInputBinding;
import app.ui.binding.PhoneStateBinding;
import binding.Placeable;
import app.ui.binding.ProgressLayoutBinding;
import app.ui.binding.RadioButtonBinding;
import app.ui.binding.RadioGroupBinding;
import app.ui.binding.RegisterFormBinding;
import app.ui.binding.SignUpBinding;
import app.ui.binding.TextInputFieldBindingImpl;
import app.ui.binding.TextOnlyBinding;
import app.ui.binding.TitleDateBinding;
import app.ui.binding.UploadBinding;
import app.ui.binding.AccountDeletionBinding;
import binding.MarketingConsentDialogBinding;
import binding.ListPickerFieldBinding;
import binding.PromoCodesBinding;

import com.galridex.kautilya.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state, so every call works from the two static tables filled in the class
 * initializers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps layout resource ids to the internal binding index used in the switch below
  private static final SparseIntArray layoutIds = new SparseIntArray(23);

  static {
    // Indices start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
    // reads 0 as a layout that this mapper does not handle. Each index must match its case in the
    // switch. For example, item_field_date maps to 15, and case 15 builds TitleDateBinding.
    layoutIds.put(R.layout.activity_blocked_users, 1);
    layoutIds.put(R.layout.activity_create_new_account, 2);
    layoutIds.put(R.layout.activity_custom_fields, 3);
    layoutIds.put(R.layout.activity_email_phone_login, 4);
    layoutIds.put(R.layout.activity_report_block, 5);
    layoutIds.put(R.layout.dialog_code_applied, 6);
    layoutIds.put(R.layout.dialog_marketing_consent, 7);
    layoutIds.put(R.layout.dialog_membership, 8);
    layoutIds.put(R.layout.dialog_report_block, 9);
    layoutIds.put(R.layout.fragment_already_enrolled, 10);
    layoutIds.put(R.layout.fragment_billing_details, 11);
    layoutIds.put(R.layout.fragment_payment_failed, 12);
    layoutIds.put(R.layout.fragment_promo_codes, 13);
    layoutIds.put(R.layout.item_blocked_user, 14);
    layoutIds.put(R.layout.item_field_date, 15);
    layoutIds.put(R.layout.item_field_input_layout, 16);
    layoutIds.put(R.layout.item_field_list_picker, 17);
    layoutIds.put(R.layout.item_field_phone_number, 18);
    layoutIds.put(R.layout.item_field_radio_button, 19);
    layoutIds.put(R.layout.item_field_radio_group, 20);
    layoutIds.put(R.layout.item_field_upload_image, 21);
    layoutIds.put(R.layout.item_membership_checklist, 22);
    // This is the 23rd entry, which matches the initial capacity passed to the SparseIntArray, so
    // filling the table needs no resize.
    layoutIds.put(R.layout.layout_progress_light, 23);
  }

  /**
   * Builds a new list on each call, holding one new mapper for each of three other modules, so
   * layouts that are not in this table can be resolved by those mappers.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.community.DataBinderMapperImpl());
    result.add(new paytm.assist.easypay.easypay.appinvoke.DataBinderMapperImpl());
    return result;
  }

  /**
   * Looks the layout id up in layoutIds. An unknown id gives index 0, so the switch is skipped and
   * the method returns null. For a known id, the root view must carry the exact tag for that
   * layout. A missing tag throws RuntimeException, and a different tag, such as
   * "layout/item_field_date_1" for item_field_date, throws IllegalArgumentException with the
   * received tag in the message.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to belong to this mapper, so views from other
      // modules' layouts are never required to have a tag here.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case calls equals on the string literal, so a tag that is not a String fails the
      // comparison and leads to IllegalArgumentException rather than a ClassCastException. Each
      // successful case returns a new binding for the given view and component, and nothing is
      // cached.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_blocked_users_0".equals(tag)) {
            return new BlockedUsersBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_blocked_users is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_create_new_account_0".equals(tag)) {
            return new SignUpBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_new_account is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_custom_fields_0".equals(tag)) {
            return new OnboardingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_custom_fields is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_email_phone_login_0".equals(tag)) {
            return new RegisterFormBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_email_phone_login is invalid. Received: " + tag);
        }
        // This case and case 12 build their bindings from the binding package, while most other
        // cases use app.ui.binding. The imports decide which class is built, so changing a case
        // means checking its import.
        case  5: {
          if ("layout/activity_report_block_0".equals(tag)) {
            return new Placeable(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_report_block is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/dialog_code_applied_0".equals(tag)) {
            return new DiscountBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_code_applied is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/dialog_marketing_consent_0".equals(tag)) {
            return new MarketingConsentDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_marketing_consent is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dialog_membership_0".equals(tag)) {
            return new MembershipPlansBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_membership is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/dialog_report_block_0".equals(tag)) {
            return new ConfirmDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_report_block is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_already_enrolled_0".equals(tag)) {
            return new AccountDeletionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_already_enrolled is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_billing_details_0".equals(tag)) {
            return new PhoneStateBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_billing_details is invalid. Received: " + tag);
        }
        // The layout name and the binding class have to stay paired as in layoutIds and
        // layoutTags. Otherwise a tag that getLayoutId resolves would lead to a different binding
        // here.
        case  12: {
          if ("layout/fragment_payment_failed_0".equals(tag)) {
            return new MessageFragment(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_payment_failed is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_promo_codes_0".equals(tag)) {
            return new PromoCodesBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_promo_codes is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/item_blocked_user_0".equals(tag)) {
            return new BlockedUserItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_blocked_user is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/item_field_date_0".equals(tag)) {
            return new TitleDateBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_field_date is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/item_field_input_layout_0".equals(tag)) {
            return new TextInputFieldBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_field_input_layout is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/item_field_list_picker_0".equals(tag)) {
            return new ListPickerFieldBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_field_list_picker is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/item_field_phone_number_0".equals(tag)) {
            return new PhoneInputBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_field_phone_number is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/item_field_radio_button_0".equals(tag)) {
            return new RadioButtonBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_button is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/item_field_radio_group_0".equals(tag)) {
            return new RadioGroupBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_field_radio_group is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/item_field_upload_image_0".equals(tag)) {
            return new UploadBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_field_upload_image is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/item_membership_checklist_0".equals(tag)) {
            return new TextOnlyBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_membership_checklist is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/layout_progress_light_0".equals(tag)) {
            return new ProgressLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_progress_light is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids that are not in layoutIds, because every known index returns or
    // throws inside its case.
    return null;
  }

  /**
   * Handles layouts whose root is several views. A null or empty array returns null before any
   * lookup. For a known layout id, only the first view's tag is checked, and a missing tag throws
   * the same RuntimeException as the single-view form.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps each root view tag to its layout id, for binding a view whose layout id is not known.
   */
  private static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(23);

  static {
    // Holds the same 23 layouts in the same order as layoutIds, so a layout added to one table has
    // to be added to the other and to the switch.
    layoutTags.put("layout/activity_blocked_users_0", R.layout.activity_blocked_users);
    layoutTags.put("layout/activity_create_new_account_0", R.layout.activity_create_new_account);
    layoutTags.put("layout/activity_custom_fields_0", R.layout.activity_custom_fields);
    layoutTags.put("layout/activity_email_phone_login_0", R.layout.activity_email_phone_login);
    layoutTags.put("layout/activity_report_block_0", R.layout.activity_report_block);
    layoutTags.put("layout/dialog_code_applied_0", R.layout.dialog_code_applied);
    layoutTags.put("layout/dialog_marketing_consent_0", R.layout.dialog_marketing_consent);
    layoutTags.put("layout/dialog_membership_0", R.layout.dialog_membership);
    layoutTags.put("layout/dialog_report_block_0", R.layout.dialog_report_block);
    layoutTags.put("layout/fragment_already_enrolled_0", R.layout.fragment_already_enrolled);
    layoutTags.put("layout/fragment_billing_details_0", R.layout.fragment_billing_details);
    layoutTags.put("layout/fragment_payment_failed_0", R.layout.fragment_payment_failed);
    layoutTags.put("layout/fragment_promo_codes_0", R.layout.fragment_promo_codes);
    layoutTags.put("layout/item_blocked_user_0", R.layout.item_blocked_user);
    layoutTags.put("layout/item_field_date_0", R.layout.item_field_date);
    layoutTags.put("layout/item_field_input_layout_0", R.layout.item_field_input_layout);
    layoutTags.put("layout/item_field_list_picker_0", R.layout.item_field_list_picker);
    layoutTags.put("layout/item_field_phone_number_0", R.layout.item_field_phone_number);
    layoutTags.put("layout/item_field_radio_button_0", R.layout.item_field_radio_button);
    layoutTags.put("layout/item_field_radio_group_0", R.layout.item_field_radio_group);
    layoutTags.put("layout/item_field_upload_image_0", R.layout.item_field_upload_image);
    layoutTags.put("layout/item_membership_checklist_0", R.layout.item_membership_checklist);
    layoutTags.put("layout/layout_progress_light_0", R.layout.layout_progress_light);
  }

  /**
   * Returns the layout id for a root view tag, or 0 when the tag is null or not in the table. For
   * example, "layout/item_blocked_user_0" gives the item_blocked_user layout id, and
   * "layout/other_0" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is turned straight into a null result. The Integer is unboxed only in the next
    // line, after its own null check, so an unknown tag returns 0 instead of throwing
    // NullPointerException.
    Integer layoutId = tag == null ? null : layoutTags.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  /**
   * Gives the name "_all" for that one id and null for every other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == BR._all ? "_all" : null;
  }
}
