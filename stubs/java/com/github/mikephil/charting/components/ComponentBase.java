package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): what every chart component has, whether it is shown
 * and its text colour.
 */
public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor = 0xff000000;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
