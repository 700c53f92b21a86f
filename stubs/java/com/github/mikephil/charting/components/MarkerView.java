// Stand-in for MPAndroidChart (com.github.mikephil.charting): a marker made from a layout, laid out on each
// refresh and drawn at the highlighted point moved by getOffset(), inside the chart.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout implements IMarker {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layoutMarker();
    }

    private void layoutMarker() {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        layoutMarker();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        // Moved back inside the chart (the canvas clip) where it would stick out.
        Rect chart = canvas.getClipBounds();
        // This stub always clamps to the canvas clip; the library keeps a marker inside the chart
        // only once setChartView has been called.
        float left = Math.max(chart.left, Math.min(chart.right - getWidth(), posX + offset.x));
        float top = Math.max(chart.top, Math.min(chart.bottom - getHeight(), posY + offset.y));
        int saveId = canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
