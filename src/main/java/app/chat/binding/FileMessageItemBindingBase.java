/*
 * Holds direct references to the views of the LayoutIds.item_message_file layout: a seek bar, four
 * cards, an action button, three icons and four text views. It also offers the static entry points
 * that inflate that layout. Both inflate overloads end in ViewDataBinding.inflateInternal, which
 * builds the concrete binding whose constructor fills these final fields once. No binding
 * variables are declared, so the fields are the whole public surface.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.community.layouts.LayoutIds;

import com.google.android.material.card.MaterialCardView;

public abstract class FileMessageItemBindingBase extends ViewDataBinding  {

    public final AppCompatSeekBar seekBar;

    public final MaterialCardView firstCard;

    public final MaterialCardView secondCard;

    public final MaterialCardView thirdCard;

    public final MaterialCardView fourthCard;

    public final AppCompatImageButton actionButton;

    public final AppCompatImageView firstIcon;

    public final AppCompatImageView secondIcon;

    public final AppCompatImageView thirdIcon;

    public final AppCompatTextView firstText;

    public final AppCompatTextView secondText;

    public final AppCompatTextView thirdText;

    public final AppCompatTextView fourthText;

    /**
     * The first three arguments go straight to ViewDataBinding, and the rest are stored as given.
     * Because the fields are final, each view is fixed for the life of the binding. The subclass
     * must pass the views in this exact order: two arguments of the same widget type can be
     * swapped without a compile error.
     */
    protected FileMessageItemBindingBase(final Object extraMessages, final View root, final int rotateId, final AppCompatSeekBar seekBar, final MaterialCardView firstCard, final MaterialCardView secondCard, final MaterialCardView thirdCard, final MaterialCardView fourthCard, final AppCompatImageButton actionButton, final AppCompatImageView firstIcon, final AppCompatImageView secondIcon, final AppCompatImageView thirdIcon, final AppCompatTextView firstText, final AppCompatTextView secondText, final AppCompatTextView thirdText, final AppCompatTextView fourthText) {

        super(extraMessages, root, rotateId);

        this.seekBar = seekBar;

        this.firstCard = firstCard;

        this.secondCard = secondCard;

        this.thirdCard = thirdCard;

        this.fourthCard = fourthCard;

        this.actionButton = actionButton;

        this.firstIcon = firstIcon;

        this.secondIcon = secondIcon;

        this.thirdIcon = thirdIcon;

        this.firstText = firstText;

        this.secondText = secondText;

        this.thirdText = thirdText;

        this.fourthText = fourthText;

    }

    /**
     * Passes the process-wide default DataBindingComponent from DataBindingUtil, so this gives the
     * same result as calling the four-argument form with that component.
     */
    public static FileMessageItemBindingBase inflate(LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    @Deprecated

    public static FileMessageItemBindingBase inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final Object extraMessages) {

        // The cast throws ClassCastException if the binding registered for item_message_file does
        // not extend this class. As with LayoutInflater, attachToRoot true also adds the inflated
        // view to root.
        return (FileMessageItemBindingBase) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_message_file, root, attachToRoot, extraMessages);

    }

}
