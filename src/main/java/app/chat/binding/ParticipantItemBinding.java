/*
 * Data binding base for one audio room participant row. It holds typed references to the row's six
 * views, which the constructor sets once. Its static inflate methods build the row from
 * LayoutIds.item_audio_room_user and return it as this type.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

import com.google.android.material.card.MaterialCardView;

/**
 * Base for one audio room participant: picture or initials, name and the mic state.
 */
public abstract class ParticipantItemBinding extends ViewDataBinding {
  public final MaterialCardView hostControls;

  public final AppCompatImageView micIcon;

  public final AppCompatImageView profileImage;

  public final AppCompatTextView initials;

  public final AppCompatTextView mutedIcon;

  public final AppCompatTextView name;

  protected ParticipantItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView hostControls,
      AppCompatImageView micIcon,
      AppCompatImageView profileImage,
      AppCompatTextView initials,
      AppCompatTextView mutedIcon,
      AppCompatTextView name) {
    // The superclass is given the root view, the binding component and the local field count
    // before the view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.hostControls = hostControls;
    this.micIcon = micIcon;
    this.profileImage = profileImage;
    this.initials = initials;
    this.mutedIcon = mutedIcon;
    this.name = name;
  }

  public static ParticipantItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Passes the app-wide default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ParticipantItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      Object bindingComponent) {
    // inflateInternal builds the binding for this layout. The cast assumes that binding extends
    // ParticipantItemBinding, and a ClassCastException follows if it does not.
    return (ParticipantItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_audio_room_user, root, attachToRoot, bindingComponent);
  }
}
