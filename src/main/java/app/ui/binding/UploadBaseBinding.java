/*
 * Abstract data-binding base holding a card, its cover image and a title text; UploadBinding casts
 * mapped views into these fields, while the binding component, root and localFieldCount pass
 * unchanged to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class UploadBaseBinding extends ViewDataBinding {

public final MaterialCardView rootCard;

public final AppCompatImageView coverImage;

public final AppCompatTextView titleText;

protected UploadBaseBinding(Object bindingComponent, View root,
        int localFieldCount, MaterialCardView rootCard,
        AppCompatImageView coverImage, AppCompatTextView titleText) {
    super(bindingComponent, root, localFieldCount);
    this.rootCard = rootCard;
    this.coverImage = coverImage;
    this.titleText = titleText;
}
}
