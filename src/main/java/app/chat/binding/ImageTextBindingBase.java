/*
 * Keeps final references to one image view and one text view for a ViewDataBinding subclass, which
 * passes both views in after mapping its layout; nothing here inflates or binds data.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBindingBase extends ViewDataBinding  {

    public final AppCompatImageView imageView;

    public final AppCompatTextView textView;

    protected ImageTextBindingBase(final Object extraMessages, final View root, final int rotateId, final AppCompatImageView imageView, final AppCompatTextView textView) {

        super(extraMessages, root, rotateId);

        this.imageView = imageView;

        this.textView = textView;

    }

}
