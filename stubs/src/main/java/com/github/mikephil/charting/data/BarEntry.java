// Stand-in for MPAndroidChart's BarEntry: one bar, at position x with length y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(final float x, final float y) {
        super(x, y);
    }
}
