// Stand-in for AChartEngine's XYSeriesRenderer (not served): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Paint;

import org.achartengine.chart.PointStyle;

/**
 * In this stub the class has no superclass, while AChartEngine's XYSeriesRenderer extends
 * SimpleSeriesRenderer, which holds the color and chart-value settings, so code expecting a
 * SimpleSeriesRenderer cannot take this one.
 */
public class XYSeriesRenderer {

    int color = 0xFF0000FF;
    PointStyle pointStyle;
    float pointStrokeWidth = 1f;
    boolean fillPoints = true;
    float chartValuesSpacing;
    float chartValuesTextSize = 10f;
    Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
    float lineWidth = 1f;
    boolean displayChartValues;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setChartValuesSpacing(float spacing) {
        chartValuesSpacing = spacing;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public void setChartValuesTextAlign(Paint.Align align) {
        chartValuesTextAlign = align;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public Paint.Align getChartValuesTextAlign() {
        return chartValuesTextAlign;
    }

    public float getChartValuesSpacing() {
        return chartValuesSpacing;
    }
}
