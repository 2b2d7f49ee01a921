/*
 * Binds the player's options sheet, whose LinearLayout root holds three option text views. inflate
 * is the only way to build it: it inflates the layout detached, attaches it to the parent on
 * request, and looks up the three views directly on the new root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.galridex.kautilya.reader.R;

/**
 * Views of player_controls, the player's options sheet: captions, quality and speed rows.
 */
public final class PlayerControlsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView firstOption;
    public final TextView secondOption;
    public final TextView thirdOption;

    private PlayerControlsBinding(LinearLayout rootView, TextView firstOption, TextView secondOption, TextView thirdOption) {
        this.rootView = rootView;
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the sheet's own root; a true attachToParent
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.player_controls, parent, false);
        if (attachToParent) parent.addView(root);
        // findViewById returns null for an id it cannot find, and that null is stored in the field
        // as is, with no missing-id exception as the other bindings raise. The cast needs a
        // LinearLayout root.
        return new PlayerControlsBinding((LinearLayout) root, root.findViewById(R.id.first_option),
                root.findViewById(R.id.second_option), root.findViewById(R.id.third_option));
    }
}
