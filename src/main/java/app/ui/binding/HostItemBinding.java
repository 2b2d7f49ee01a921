/*
 * Gives typed access to the views of the host_item card: inflate builds the card and hands it to
 * bind, which checks each required child by ID before creating the binding. Each lookup stores its
 * ID in id before searching, so breaking out of the labeled block lets a single exit path turn the
 * failed ID into a resource name for the NullPointerException. The root MaterialCardView is also
 * exposed as rootCard.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

public final class HostItemBinding implements ViewBinding {

private final MaterialCardView root;

public final AppCompatTextView designationText;

public final AppCompatTextView nameText;

public final AppCompatImageView profileImage;

public final MaterialCardView rootCard;

public final AppCompatTextView descriptionText;

private HostItemBinding(MaterialCardView root,
        AppCompatTextView designationText, AppCompatTextView nameText,
        AppCompatImageView profileImage, MaterialCardView rootCard,
        AppCompatTextView descriptionText) {
    this.root = root;
    this.designationText = designationText;
    this.nameText = nameText;
    this.profileImage = profileImage;
    this.rootCard = rootCard;
    this.descriptionText = descriptionText;
}

@Override
public MaterialCardView getRoot() {
    return root;
}

public static HostItemBinding bind(View rootView) {
    int id;
    // Lookups run in the order designation, name, profile_pic, txt_description, and only the first
    // missing one is reported; e.g. if name and txt_description are both absent, the message names
    // name.
    missingId: {
        id = R.id.designation;
        AppCompatTextView designationText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (designationText == null) {
            break missingId;
        }

        id = R.id.name;
        AppCompatTextView nameText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (nameText == null) {
            break missingId;
        }

        id = R.id.profile_pic;
        AppCompatImageView profileImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (profileImage == null) {
            break missingId;
        }

        // rootCard is the root cast, not a lookup, so it can never leave through the missing-ID
        // path; id still holds profile_pic until the next assignment.
        MaterialCardView rootCard = (MaterialCardView) rootView;

        id = R.id.txt_description;
        AppCompatTextView descriptionText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
        if (descriptionText == null) {
            break missingId;
        }

        return new HostItemBinding((MaterialCardView) rootView, designationText, nameText,
                profileImage, rootCard, descriptionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}

public static HostItemBinding inflate(LayoutInflater inflater,
        ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView after inflation, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.host_item, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}
}
