/*
 * Exposes the views of a reaction member row as public final fields and inflates the
 * item_reaction_member layout into a binding of this type. The views are the user picture card,
 * emoji text, user image, initials text and name text. The three-argument inflate passes
 * DataBindingUtil's default component to the four-argument overload, which calls
 * ViewDataBinding.inflateInternal and casts the result.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import app.community.layouts.LayoutIds;

public abstract class ReactionMemberBinding extends ViewDataBinding  {

    public final MaterialCardView cardUserPic;
    public final AppCompatTextView emojiText;
    public final AppCompatImageView userImage;
    public final AppCompatTextView initialsText;
    public final AppCompatTextView nameText;

    protected ReactionMemberBinding(Object bindingComponent, View root, int localFieldCount, MaterialCardView cardUserPic, AppCompatTextView emojiText, AppCompatImageView userImage, AppCompatTextView initialsText, AppCompatTextView nameText) {
        super(bindingComponent, root, localFieldCount);
        this.cardUserPic = cardUserPic;
        this.emojiText = emojiText;
        this.userImage = userImage;
        this.initialsText = initialsText;
        this.nameText = nameText;
    }

    public static ReactionMemberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ReactionMemberBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The cast throws ClassCastException if the binding made for item_reaction_member is not a
        // ReactionMemberBinding.
        return (ReactionMemberBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_reaction_member, root, attachToRoot, bindingComponent);
    }
}
