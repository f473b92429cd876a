// Stand-in for MPAndroidChart's ChartData: a chart's data sets and the bounds of all their entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {
    private final List<T> dataSets;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    protected ChartData(final List<T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
        notifyDataChanged();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void addDataSet(final T dataSet) {
        dataSets.add(dataSet);
        notifyDataChanged();
    }

    // Ignored when there is no data set at that index.
    public void addEntry(final Entry entry, final int dataSetIndex) {
        if (dataSetIndex < 0 || dataSetIndex >= dataSets.size())
            return;
        dataSets.get(dataSetIndex).addEntry(entry);
        notifyDataChanged();
    }

    // Recomputes the bounds; all zero without entries.
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (final T dataSet : dataSets) {
            for (final Entry entry : dataSet.getEntries()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        // With no entries the bounds are zeroed here, while the library leaves them at their
        // starting values of plus and minus Float.MAX_VALUE.
        if (xMin > xMax) {
            xMin = xMax = yMin = yMax = 0f;
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
