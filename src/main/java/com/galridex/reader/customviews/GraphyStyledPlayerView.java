package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * The player view of the video screens: ExoPlayer's styled player view.
 */
public class GraphyStyledPlayerView extends StyledPlayerView {
  public GraphyStyledPlayerView(Context context) {
    super(context);
  }

  public GraphyStyledPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
