/*
 * Keeps a video card's container, progress bar and VideoView as final public fields; a subclass
 * locates them and hands them to the protected constructor, which stores each one once.
 */
package app.chat.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class VideoBinding extends ViewDataBinding {
  public final MaterialCardView cardContainer;

  public final ProgressBar progressBar;

  public final VideoView videoView;

  protected VideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cardContainer, ProgressBar progressBar, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardContainer = cardContainer;
    this.progressBar = progressBar;
    this.videoView = videoView;
  }
}
