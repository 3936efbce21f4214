package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): a vertical axis on the left or right of the chart.
 */
public class YAxis extends AxisBase {

    /** Which y axis a data set is scaled against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;
    private boolean startAtZero;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    /**
     * When set, the axis range includes zero even if every value is above it.
     */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }
}
