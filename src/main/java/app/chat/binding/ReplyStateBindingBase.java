/*
 * Holds final references to a MaterialButton, a ProgressBar, a RelativeLayout, a RecyclerView and
 * two text views for a ViewDataBinding subclass. The constructor forwards its first three
 * arguments to ViewDataBinding and stores the six views in order. A subclass must therefore match
 * the parameter order exactly, and the two AppCompatTextView arguments can be swapped without a
 * compile error.
 */
package app.chat.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

public abstract class ReplyStateBindingBase extends ViewDataBinding  {

    public final MaterialButton joinButton;

    public final ProgressBar progressBar;

    public final RelativeLayout noPermissionLayout;

    public final RecyclerView repliesList;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    protected ReplyStateBindingBase(final Object extraMessages, final View root, final int rotateId, final MaterialButton joinButton, final ProgressBar progressBar, final RelativeLayout noPermissionLayout, final RecyclerView repliesList, final AppCompatTextView titleText, final AppCompatTextView subtitleText) {

        super(extraMessages, root, rotateId);

        this.joinButton = joinButton;

        this.progressBar = progressBar;

        this.noPermissionLayout = noPermissionLayout;

        this.repliesList = repliesList;

        this.titleText = titleText;

        this.subtitleText = subtitleText;

    }

}
