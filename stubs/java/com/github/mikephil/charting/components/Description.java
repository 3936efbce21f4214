package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): the chart's description text. The LineChart
 * stand-in keeps it but draws no description.
 */
public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
