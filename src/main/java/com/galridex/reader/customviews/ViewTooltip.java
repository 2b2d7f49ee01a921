/*
 * Builds a popup tooltip with a fluent builder. on creates it for an anchor, each setter records
 * one option and returns the same object, and show turns the options into a rounded TextView
 * inside a PopupWindow placed according to position. show reads the options as they stand at that
 * moment, so it must come after the setters, and it returns the window so the caller can dismiss
 * it.
 */
package com.galridex.reader.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A short hint shown in a bubble beside a view: on(activity, view), then its look, then show(). */
public class ViewTooltip {
    public enum Position { LEFT, RIGHT, TOP, BOTTOM }

    private final Activity activity;
    private final View anchor;
    private boolean autoHide;
    private long duration;
    /**
     * Defaults: a dark grey bubble with square corners, shown above the anchor with a shadow, no
     * auto-hide, and not dismissed by taps.
     */
    private int color = Color.DKGRAY;
    private int corner;
    private boolean clickToHide;
    private Position position = Position.TOP;
    private boolean shadow = true;
    private CharSequence text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View anchor) {
        return new ViewTooltip(activity, anchor);
    }

    public ViewTooltip autoHide(boolean autoHide, long durationMillis) {
        this.autoHide = autoHide;
        this.duration = durationMillis;
        return this;
    }

    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip corner(int radius) {
        this.corner = radius;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip withShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ViewTooltip text(CharSequence text) {
        this.text = text;
        return this;
    }

    public PopupWindow show() {
        TextView bubble = new TextView(activity);
        bubble.setText(text);
        bubble.setTextColor(Color.WHITE);
        // This is 8 dp in pixels, used for padding and shadow elevation. At density 2 it is 16,
        // giving 32 px side padding and 16 px top and bottom padding.
        int pad = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        bubble.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(corner);
        bubble.setBackground(background);
        PopupWindow popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setElevation(shadow ? pad : 0);
        // With clickToHide, a tap outside the bubble or on it dismisses the popup.
        popup.setOutsideTouchable(clickToHide);
        if (clickToHide) bubble.setOnClickListener(v -> popup.dismiss());
        // The bubble is measured before showing, so its width and height are known for the LEFT
        // and TOP offsets.
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = bubble.getMeasuredWidth();
        int h = bubble.getMeasuredHeight();
        // showAsDropDown places the popup below the anchor's bottom-left corner, and the offsets
        // move it. Minus the anchor height aligns it with the anchor's top; minus the bubble
        // height then puts TOP fully above. Minus its width puts LEFT beside the left edge, and
        // plus the anchor width puts RIGHT beside the right edge.
        switch (position) {
            case BOTTOM: popup.showAsDropDown(anchor); break;
            case LEFT: popup.showAsDropDown(anchor, -w, -anchor.getHeight()); break;
            case RIGHT: popup.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight()); break;
            default: popup.showAsDropDown(anchor, 0, -anchor.getHeight() - h); break;
        }
        // The dismiss is posted on the bubble and runs after duration milliseconds.
        if (autoHide) bubble.postDelayed(popup::dismiss, duration);
        return popup;
    }
}
