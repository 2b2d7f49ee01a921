/*
 * Binds a testimonial card: a MaterialCardView root with the course view, the testimonial text,
 * the name, the designation and the profile picture. bind casts the root and the constructor looks
 * up each child through Views.find. The lookups run from course view to profile picture, and the
 * first missing id throws NullPointerException. inflate inflates the layout detached, attaches it
 * on request, then binds.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.galridex.kautilya.reader.R;

/** Binding for fragment_testimonial: one learner's words about a live session, on a card. */
public final class TestimonialFragmentBinding implements ViewBinding {
    private final MaterialCardView root;
    public final MaterialCardView card;
    public final View fromCourseView;
    public final AppCompatTextView testimonialText;
    public final AppCompatTextView nameText;
    public final AppCompatTextView designationText;
    public final AppCompatImageView profilePic;

    private TestimonialFragmentBinding(MaterialCardView root) {
        this.root = root;
        // card is the root object itself, so the two fields are interchangeable.
        this.card = root;
        // fromCourseView is typed as a plain View, so callers can only use View methods on it
        // without a cast.
        this.fromCourseView = Views.find(root, R.id.from_course_view);
        this.testimonialText = Views.find(root, R.id.testimonial_text);
        this.nameText = Views.find(root, R.id.name);
        this.designationText = Views.find(root, R.id.designation);
        this.profilePic = Views.find(root, R.id.profile_pic);
    }

    @Override
    public MaterialCardView getRoot() {
        return root;
    }

    /**
     * Casts without checking; a root of another type fails with ClassCastException before any
     * child is looked up.
     */
    public static TestimonialFragmentBinding bind(View rootView) {
        return new TestimonialFragmentBinding((MaterialCardView) rootView);
    }

    public static TestimonialFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the card root that bind expects. A true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_testimonial, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }
}
