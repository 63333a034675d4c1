/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves:
 * a line chart view that draws its data sets scaled to its size, labels the x axis through the
 * axis value formatter and the y axis with the lowest and highest values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.chart.ChartDescription;
import app.chart.ChartLegend;
import app.chart.ChartXAxis;
import app.chart.ChartYAxis;
import app.chartdata.ChartEntry;
import app.chartdata.ChartLineData;
import app.chartdata.ChartLineDataSet;
import app.chartutil.ChartUtil;

public class LineChart extends View {

    /**
     * Always four evenly spaced x labels; MPAndroidChart places its axis labels by label count and
     * granularity instead.
     */
    public static final int X_LABELS = 4;

    public final ChartXAxis xAxis = new ChartXAxis();
    public final ChartYAxis axisLeft = new ChartYAxis();
    public final ChartYAxis axisRight = new ChartYAxis();
    public final ChartLegend legend = new ChartLegend();
    public ChartDescription description = new ChartDescription();
    public ChartLineData data;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartXAxis getXAxis() {
        return xAxis;
    }

    public ChartYAxis getAxisLeft() {
        return axisLeft;
    }

    public ChartYAxis getAxisRight() {
        return axisRight;
    }

    public ChartLegend getLegend() {
        return legend;
    }

    public void setDescription(ChartDescription description) {
        this.description = description;
    }

    public void setData(ChartLineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(ChartUtil.dpToPx(10f));
        final float text = paint.getTextSize();
        final float left = text * 4, top = text, right = getWidth() - text * 4, bottom = getHeight() - text * 2;
        // With no data the stub draws nothing, whereas MPAndroidChart's chart draws its no-data
        // text.
        if (data == null || right <= left || bottom <= top) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ChartLineDataSet set : data.dataSets) {
            for (ChartEntry e : set.entries) {
                minX = Math.min(minX, e.x);
                maxX = Math.max(maxX, e.x);
                minY = Math.min(minY, e.y);
                maxY = Math.max(maxY, e.y);
            }
        }
        if (minX > maxX) {
            return;
        }
        final float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axisLeft.textColor);
        canvas.drawText(String.valueOf(maxY), 0, top + text, paint);
        canvas.drawText(String.valueOf(minY), 0, bottom, paint);
        paint.setColor(axisRight.textColor);
        canvas.drawText(String.valueOf(maxY), right + text / 2, top + text, paint);
        canvas.drawText(String.valueOf(minY), right + text / 2, bottom, paint);
        paint.setColor(xAxis.textColor);
        for (int i = 0; i < X_LABELS; i++) {
            final float x = minX + spanX * i / (X_LABELS - 1);
            final float px = left + (right - left) * i / (X_LABELS - 1);
            final String label = xAxis.valueFormatter != null ? xAxis.valueFormatter.format(x) : String.valueOf(x);
            canvas.drawText(label, px - paint.measureText(label) / 2, bottom + text * 1.2f, paint);
            if (xAxis.drawGridLines) {
                canvas.drawLine(px, top, px, bottom, paint);
            }
        }
        float legendX = left;
        for (ChartLineDataSet set : data.dataSets) {
            final Path line = new Path();
            boolean first = true;
            for (ChartEntry e : set.entries) {
                final float px = left + (e.x - minX) / spanX * (right - left);
                final float py = bottom - (e.y - minY) / spanY * (bottom - top);
                if (first) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
                first = false;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.color);
                if (set.drawCircles) {
                    canvas.drawCircle(px, py, set.circleRadius, paint);
                    if (set.drawCircleHole) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(px, py, set.circleRadius / 2, paint);
                        paint.setColor(set.color);
                    }
                }
                if (set.drawValues) {
                    canvas.drawText(String.valueOf(e.y), px, py - set.circleRadius, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.lineWidth);
            canvas.drawPath(line, paint);
            if (set.drawFilled && !set.entries.isEmpty()) {
                line.lineTo(right, bottom);
                line.lineTo(left, bottom);
                line.close();
                paint.setStyle(Paint.Style.FILL);
                // The fill takes the line colour at alpha 60; MPAndroidChart's line data set has
                // its own fill colour with an alpha of 85 by default.
                paint.setAlpha(60);
                canvas.drawPath(line, paint);
            }
            paint.setStrokeWidth(0f);
            if (legend.enabled) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(legend.textColor);
                // Legend entries are labels only, with no colour key, unlike MPAndroidChart's
                // legend.
                canvas.drawText(set.label, legendX, getHeight(), paint);
                legendX += paint.measureText(set.label) + text;
            }
        }
        if (description.textSize > 0) {
            paint.setTextSize(description.textSize);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(description.textColor);
        canvas.drawText(description.text, right - paint.measureText(description.text), getHeight() - description.yOffset, paint);
    }
}
