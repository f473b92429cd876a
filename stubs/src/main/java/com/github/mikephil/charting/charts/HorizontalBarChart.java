// Stand-in for MPAndroidChart's HorizontalBarChart: draws one horizontal bar per entry, x = 0 at the bottom,
// length scaled to the largest value, with the value text after the bar and the x-axis labels beside it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class HorizontalBarChart extends Chart<BarData> {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalBarChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final BarData data = getData();
        if (data == null)
            return;
        final RectF content = getContentRect();
        final float xMin = data.getXMin();
        // Each x from the minimum to the maximum gets a row, and the visible x range maximum is
        // not applied, while the library shows no more than that range at once.
        final float rowHeight = content.height() / (data.getXMax() - xMin + 1f);
        final float yMin = axisStart(getAxisLeft(), data);
        final float yRange = Math.max(data.getYMax() - yMin, Float.MIN_NORMAL);

        for (final BarDataSet set : data.getDataSets()) {
            final List<Entry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                final Entry entry = entries.get(i);
                final float centerY = rowCenter(content, entry.getX(), xMin, rowHeight);
                final float halfBar = data.getBarWidth() * rowHeight / 2f;
                final float right = content.left + (entry.getY() - yMin) * phaseY / yRange * content.width();
                barPaint.setColor(set.getColors().get(i % set.getColors().size()));
                canvas.drawRect(content.left, centerY - halfBar, right, centerY + halfBar, barPaint);

                if (set.isDrawValuesEnabled()) {
                    textPaint.setColor(set.getValueColors().get(i % set.getValueColors().size()));
                    textPaint.setTextSize(dpToPx(set.getValueTextSize()));
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(set.formatValue(entry.getY()), right + dpToPx(4f),
                            centerY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                }
            }
        }

        final XAxis xAxis = getXAxis();
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled())
            return;
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(dpToPx(xAxis.getTextSize()));
        final boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        textPaint.setTextAlign(top ? Paint.Align.LEFT : Paint.Align.RIGHT);
        final float labelX = top ? content.right + dpToPx(xAxis.getXOffset()) : content.left - dpToPx(xAxis.getXOffset());
        final float step = xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        final ValueFormatter formatter = xAxis.getValueFormatter();
        for (float x = xMin; x <= data.getXMax(); x += step) {
            // With no formatter set, the label is String.valueOf(x), for example 1.0, while the
            // library falls back to a default formatter.
            final String label = formatter != null ? formatter.getFormattedValue(x) : String.valueOf(x);
            canvas.drawText(label, labelX,
                    rowCenter(content, x, xMin, rowHeight) - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }

    private static float rowCenter(final RectF content, final float x, final float xMin, final float rowHeight) {
        return content.bottom - (x - xMin + 0.5f) * rowHeight;
    }
}
