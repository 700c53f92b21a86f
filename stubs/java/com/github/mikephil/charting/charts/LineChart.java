// Stand-in for MPAndroidChart (com.github.mikephil.charting): a line chart drawn with android.graphics. It fits
// the y axes to the data, shows a window of the x range (setVisibleXRange, moveViewToX, dragging scrolls it),
// draws grid, lines, fills, circles, values, highlights, axis labels, legend, description and the marker;
// a tap selects the nearest point and tells the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Unlike MPAndroidChart's LineChart, which builds on BarLineChartBase, this extends Chart directly
 * and leaves out its limit lines and zooming.
 */
public class LineChart extends Chart {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final GestureDetector mGestureDetector;
    private float mMaxVisibleX = Float.MAX_VALUE;
    private float mScaleMinX = 1f;
    private float mViewLeft = Float.NaN;
    private float mVisibleRange;
    private boolean mDragEnabled = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mDragEnabled || mViewPortHandler.contentWidth() <= 0) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                mViewLeft += distanceX / mViewPortHandler.contentWidth() * mVisibleRange;
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** At most maxXRange of the x axis is shown at once; the rest is reached by dragging. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // minXRange is ignored, unlike MPAndroidChart, where it limits how far the user can zoom
        // in.
        mMaxVisibleX = maxXRange;
        invalidate();
    }

    /** The x axis is shown at least scaleX times enlarged; y always fits the data. */
    public void setScaleMinima(float scaleX, float scaleY) {
        // scaleY is ignored; MPAndroidChart also keeps the y axis enlarged at least scaleY times.
        mScaleMinX = Math.max(1f, scaleX);
        invalidate();
    }

    /** Scrolls so that the window starts at this x value (as far as the data allows). */
    public void moveViewToX(float xValue) {
        mViewLeft = xValue;
        invalidate();
    }

    private float px(float x) {
        RectF c = mViewPortHandler.getContentRect();
        return c.left + (x - mViewLeft) / mVisibleRange * c.width();
    }

    private float py(AxisBase axis, float y) {
        RectF c = mViewPortHandler.getContentRect();
        return c.bottom - (y - axis.mAxisMinimum) / (axis.mAxisMaximum - axis.mAxisMinimum) * c.height();
    }

    /**
     * Every set is drawn against the left axis; MPAndroidChart draws a set that depends on the
     * right axis against that axis's range.
     */
    private float py(float y) {
        return py(mAxisLeft, y);
    }

    private float textHeight(float size) {
        mPaint.setTextSize(size);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float labelsWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mPaint.setTextSize(axis.getTextSize());
        float width = 0f;
        for (int i = 0; i < axis.mEntries.length; i++) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + axis.getXOffset();
    }

    private boolean legendBeside() {
        return mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()
                && mLegend.getOrientation() == Legend.LegendOrientation.HORIZONTAL
                && mLegend.getVerticalAlignment() != Legend.LegendVerticalAlignment.CENTER;
    }

    private float legendLineHeight() {
        return Math.max(mLegend.getFormSize(), textHeight(mLegend.getTextSize()));
    }

    /** Axis ranges, the visible window, the label values and the content rectangle. */
    private void calculate(float[] bounds) {
        mXAxis.calculate(bounds[0], bounds[1], 0f);
        // Both y axes get the bounds of all data sets together, unlike MPAndroidChart, which fits
        // each axis to the sets that depend on it.
        mAxisLeft.calculate(bounds[2], bounds[3], 0.1f);
        mAxisRight.calculate(bounds[2], bounds[3], 0.1f);
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        mVisibleRange = Math.min(Math.min(range, mMaxVisibleX), range / mScaleMinX);
        float left = Float.isNaN(mViewLeft) ? mXAxis.mAxisMinimum : mViewLeft;
        mViewLeft = Math.max(mXAxis.mAxisMinimum, Math.min(mXAxis.mAxisMaximum - mVisibleRange, left));
        mXAxis.computeLabels(mViewLeft, mViewLeft + mVisibleRange);
        mAxisLeft.computeLabels(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeLabels(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);

        float top = 0f;
        float bottom = 0f;
        if (legendBeside()) {
            float h = legendLineHeight() + 2 * mLegend.getYOffset();
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += h;
            } else {
                bottom += h;
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float h = textHeight(mXAxis.getTextSize()) + mXAxis.getYOffset();
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                top += h;
            } else {
                bottom += h;
            }
        }
        float min = 10f * mDensity;
        mViewPortHandler.getContentRect().set(Math.max(min, mExtraLeftOffset + labelsWidth(mAxisLeft)),
                Math.max(min, top), getWidth() - Math.max(min, labelsWidth(mAxisRight)),
                getHeight() - Math.max(min, bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] bounds = mData == null ? null : mData.getBounds();
        if (bounds == null) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        calculate(bounds);
        RectF c = mViewPortHandler.getContentRect();
        if (c.width() <= 0 || c.height() <= 0) {
            return;
        }
        drawGridAndAxisLines(canvas, c);

        List<LineDataSet> sets = mData.getDataSets();
        int save = canvas.save();
        canvas.clipRect(c);
        for (LineDataSet set : sets) {
            if (set.getEntryCount() > 0) {
                drawLine(canvas, set, c);
            }
        }
        canvas.restoreToCount(save);
        for (int i = 0; i < sets.size(); i++) {
            drawCirclesAndValues(canvas, sets.get(i), i);
        }
        drawHighlights(canvas, c, false);
        drawXLabels(canvas, c);
        drawYLabels(canvas, c, mAxisLeft, c.left - mAxisLeft.getXOffset(), Paint.Align.RIGHT);
        drawYLabels(canvas, c, mAxisRight, c.right + mAxisRight.getXOffset(), Paint.Align.LEFT);
        drawLegend(canvas, c);
        if (mDescription.isEnabled() && mDescription.getText() != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setTextSize(mDescription.getTextSize());
            mPaint.setColor(mDescription.getTextColor());
            canvas.drawText(mDescription.getText(), getWidth() - mDescription.getXOffset(),
                    getHeight() - mDescription.getYOffset(), mPaint);
        }
        drawHighlights(canvas, c, true);
    }

    private void drawGridAndAxisLines(Canvas canvas, RectF c) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            for (float x : mXAxis.mEntries) {
                canvas.drawLine(px(x), c.top, px(x), c.bottom, mPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                for (float y : axis.mEntries) {
                    canvas.drawLine(c.left, py(axis, y), c.right, py(axis, y), mPaint);
                }
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? c.top : c.bottom;
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(c.right, c.top, c.right, c.bottom, mPaint);
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set, RectF c) {
        List<Entry> values = set.getValues();
        Path path = new Path();
        float prevX = 0f;
        float prevY = 0f;
        for (int i = 0; i < values.size(); i++) {
            float x = px(values.get(i).getX());
            float y = py(values.get(i).getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(x, prevY);
                path.lineTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                path.lineTo(x, y);
            } else {
                // Any mode other than STEPPED and LINEAR is drawn as this horizontal Bezier, so
                // CUBIC_BEZIER ignores the cubic intensity MPAndroidChart applies.
                float midX = (prevX + x) / 2f;
                path.cubicTo(midX, prevY, midX, y, x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilledEnabled()) {
            // The area between the line and zero, or the axis end nearest to zero.
            float fillY = py(Math.max(mAxisLeft.mAxisMinimum, Math.min(mAxisLeft.mAxisMaximum, 0f)));
            Path fill = new Path(path);
            fill.lineTo(prevX, fillY);
            fill.lineTo(px(values.get(0).getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(path, mPaint);
    }

    private boolean inWindow(float x) {
        float slack = mVisibleRange * 1e-4f;
        return x >= mViewLeft - slack && x <= mViewLeft + mVisibleRange + slack;
    }

    private void drawCirclesAndValues(Canvas canvas, LineDataSet set, int index) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(set.getValueTextSize());
        for (Entry e : set.getValues()) {
            if (!inWindow(e.getX())) {
                continue;
            }
            float x = px(e.getX());
            float y = py(e.getY());
            float radius = set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f;
            if (radius > 0f) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    // The hole is always white and half the circle radius; MPAndroidChart uses the
                    // set's circle hole colour and hole radius.
                    mPaint.setColor(0xffffffff);
                    canvas.drawCircle(x, y, radius / 2f, mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getValueTextColor());
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, index, mViewPortHandler);
                canvas.drawText(text, x, y - radius - 3f * mDensity, mPaint);
            }
        }
    }

    /** The highlight lines (markers false) or the marker (markers true) of each highlighted point. */
    private void drawHighlights(Canvas canvas, RectF c, boolean markers) {
        if (mIndicesToHighlight == null || (markers && mMarker == null)) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            LineDataSet set = h == null ? null : mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXValue(h.getX());
            if (e == null || !inWindow(e.getX())) {
                continue;
            }
            float x = px(e.getX());
            float y = py(e.getY());
            if (markers) {
                mMarker.refreshContent(e, h);
                mMarker.draw(canvas, x, y);
                continue;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(set.getHighLightColor());
            // The vertical line is always drawn and one dp wide; MPAndroidChart checks
            // isVerticalHighlightIndicatorEnabled and uses the set's highlight line width.
            canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, mPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas, RectF c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mXAxis.getTextColor());
        float height = textHeight(mXAxis.getTextSize());
        float baseline = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? c.top - mXAxis.getYOffset() - mPaint.getFontMetrics().descent
                : c.bottom + mXAxis.getYOffset() + height - mPaint.getFontMetrics().descent;
        for (int i = 0; i < mXAxis.mEntries.length; i++) {
            canvas.drawText(mXAxis.getFormattedLabel(i), px(mXAxis.mEntries[i]), baseline, mPaint);
        }
    }

    private void drawYLabels(Canvas canvas, RectF c, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(align);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(axis.getTextSize());
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < axis.mEntries.length; i++) {
            canvas.drawText(axis.getFormattedLabel(i), x, py(axis, axis.mEntries[i]) - (fm.ascent + fm.descent) / 2f,
                    mPaint);
        }
    }

    private void drawLegend(Canvas canvas, RectF c) {
        Legend.LegendForm form = mLegend.getForm();
        if (!mLegend.isEnabled() || mData.getDataSetCount() == 0) {
            return;
        }
        List<LineDataSet> sets = mData.getDataSets();
        float formSize = form == Legend.LegendForm.NONE ? 0f : mLegend.getFormSize();
        float lineHeight = legendLineHeight();
        float gap = 5f * mDensity;
        mPaint.setTextSize(mLegend.getTextSize());
        float[] widths = new float[sets.size()];
        float totalWidth = 0f;
        float maxWidth = 0f;
        for (int i = 0; i < widths.length; i++) {
            String label = sets.get(i).getLabel();
            widths[i] = formSize + (label == null || label.isEmpty() ? 0f : gap + mPaint.measureText(label));
            totalWidth += widths[i] + (i > 0 ? 2 * gap : 0f);
            maxWidth = Math.max(maxWidth, widths[i]);
        }
        boolean horizontal = mLegend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        float blockWidth = horizontal ? totalWidth : maxWidth;
        float blockHeight = horizontal ? lineHeight : widths.length * lineHeight + (widths.length - 1) * gap;
        RectF area = mLegend.isDrawInsideEnabled() ? c : new RectF(0, 0, getWidth(), getHeight());
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                ? area.left + mLegend.getXOffset()
                : mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                ? area.right - mLegend.getXOffset() - blockWidth : area.centerX() - blockWidth / 2f;
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? area.top + mLegend.getYOffset()
                : mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM
                ? area.bottom - mLegend.getYOffset() - blockHeight : area.centerY() - blockHeight / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < widths.length; i++) {
            float cy = y + lineHeight / 2f;
            mPaint.setColor(sets.get(i).getColor());
            mPaint.setStyle(Paint.Style.FILL);
            if (form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2f, cy, formSize / 2f, mPaint);
            } else if (form == Legend.LegendForm.LINE) {
                mPaint.setStrokeWidth(3f * mDensity);
                canvas.drawLine(x, cy, x + formSize, cy, mPaint);
            } else if (form == Legend.LegendForm.SQUARE || form == Legend.LegendForm.DEFAULT) {
                canvas.drawRect(x, cy - formSize / 2f, x + formSize, cy + formSize / 2f, mPaint);
            }
            String label = sets.get(i).getLabel();
            if (label != null && !label.isEmpty()) {
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(label, x + formSize + gap, cy - (fm.ascent + fm.descent) / 2f, mPaint);
            }
            if (horizontal) {
                x += widths[i] + 2 * gap;
            } else {
                y += lineHeight + gap;
            }
        }
    }

    /** Selects the point nearest to the tap (each data set's point nearest in x, then the nearest of those). */
    private void selectAt(float tapX, float tapY) {
        RectF c = mViewPortHandler.getContentRect();
        if (c.width() <= 0 || mData == null) {
            return;
        }
        float xValue = mViewLeft + (tapX - c.left) / c.width() * mVisibleRange;
        Entry best = null;
        int bestSet = -1;
        float bestDistance = 500f * mDensity;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            Entry e = set.isHighlightEnabled() ? set.getEntryForXValue(xValue) : null;
            if (e != null) {
                float distance = (float) Math.hypot(px(e.getX()) - tapX, py(e.getY()) - tapY);
                if (distance < bestDistance) {
                    best = e;
                    bestSet = i;
                    bestDistance = distance;
                }
            }
        }
        if (best == null) {
            highlightValues(null);
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        // A tap on the point already highlighted selects it again; in MPAndroidChart that tap
        // clears the highlight and calls onNothingSelected.
        Highlight h = new Highlight(best.getX(), best.getY(), bestSet);
        highlightValues(new Highlight[]{h});
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(best, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        // Only taps and drags are handled, with no pinch or double-tap zoom and no fling after a
        // drag, which MPAndroidChart offers.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
