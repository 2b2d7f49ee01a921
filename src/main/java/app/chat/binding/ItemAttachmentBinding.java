/*
 * Wraps one composer attachment row. The constructor looks up fifteen child views by id once and
 * keeps them in public final fields, and inflate builds the row from item_attachment. The media,
 * audio and file card layouts all live in the same view tree, and this binding sets no visibility
 * or content itself. It keeps no state beyond the root and the views it found.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.galridex.kautilya.reader.R;

/**
 * Binds the item_attachment layout: a file picked in the composer, shown as an image or video
 * tile, an audio player or a file row, with its upload progress, remove and retry controls.
 */
public final class ItemAttachmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout mediaLayout;

  @NonNull
  public final AppCompatImageView ivImage;

  @NonNull
  public final AppCompatImageView playButton;

  @NonNull
  public final AppCompatTextView durationText;

  /**
   * ibPlayPause, audioSeekbar and txtAudioDuration are looked up from the root, not through this
   * container.
   */
  @NonNull
  public final LinearLayout audioLayout;

  @NonNull
  public final AppCompatImageButton ibPlayPause;

  @NonNull
  public final AppCompatSeekBar audioSeekbar;

  @NonNull
  public final AppCompatTextView txtAudioDuration;

  @NonNull
  public final LinearLayout fileLayout;

  @NonNull
  public final AppCompatImageView fileIcon;

  @NonNull
  public final AppCompatTextView fileNameText;

  @NonNull
  public final AppCompatTextView fileSizeText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatImageButton deleteButton;

  @NonNull
  public final AppCompatTextView retryButton;

  private ItemAttachmentBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
    // Several fields are named unlike their ids: mediaLayout is card_image, fileLayout is
    // card_other_attachments, progressBar is linear_progress_bar, deleteButton is ib_close and
    // retryButton is txt_retry.
    this.mediaLayout = rootView.findViewById(R.id.card_image);
    this.ivImage = rootView.findViewById(R.id.iv_image);
    this.playButton = rootView.findViewById(R.id.iv_play);
    this.durationText = rootView.findViewById(R.id.txt_video_duration);
    this.audioLayout = rootView.findViewById(R.id.card_audio);
    this.ibPlayPause = rootView.findViewById(R.id.ib_play_pause);
    this.audioSeekbar = rootView.findViewById(R.id.audio_seekbar);
    this.txtAudioDuration = rootView.findViewById(R.id.txt_audio_duration);
    this.fileLayout = rootView.findViewById(R.id.card_other_attachments);
    this.fileIcon = rootView.findViewById(R.id.iv_file_icon);
    this.fileNameText = rootView.findViewById(R.id.txt_file_name);
    this.fileSizeText = rootView.findViewById(R.id.txt_file_size);
    this.progressBar = rootView.findViewById(R.id.linear_progress_bar);
    this.deleteButton = rootView.findViewById(R.id.ib_close);
    this.retryButton = rootView.findViewById(R.id.txt_retry);
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the returned view is the layout's root. The parent, when given, only
    // supplies layout parameters until the view is added below.
    View root = inflater.inflate(R.layout.item_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires item_attachment's root to be a RelativeLayout.
    return new ItemAttachmentBinding((RelativeLayout) root);
  }
}
