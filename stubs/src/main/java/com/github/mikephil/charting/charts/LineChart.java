// Stand-in for MPAndroidChart's LineChart: draws each line data set as a (filled) curve scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final LineData data = getData();
        if (data == null)
            return;
        final RectF content = getContentRect();
        final float xMin = data.getXMin();
        final float xRange = Math.max(Math.min(data.getXMax() - xMin, getVisibleXRangeMaximum()), Float.MIN_NORMAL);
        final float yMin = axisStart(getAxisLeft(), data);
        final float yRange = Math.max(data.getYMax() - yMin, Float.MIN_NORMAL);
        // The line width is fixed at 1 dp, while the library uses each data set's line width,
        // which is 2.5 dp by default.
        linePaint.setStrokeWidth(dpToPx(1f));

        for (final LineDataSet set : data.getDataSets()) {
            final List<Entry> entries = set.getEntries();
            if (entries.isEmpty())
                continue;
            final float[] xs = new float[entries.size()];
            final float[] ys = new float[entries.size()];
            for (int i = 0; i < xs.length; i++) {
                xs[i] = content.left + (entries.get(i).getX() - xMin) / xRange * content.width();
                ys[i] = content.bottom - (entries.get(i).getY() - yMin) * phaseY / yRange * content.height();
            }

            final Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            for (int i = 1; i < xs.length; i++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Both control points sit halfway between the two points, and no cubic
                    // intensity is used, while the library shapes the curve from the intensity and
                    // the neighbouring points.
                    final float midX = (xs[i - 1] + xs[i]) / 2f;
                    line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }

            canvas.save();
            canvas.clipRect(content);
            if (set.isDrawFilledEnabled()) {
                final Path fill = new Path(line);
                fill.lineTo(xs[xs.length - 1], content.bottom);
                fill.lineTo(xs[0], content.bottom);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, fillPaint);
            }
            final List<Integer> colors = set.getColors();
            linePaint.setColor(colors == null || colors.isEmpty() ? Color.BLACK : colors.get(0));
            canvas.drawPath(line, linePaint);
            canvas.restore();

            for (int i = 0; i < xs.length; i++) {
                if (set.isDrawCirclesEnabled())
                    canvas.drawCircle(xs[i], ys[i], dpToPx(4f), linePaint);
                if (set.isDrawValuesEnabled()) {
                    textPaint.setColor(set.getValueColors().get(i % set.getValueColors().size()));
                    textPaint.setTextSize(dpToPx(set.getValueTextSize()));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.formatValue(entries.get(i).getY()), xs[i], ys[i] - dpToPx(5f), textPaint);
                }
            }
        }
    }
}
