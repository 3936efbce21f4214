package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served): the data sets a LineChart draws. Value labels are
 * never drawn by the stand-in; the flag is kept only.
 */
public class LineData {

    private final List<LineDataSet> dataSets = new ArrayList<>();
    private boolean drawValues = true;

    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
