// Stand-in for MPAndroidChart's BarData: the bar data sets of a bar chart and the bar width.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(final BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    // As a fraction of the space between two x positions.
    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(final float barWidth) {
        this.barWidth = barWidth;
    }
}
