/*
 * Draws a three-colour ring from two angles set by setDonutChartIndexes, which stores them and
 * requests a redraw.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring split into correct (green), incorrect (red) and skipped (grey) arcs. The first two are
 * given as angles out of 360; skipped takes the rest.
 */
public class DonutChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int correctAngle;
    private int incorrectAngle;

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setDonutChartIndexes(int correctAngle, int incorrectAngle) {
        this.correctAngle = correctAngle;
        this.incorrectAngle = incorrectAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a sixth of the shorter side thick and is inset by half a stroke so it is not
        // clipped. A 300×240 view gives stroke 40 and bounds 20,20 to 280,220.
        float stroke = Math.min(getWidth(), getHeight()) / 6f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.rgb(76, 175, 121));
        // Angles start at -90, the top, and run clockwise. Correct 90 and incorrect 45 give green
        // from 12 to 3 o'clock, red to half past four, and grey for the remaining 225 degrees.
        canvas.drawArc(bounds, -90, correctAngle, false, paint);
        paint.setColor(Color.rgb(235, 80, 84));
        canvas.drawArc(bounds, -90 + correctAngle, incorrectAngle, false, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, -90 + correctAngle + incorrectAngle, 360 - correctAngle - incorrectAngle, false, paint);
    }
}
