/*
 * Holds the seek bar, play/pause button and duration text of an audio player layout as public
 * final view fields that subclasses supply once through the constructor.
 */
package app.chat.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class AudioPlayerBinding extends ViewDataBinding  {

    public final AppCompatSeekBar audioSeekbar;
    public final AppCompatImageButton playPauseButton;
    public final AppCompatTextView durationText;

    /**
     * localFieldCount is handed to ViewDataBinding unchanged; AudioPlayerBindingImpl passes 0, so
     * no observable fields are tracked.
     */
    protected AudioPlayerBinding(Object bindingComponent, View root, int localFieldCount, AppCompatSeekBar audioSeekbar, AppCompatImageButton playPauseButton, AppCompatTextView durationText) {
        super(bindingComponent, root, localFieldCount);
        this.audioSeekbar = audioSeekbar;
        this.playPauseButton = playPauseButton;
        this.durationText = durationText;
    }
}
