/*
 * Draws a round badge: a filled disc, a 0–100 score with the word "star" near the centre, an icon
 * scaled to the circle's diameter and centred, and a two-layer ring. These are painted in that
 * order, so later layers cover earlier ones. onMeasure sets the radius, centre and icon scale from
 * the width. setStarValue and setBitmapSource change the content and schedule a redraw, and one
 * paint is shared by all steps.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanvalio.hongjie.R;

public class MyStarBackgroundView extends View {
    Bitmap mBitmap;
    /**
     * Score shown in the centre, kept between 0 and 100 by setStarValue.
     */
    private int starValue = 0;
    private static final int VALUE_MAX = 100;
    /**
     * Base text size in pixels for the score, read as a plain integer from attribute index 10,
     * with a default of 18 dp in pixels.
     */
    private int mCharsSize = 0;


    private int mBackground;




    private Paint mPaint;

    private PointF mCenterPoints;

    private int mRadius;
    private float mCircleLineWidth;
    private int mCircleLineColor;
    private int mCircleLineScaleColor;
    Context mContext;
    /**
     * Scale factor that makes the icon as wide as the circle's diameter.
     */
    float mRatio;

    public MyStarBackgroundView(Context context) {
        this(context, null);
    }

    public MyStarBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyStarBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.circle_param);
        mCircleLineWidth = typedArray.getDimension(4,dp2px(4));
        mCircleLineColor = typedArray.getResourceId(1,R.color.colorAccent);
        mCircleLineScaleColor = typedArray.getResourceId(2,R.color.colorAccent);
        mBackground = typedArray.getResourceId(0,R.color.colorAccent);
        mCharsSize = typedArray.getInt(10,dp2px(18));
        mCenterPoints = new PointF();
        // Icon from attribute index 7, falling back to the launcher icon; it is decoded here so
        // onMeasure can read its width.
        int bitmapsId = typedArray.getResourceId(7, R.mipmap.app_launcher);
        mBitmap = BitmapFactory.decodeResource(getResources(), bitmapsId);
        typedArray.recycle();
    }

    /**
     * Negative values throw and values above 100 are clamped, so 150 shows 100. postInvalidate
     * lets callers use this off the UI thread.
     */
    public synchronized void setStarValue(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        if (value > VALUE_MAX){
            value = VALUE_MAX;
        }
        if(value <= VALUE_MAX) {
            starValue = value;
            postInvalidate();
        }
    }

    public void setBitmapSource(int resId){
        //设置图标
        mBitmap = BitmapFactory.decodeResource(getResources(),resId);
        // Scales the icon to the circle diameter, as onMeasure does; before layout the radius is 0,
        // so the icon is drawn at zero size.
        mRatio = (mRadius*2)/(float)mBitmap.getWidth();
        postInvalidate();
    }

    private float getDpValue(int value){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value,getContext().getResources().getDisplayMetrics());
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(mCircleLineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleLineWidth);
        mPaint.setAntiAlias(true);

        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(mCenterPoints.x,mCenterPoints.y);
        drawBackground(canvas);
        drawText(canvas);
        drawBitmap(canvas);
        drawCircle(canvas);
    }

    /**
     * Draws a wide ring in the line colour at alpha 180, then a ring a third as wide in the tick
     * colour on the same radius.
     */
    private void drawCircle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp2px(2));
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineColor));
        // Set after the colour, which would otherwise make the ring opaque again.
        mPaint.setAlpha(180);
        mPaint.setStrokeWidth(mCircleLineWidth);
        canvas.drawCircle(0,0,mRadius,mPaint);

        mPaint.setStrokeWidth(mCircleLineWidth/3);
        // setColor replaces the alpha, so the inner ring uses the tick colour's own alpha.
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineScaleColor));
        canvas.drawCircle(0,0,mRadius,mPaint);
    }

    private void drawBackground(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext, mBackground));
        canvas.drawCircle(0,0,mRadius,mPaint);
    }

    /**
     * Centres the score and "star" together, then shifts both 3 dp left and sets the baseline 3 dp
     * above the centre. The score size is twice mCharsSize at 100 and 2.7 times otherwise; for
     * example, 54 px gives 108 px for three digits and 145.8 px for fewer.
     */
    private void drawText(Canvas canvas) {
        float length;
        if(starValue == 100){
            length = mCharsSize * 2;
        } else {
            length = mCharsSize * 2.7f;
        }
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineColor));
        String strStarValue = String.valueOf(starValue);

        mPaint.setStrokeWidth(4);


        mPaint.setTextSize(length);
        float starLength = mPaint.measureText(strStarValue);

        mPaint.setTextSize(dp2px( 12));
        float starWordLength = mPaint.measureText("star");
        mPaint.setTextSize(length);

        float startX = - (starLength + starWordLength) / 2;

        canvas.drawText(strStarValue,(startX) - dp2px( 3),  0 - dp2px( 3),mPaint);


        mPaint.setTextSize(dp2px( 12));
        // "star" is drawn at 12 dp, the size its width was measured at for centring.
        canvas.drawText("star",(startX + starLength + dp2px( 2 )) - dp2px(3),0 - dp2px( 3),mPaint);
    }

    /**
     * The mask filter is cleared before drawing, so the icon is drawn without blur at alpha 250.
     */
    private void drawBitmap(Canvas canvas) {
        BlurMaskFilter filter = new BlurMaskFilter(dp2px( 2), BlurMaskFilter.Blur.SOLID);
        mPaint.setMaskFilter(filter);
        mPaint.setAlpha(250);
        mPaint.setMaskFilter(null);
        if (mBitmap != null) {
            Matrix matrix = new Matrix();
            //进行缩放
            matrix.postScale(mRatio, mRatio);
            // Centres the icon on the circle's centre.
            matrix.postTranslate(-(mBitmap.getWidth() * mRatio) / 2, -(mBitmap.getHeight() * mRatio) / 2);
            canvas.drawBitmap(mBitmap, matrix, mPaint);
        }
    }

    /**
     * For example, width 400 px at density 2 gives radius 200 - 10 = 190, and for a 192 px wide
     * icon mRatio = 380/192 ≈ 1.98.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        mRadius = width/2 - dp2px(5);
        mCenterPoints.x = width/2;
        mCenterPoints.y = height/2;

        mRatio = (mRadius*2)/(float)mBitmap.getWidth();
        setMeasuredDimension(width,height);
    }

    /**
     * Spec size for AT_MOST and EXACTLY, 0 for UNSPECIFIED; measureHeight applies the same rule.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }

        return result;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dp2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
