// Stand-in for MPAndroidChart's BarDataSet: the entries of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet {
    public BarDataSet(final List<BarEntry> entries, final String label) {
        super(entries, label);
    }
}
