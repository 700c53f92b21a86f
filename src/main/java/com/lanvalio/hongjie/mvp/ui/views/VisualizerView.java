/*
 * Holds a white and a blue paint and a list of 41 random bar heights, filled once when the view is
 * created with attributes.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VisualizerView extends View {

    /**
     * 41 heights; the middle 15 have twice the range of the 13 on each side.
     */
    List<Float> mHeights;

    private Paint mBPaint = new Paint();
    private Paint mCPaint = new Paint();
    private Context mContext;

    /**
     * This constructor skips initPaint, so mHeights stays null and the paints keep their defaults.
     */
    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    private void initPaint() {

        mBPaint.setStrokeWidth(1);
        mBPaint.setAntiAlias(true);
        mBPaint.setColor(Color.WHITE);

        mCPaint.setStrokeWidth(1);
        mCPaint.setAntiAlias(true);
        mCPaint.setColor(Color.BLUE);

        mHeights = new ArrayList<>();

        // Unseeded, so each view gets different heights.
        Random random = new Random();
        // Indices 0–12: 13 values in 0..127.
        for (int i = 0; i < 13; i++) {
            float value = random.nextInt(128);
            mHeights.add(value);
        }

        // 13 through 27 gives 15 values in 0..255.
        for (float i = 13; i < 28; i++) {
            float value = random.nextInt(256);
            mHeights.add(value);
        }

        // Indices 28–40: 13 more values in 0..127.
        for (int i = 28; i < 41; i++) {
            float value = random.nextInt(128);
            mHeights.add(value);
        }

    }
}
