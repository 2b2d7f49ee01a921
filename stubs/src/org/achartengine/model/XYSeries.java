// Stand-in for AChartEngine's XYSeries (not served): a titled list of x,y points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        // Keeps points in call order, repeated x values included, unlike AChartEngine, which sorts
        // points by x and shifts a repeated x slightly.
        points.add(new double[]{x, y});
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
