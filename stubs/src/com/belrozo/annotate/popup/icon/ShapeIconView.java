// Stand-in for the meeting module's annotation widgets (not available): a menu bar icon that shows
// a drawable, or a colour swatch drawn over a base drawable.
package com.belrozo.annotate.popup.icon;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class ShapeIconView extends AppCompatImageView {
    private int baseResId;

    public ShapeIconView(Context context) { super(context); }
    public ShapeIconView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Shows the drawable as it is, with no colour over it. */
    public void setShowDrawable(int resId) {
        clearColorFilter();
        setImageResource(resId);
    }

    public void setBaseDrawableWithResId(int resId) {
        baseResId = resId;
        setImageResource(resId);
    }

    public int getBaseResId() { return baseResId; }

    /** Shows drawableResId tinted with the colour that colorResId names. */
    public void setShowColorForSpecialDrawable(int colorResId, int drawableResId) {
        setImageResource(drawableResId);
        setColorFilter(ContextCompat.getColor(getContext(), colorResId), PorterDuff.Mode.SRC_IN);
    }

    public void setShowColor(int color) {
        if (baseResId != 0) setImageResource(baseResId);
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
