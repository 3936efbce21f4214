package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): the chart's legend. The LineChart stand-in keeps its
 * settings but draws no legend.
 */
public class Legend extends ComponentBase {
}
