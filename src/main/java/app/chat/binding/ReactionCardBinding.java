/*
 * Holds a reaction card's MaterialCardView, add-reaction image, more text and reactions count text
 * as public final fields, each set once by the constructor.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class ReactionCardBinding extends ViewDataBinding  {

    public final MaterialCardView card;
    public final AppCompatImageView addReactionButton;
    public final AppCompatTextView moreText;
    public final AppCompatTextView reactionsCountText;

    /**
     * The more text precedes the count text in the parameter order, so implementations must pass
     * them in that order.
     */
    protected ReactionCardBinding(Object bindingComponent, View root, int localFieldCount, MaterialCardView card, AppCompatImageView addReactionButton, AppCompatTextView moreText, AppCompatTextView reactionsCountText) {
        super(bindingComponent, root, localFieldCount);
        this.card = card;
        this.addReactionButton = addReactionButton;
        this.moreText = moreText;
        this.reactionsCountText = reactionsCountText;
    }
}
