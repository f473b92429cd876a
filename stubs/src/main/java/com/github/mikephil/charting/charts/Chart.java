// Stand-in for MPAndroidChart's Chart: a View holding chart data, its components and the area it is drawn in.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private T data;
    /**
     * This stub never draws the description, the legend, the right axis, or any axis or grid
     * lines, while the library draws each of these that is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    /**
     * This stub handles no touch events, so these three flags change nothing, while in the library
     * they turn gestures, dragging and pinch-zooming on or off.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    /**
     * This flag is only stored here, while the library fills the grid area with a background
     * colour when it is set.
     */
    private boolean drawGridBackground;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    // Fraction of each value drawn, raised from 0 to 1 by animateY.
    protected float phaseY = 1f;

    protected Chart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(final T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null)
            data.notifyDataChanged();
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // In pixels.
    public void setViewPortOffsets(final float left, final float top, final float right, final float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    protected RectF getContentRect() {
        return new RectF(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
    }

    public void setTouchEnabled(final boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDragEnabled(final boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(final boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setDrawGridBackground(final boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    // The widest x range shown at once; a wider data range is cut to its first part.
    public void setVisibleXRangeMaximum(final float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public float getVisibleXRangeMaximum() {
        return visibleXRangeMaximum;
    }

    // Grows the drawn values from 0 to their full size.
    public void animateY(final int durationMillis) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        phaseY = 0f;
        animator.start();
    }

    protected float dpToPx(final float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    // The value the value axis starts at: its set minimum, else the smaller of 0 and the data minimum.
    protected static float axisStart(final YAxis axis, final ChartData<?> data) {
        return Float.isNaN(axis.getAxisMinimum()) ? Math.min(0f, data.getYMin()) : axis.getAxisMinimum();
    }
}
