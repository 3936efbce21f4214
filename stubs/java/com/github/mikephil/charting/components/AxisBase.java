package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): settings shared by the x and y axes. The LineChart
 * stand-in draws no axis lines, grid or labels; of these only spaceMax affects the plot.
 */
public abstract class AxisBase extends ComponentBase {

    protected int axisLineColor = 0xff808080;
    protected int gridColor = 0xff808080;
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected float spaceMax = 0f;

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /**
     * Extra room after the largest value, in axis units.
     */
    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    public float getSpaceMax() {
        return spaceMax;
    }
}
