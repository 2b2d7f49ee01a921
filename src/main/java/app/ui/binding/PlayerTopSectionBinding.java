/*
 * Binds the fragment_exo_player_top_section layout: a LinearLayout holding a player view, its
 * container, a subtitle view, an artwork image and a debug text view. inflate builds the tree and
 * passes its root to bind. bind resolves the five children in a fixed order and throws
 * NullPointerException naming the first one absent. The root is held twice, returned by getRoot
 * and stored as containerLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.SubtitleView;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.customviews.GraphyStyledPlayerView;

public final class PlayerTopSectionBinding implements ViewBinding {

    private final LinearLayout mRootView;
    /**
     * Found by the ID debug_text_view, which differs from the field name.
     */
    public final TextView debugText;
    public final AppCompatImageView pipArtwork;
    public final FrameLayout playerContainer;
    /**
     * The view with ID player_view must be this custom player view class or a subclass, or the
     * cast in bind throws ClassCastException.
     */
    public final GraphyStyledPlayerView playerView;
    public final LinearLayout containerLayout;
    /**
     * An ExoPlayer SubtitleView found by the ID subtitle.
     */
    public final SubtitleView subtitleView;

    private PlayerTopSectionBinding(LinearLayout rootView, TextView debugText, AppCompatImageView pipArtwork, FrameLayout playerContainer, GraphyStyledPlayerView playerView, LinearLayout containerLayout, SubtitleView subtitleView) {
        this.mRootView = rootView;
        this.debugText = debugText;
        this.pipArtwork = pipArtwork;
        this.playerContainer = playerContainer;
        this.playerView = playerView;
        this.containerLayout = containerLayout;
        this.subtitleView = subtitleView;
    }

    @Override
    public LinearLayout getRoot() {
        return mRootView;
    }


    /**
     * Each id assignment precedes its lookup, so a null result drops out of the labelled block
     * with id naming that view. For example, if player_view is missing, debug_text_view,
     * pip_artwork and player_container pass and id is R.id.player_view. The subtitle view is then
     * never looked up.
     */
    public static PlayerTopSectionBinding bind(View itemView) {
        int id;
        missingId:
        {
            id = R.id.debug_text_view;
            TextView debugTextView = (TextView) ViewBindings.findChildViewById(itemView, R.id.debug_text_view);
            if (debugTextView != null) {
                id = R.id.pip_artwork;
                AppCompatImageView pipArtwork = (AppCompatImageView) ViewBindings.findChildViewById(itemView, R.id.pip_artwork);
                if (pipArtwork != null) {
                    id = R.id.player_container;
                    FrameLayout playerContainer = (FrameLayout) ViewBindings.findChildViewById(itemView, R.id.player_container);
                    if (playerContainer != null) {
                        id = R.id.player_view;
                        GraphyStyledPlayerView playerView = (GraphyStyledPlayerView) ViewBindings.findChildViewById(itemView, R.id.player_view);
                        if (playerView != null) {
                            // Cast after four children are found and before the subtitle lookup,
                            // so a root that is not a LinearLayout fails here with
                            // ClassCastException.
                            LinearLayout containerLayout = (LinearLayout) itemView;
                            id = R.id.subtitle;
                            SubtitleView subtitleView =
                                    (SubtitleView) ViewBindings.findChildViewById(itemView, R.id.subtitle);
                            if (subtitleView != null) {
                                return new PlayerTopSectionBinding(containerLayout,
                                        debugTextView,
                                        pipArtwork,
                                        playerContainer,
                                        playerView,
                                        containerLayout,
                                        subtitleView);
                            }
                        }
                    }
                }
            }
        }
        String missingId = itemView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    public static PlayerTopSectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as the layout root; attaching happens afterwards and needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.fragment_exo_player_top_section, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
