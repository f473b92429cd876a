// Stand-in for MPAndroidChart's IndexAxisValueFormatter: labels axis position i with the i-th string.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] values;

    public IndexAxisValueFormatter(final String[] values) {
        this.values = values.clone();
    }

    @Override
    public String getFormattedValue(final float value) {
        final int index = Math.round(value);
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
