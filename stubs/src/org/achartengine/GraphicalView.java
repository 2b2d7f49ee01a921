// Stand-in for AChartEngine's GraphicalView (not served): draws a line chart of the dataset with
// its renderers: background, x text labels, y scale, each series as points joined by lines, and
// the point values when asked.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /**
     * This stub draws no chart title, axis titles, legend or grid, which AChartEngine's line chart
     * draws from the renderer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        if (r.isApplyBackgroundColor()) canvas.drawColor(r.getBackgroundColor());
        int[] m = r.getMargins();
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        double minX = r.getXAxisMin(), maxX = r.getXAxisMax(), maxY = r.getYAxisMax();
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                if (Double.isNaN(minX) || series.getX(i) < minX) minX = series.getX(i);
                if (Double.isNaN(maxX) || series.getX(i) > maxX) maxX = series.getX(i);
                if (Double.isNaN(maxY) || series.getY(i) > maxY) maxY = series.getY(i);
            }
        }
        if (Double.isNaN(minX) || Double.isNaN(maxX) || maxX <= minX) { minX = 0; maxX = 1; }
        // The y scale always starts at 0 here, unlike AChartEngine, which starts at the data's
        // lowest y unless a minimum is set.
        if (Double.isNaN(maxY) || maxY <= 0) maxY = 1;

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1f);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setTextSize(r.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        // Only added text labels go under the x axis here; AChartEngine also draws numeric x
        // labels per the xLabels count.
        for (java.util.Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            float x = (float) (left + (label.getKey() - minX) / (maxX - minX) * (right - left));
            canvas.drawText(label.getValue(), x, bottom + r.getLabelsTextSize(), paint);
        }
        int yLabels = Math.max(r.getYLabels(), 1);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= yLabels; i++) {
            double value = maxY * i / yLabels;
            float y = (float) (bottom - value / maxY * (bottom - top));
            canvas.drawText(String.valueOf(Math.round(value)), left - 4, y, paint);
        }

        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = s < r.getSeriesRenderers().size() ? r.getSeriesRenderers().get(s) : new XYSeriesRenderer();
            paint.setColor(sr.getColor());
            float prevX = 0, prevY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - minX) / (maxX - minX) * (right - left));
                float y = (float) (bottom - series.getY(i) / maxY * (bottom - top));
                paint.setStrokeWidth(sr.getLineWidth());
                if (i > 0) canvas.drawLine(prevX, prevY, x, y, paint);
                paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setStrokeWidth(sr.getPointStrokeWidth());
                canvas.drawCircle(x, y, sr.getPointStrokeWidth(), paint);
                paint.setStyle(Paint.Style.FILL);
                if (sr.isDisplayChartValues()) {
                    paint.setTextSize(sr.getChartValuesTextSize());
                    paint.setTextAlign(sr.getChartValuesTextAlign());
                    canvas.drawText(String.valueOf(series.getY(i)), x, y - sr.getChartValuesSpacing(), paint);
                }
                prevX = x;
                prevY = y;
            }
        }
    }
}
