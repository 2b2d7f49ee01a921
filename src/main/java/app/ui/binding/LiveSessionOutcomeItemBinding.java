/*
 * Binds one live_session_outcomes_item view, a MaterialCardView holding an icon, a title and a
 * description, to typed fields. inflate creates the card and passes it to bind. bind looks up the
 * three children by ID and throws NullPointerException with the name of the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.IcoMoonFont;

public final class LiveSessionOutcomeItemBinding implements ViewBinding {

    private final MaterialCardView mRootView;
    public final AppCompatTextView outcomeDescription;
    /**
     * Typed as IcoMoonFont, so the view with ID outcome_icon must be that class or a subclass, or
     * the cast in bind throws ClassCastException.
     */
    public final IcoMoonFont outcomeIcon;
    public final AppCompatTextView outcomeTitle;

    private LiveSessionOutcomeItemBinding(MaterialCardView rootView, AppCompatTextView outcomeDescription, IcoMoonFont outcomeIcon, AppCompatTextView outcomeTitle) {
        this.mRootView = rootView;
        this.outcomeDescription = outcomeDescription;
        this.outcomeIcon = outcomeIcon;
        this.outcomeTitle = outcomeTitle;
    }

    @Override
    public MaterialCardView getRoot() {
        return mRootView;
    }


    /**
     * Lookup order is description, then icon, then title. id follows each lookup, so the thrown
     * message names the first absent view, and the root is cast to MaterialCardView only after all
     * three are found.
     */
    public static LiveSessionOutcomeItemBinding bind(View itemView) {
        int id;
        missingId:
        {
            id = R.id.outcome_description;
            AppCompatTextView outcomeDescription = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.outcome_description);
            if (outcomeDescription != null) {
                id = R.id.outcome_icon;
                IcoMoonFont outcomeIcon = (IcoMoonFont) ViewBindings.findChildViewById(itemView, R.id.outcome_icon);
                if (outcomeIcon != null) {
                    id = R.id.outcome_title;
                    AppCompatTextView outcomeTitle = (AppCompatTextView) ViewBindings.findChildViewById(itemView, R.id.outcome_title);
                    if (outcomeTitle != null) {
                        return new LiveSessionOutcomeItemBinding((MaterialCardView) itemView,
                                outcomeDescription,
                                outcomeIcon,
                                outcomeTitle);
                    }
                }
            }
        }
        String missingId = itemView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    public static LiveSessionOutcomeItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Created unattached so bind receives the card itself. parent only supplies layout params
        // and must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.live_session_outcomes_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
