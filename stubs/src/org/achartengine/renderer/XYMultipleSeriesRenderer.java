// Stand-in for AChartEngine's XYMultipleSeriesRenderer (not served): the chart's axes, labels,
// ranges and colours, and one renderer per series. Interaction settings (zoom, pan, click) are
// kept; the stand-in's chart is a static drawing.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    /**
     * VERTICAL leaves this stub's drawing unchanged, unlike AChartEngine, which turns the chart
     * for it.
     */
    Orientation orientation = Orientation.HORIZONTAL;
    /**
     * The chart and axis titles, their text sizes and the grid flags are kept but never drawn in
     * this stub, unlike AChartEngine, which draws them.
     */
    String chartTitle = "";
    String xTitle = "";
    String yTitle = "";
    float chartTitleTextSize = 15f;
    float axisTitleTextSize = 12f;
    float labelsTextSize = 10f;
    float legendTextSize = 12f;
    int legendHeight;
    int xLabels = 5;
    int yLabels = 5;
    float yLabelsPadding;
    Paint.Align xLabelsAlign = Paint.Align.CENTER;
    Paint.Align yLabelsAlign = Paint.Align.CENTER;
    /**
     * The typeface is never applied to this stub's labels, unlike AChartEngine, which draws its
     * chart text in it.
     */
    Typeface typeface = Typeface.DEFAULT;
    double xAxisMin = Double.NaN;
    double xAxisMax = Double.NaN;
    double yAxisMax = Double.NaN;
    double barSpacing;
    int backgroundColor = Color.BLACK;
    /**
     * The margins colour is never painted in this stub; AChartEngine fills the margins with it
     * when the background colour is applied.
     */
    int marginsColor = Color.BLACK;
    boolean applyBackgroundColor;
    int[] margins = {20, 30, 10, 20};
    boolean showGrid;
    boolean showGridX;
    boolean showGridY;
    boolean fitLegend;
    boolean antialiasing = true;
    boolean zoomButtonsVisible;
    boolean panX = true;
    boolean panY = true;
    boolean clickEnabled;
    boolean zoomX = true;
    boolean zoomY = true;
    boolean externalZoomEnabled;
    boolean inScroll;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setLegendHeight(int height) {
        legendHeight = height;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setXLabelsAlign(Paint.Align align) {
        xLabelsAlign = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setTextTypeface(String familyName, int style) {
        typeface = Typeface.create(familyName, style);
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public void setShowGridY(boolean show) {
        showGridY = show;
    }

    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomX = x;
        zoomY = y;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomX = enabled;
        zoomY = enabled;
    }

    public void setExternalZoomEnabled(boolean enabled) {
        externalZoomEnabled = enabled;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int[] getMargins() {
        return margins;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public java.util.Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public List<XYSeriesRenderer> getSeriesRenderers() {
        return seriesRenderers;
    }
}
