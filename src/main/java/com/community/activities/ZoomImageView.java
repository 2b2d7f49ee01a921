/*
 * Pinch zoom: a ScaleGestureDetector receives every touch and scales the whole view about its
 * pivot, clamped between 1 and MAX_SCALE.
 */
package com.community.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that the user can pinch to zoom, between its own size and four times that.
 */
public class ZoomImageView extends AppCompatImageView {
  private static final float MAX_SCALE = 4f;

  private final ScaleGestureDetector scaleDetector;

  public ZoomImageView(Context context) {
    this(context, null);
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    scaleDetector = new ScaleGestureDetector(context,
        new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector detector) {
            // Each step builds on the current scaleX, so gestures compound: at 3.5 a factor of 1.5
            // gives 5.25, clamped to 4, and at 1 a factor of 0.8 clamps to 1.
            float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
            setScaleX(scale);
            setScaleY(scale);
            return true;
          }
        });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    // Returning true claims the whole gesture, so later pointer events keep reaching the detector.
    return true;
  }
}
