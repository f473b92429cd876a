// Stand-in for MPAndroidChart's LineDataSet: a line's entries and how the line and its fill are drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet {
    /**
     * Only LINEAR and CUBIC_BEZIER exist here, while MPAndroidChart's LineDataSet.Mode also has
     * STEPPED and HORIZONTAL_BEZIER.
     */
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private Mode mode = Mode.LINEAR;
    private boolean drawFilled;
    private boolean drawCircles = true;
    private int fillColor = 0xFF8CEAFF;
    private int fillAlpha = 85;

    public LineDataSet(final List<Entry> entries, final String label) {
        super(entries, label);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(final Mode mode) {
        this.mode = mode;
    }

    public void setDrawFilled(final boolean enabled) {
        drawFilled = enabled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawCircles(final boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(final int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public void setFillAlpha(final int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }
}
