// Stand-in for AChartEngine's point styles (the library is not served): the one style called.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
