// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with its colours and value text settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {
    private final List<Entry> entries = new ArrayList<>();
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private final List<Integer> valueColors = new ArrayList<>();
    private float valueTextSize = 17f;
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;

    protected DataSet(final List<? extends Entry> entries, final String label) {
        // The entries are copied, so later changes to the caller's list go unseen, while the
        // library keeps the caller's list itself.
        if (entries != null)
            this.entries.addAll(entries);
        this.label = label;
        colors.add(0xFF8CEAFF);
        valueColors.add(Color.BLACK);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void addEntry(final Entry entry) {
        entries.add(entry);
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(final List<Integer> colors) {
        this.colors = colors;
    }

    public void setColors(final int... colors) {
        this.colors = new ArrayList<>();
        for (final int color : colors)
            this.colors.add(color);
    }

    public List<Integer> getValueColors() {
        return valueColors;
    }

    // In dp.
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(final float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public ValueFormatter getValueFormatter() {
        // The formatter is null until set, while the library returns a default formatter in its
        // place.
        return valueFormatter;
    }

    public void setValueFormatter(final ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setDrawValues(final boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public String formatValue(final float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }
}
