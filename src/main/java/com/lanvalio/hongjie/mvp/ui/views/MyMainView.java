/*
 * Draws a round dial centred in the view: a filled disc, a scaled wave image, a ring with 72 ticks
 * and progress arcs, a minutes number with "min", the date with an AM/PM label, and two small
 * indicators for the half of the day shown. onMeasure sets the radius, centre and image placement
 * from the width, and onDraw moves the origin to the centre before the steps draw. Arcs come from
 * a map of start angle to sweep. setProgressMap stores a morning and an afternoon map and picks
 * one by the clock, and horizontal flings switch between them and the label.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanvalio.hongjie.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyMainView extends View implements GestureDetector.OnGestureListener{

    /**
     * Shared by every drawing step. Each step sets the style, width, colour, cap or alpha it
     * needs, because the previous step leaves its own settings behind.
     */
    private Paint mPaint;

    /**
     * Ring stroke width in pixels. Progress arcs use two thirds of it, and ticks reach a third of
     * it on each side of the radius.
     */
    private float mCircleLineWidth;
    //draw circle param
    private int mCircleLineColor;
    /**
     * Holds a colour resource id, not a colour value, like the other colour fields; each is
     * resolved with ContextCompat.getColor when drawn.
     */
    private int mCircleLineScaleColor;
    private float mCircleLineScaleWidth;

    private int mBackground;

    private RectF mRectF = new RectF();
    private Bitmap mBitmap;

    /**
     * Ring radius in pixels from the centre, set in onMeasure to half the width minus 15 dp.
     */
    private int radius;
    private PointF mCenterPoints;
    private Paint mTextPaint;
    private static final String PM = "PM";
    private static final String AM = "AM";
    private int mMassageTime;
    /**
     * Either AM or PM. It starts from the clock when the view is created, and afterwards only
     * flings change it; it picks which indicator is filled and the label under the date.
     */
    private String mPmState = getPmState();

    private int mOutSideColor;
    private float mRatio;
    private Context mContext;
    private int top;
    private int left;
    /**
     * Arcs to draw. The key is the start angle in degrees clockwise from 12 o'clock and the value
     * is the sweep in degrees; null draws no arcs.
     */
    private Map<Float, Float> mProgressMap;

    private GestureDetector mGestureDetector;
    private int horizontalMinDistance = 20; // 最小距离
    private int minVelocity = 0; // 最小速度


    /**
     * Morning and afternoon arc sets; onFling and setProgressMap point mProgressMap at one of
     * them.
     */
    private Map<Float, Float> mMorningMap = new HashMap<>();
    private Map<Float, Float> mAfterMap = new HashMap<>();
    private int endX;
    private int endY;


    public MyMainView(Context context) {
        this(context, null);
    }

    public MyMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        initPaint();
        initAttrs(attrs);

        mGestureDetector = new GestureDetector(getContext(),this);
    }

    private void initAttrs(AttributeSet attrs) {
        // Attributes are read by index within the circle_param styleable: 0 background, 1 ring
        // colour, 2 tick colour, 3 tick width, 4 ring width, 6 outer colour.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.circle_param);

        mCircleLineWidth = typedArray.getDimension(4,getDpValue(6));

        mCircleLineColor = typedArray.getResourceId(1,R.color.colorAccent);
        mCircleLineScaleColor = typedArray.getResourceId(2,R.color.colorAccent);

        mCircleLineScaleWidth = typedArray.getDimension(3,getDpValue(3));
        mBackground = typedArray.getResourceId(0,R.color.colorAccent);

        mOutSideColor = typedArray.getResourceId(6,R.color.circle_outside);


        mCenterPoints = new PointF();
        typedArray.recycle();
    }

    /**
     * Replaces the shown arcs directly and leaves the morning and afternoon sets as they were, so
     * the next fling replaces these arcs.
     */
    public void setProgress(HashMap<Float,Float> map){
        mProgressMap = map;
        invalidate();
    }

    public void setMassageTime(int massageTime){
        mMassageTime = massageTime;
        invalidate();
    }

    private float getDpValue(int value){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value,getContext().getResources().getDisplayMetrics());
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(mCircleLineColor);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(mCircleLineWidth);
        mPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the view centre, so every later step draws in coordinates relative
        // to the dial centre.
        canvas.translate(mCenterPoints.x,mCenterPoints.y);
        drawCenterCircle(canvas);
        drawCenterBitmap(canvas);
        drawCircleScale(canvas);
        drawCenterText(canvas);
        drawRoundRect(canvas);
    }

    /**
     * Draws two pills 20 dp wide and 5 dp tall, 90 to 95 dp below the centre, spanning -25..-5 dp
     * and 5..25 dp. The left pill is filled for AM and the right for PM; the other is only
     * outlined.
     */
    private void drawRoundRect(Canvas canvas) {
        // reset clears the cap, alpha and width left by the earlier steps before the white outline
        // style is set.
        mPaint.reset();
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.color_white));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(dp2px(0.7f));


        Paint.Style left;
        Paint.Style right;
        if (mPmState.equals(AM)) {
            left = Paint.Style.FILL;
            right = Paint.Style.STROKE;
        } else {
            left = Paint.Style.STROKE;
            right = Paint.Style.FILL;
        }

        int roundRectWidth = dp2px(25);
        int rightRectLeftDistance = dp2px(5);

        mRectF.left = - roundRectWidth;
        mRectF.top = dp2px(90);
        mRectF.bottom = dp2px(95);
        mRectF.right = - rightRectLeftDistance;

        mPaint.setStyle(left);
        canvas.drawRoundRect(mRectF, dp2px(5), dp2px(5), mPaint);

        mRectF.left = rightRectLeftDistance ;
        mRectF.right = roundRectWidth;

        mPaint.setStyle(right);
        canvas.drawRoundRect(mRectF, dp2px(5), dp2px(5), mPaint);
    }

    private void drawCircleScale(Canvas canvas) {
        drawScaleBackground(canvas);
        drawScale(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        RectF rectF = new RectF(-radius, -radius, radius, radius);
        mPaint.setAlpha(255);
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineScaleColor));
        // Arcs are two thirds of the ring width with round caps, so each arc shows rounded ends
        // inside the ring.
        mPaint.setStrokeWidth(mCircleLineWidth * 2 / 3);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        if (mProgressMap != null){
            for (Map.Entry<Float, Float> entry : mProgressMap.entrySet()) {
                Float key = entry.getKey();
                Float value = entry.getValue();
                // drawArc puts 0° at 3 o'clock, so subtracting 90 makes key 0 mean 12 o'clock. For
                // example, key 90 with value 45 draws from 3 o'clock clockwise to the 4:30
                // position.
                canvas.drawArc(rectF, key - 90,value,false,mPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Draws 72 ticks 5° apart around the full circle by rotating the canvas after each one. Every
     * sixth tick (one every 30°, 12 in all) is twice as wide at alpha 150; the rest use alpha 80.
     */
    private void drawScale(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(mContext, mCircleLineScaleColor));
        // Rotations accumulate, and the restore at the end undoes them for later steps.
        canvas.save();
        for (int i = 0; i < 72; i++) {
            if (i % 6 == 0) {
                mPaint.setStrokeWidth(mCircleLineScaleWidth * 2);
                mPaint.setAlpha(150);
            } else {
                mPaint.setStrokeWidth(mCircleLineScaleWidth);
                mPaint.setAlpha(80);
            }
            // Each tick is radial at 12 o'clock, running from a third of the ring width inside the
            // radius to a third outside; y grows downward, so -radius is the top.
            canvas.drawLine(0, -radius + mCircleLineWidth / 3, 0, -radius - mCircleLineWidth / 3, mPaint);
            canvas.rotate(5, 0, 0);
        }
        canvas.restore();
    }

    private void drawScaleBackground(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineColor));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleLineWidth);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        canvas.drawCircle(0,0,radius,mPaint);
    }

    /**
     * Puts the image's top-left corner at (left, top), a point on the circle 15° below horizontal
     * on the left. The image is as wide as the chord there.
     */
    private void drawCenterBitmap(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, left, top, mPaint);
            canvas.save();
        }
    }

    private void drawCenterText(Canvas canvas) {
        drawMassageTime(canvas);
        drawCenterTime(canvas);
    }

    /**
     * Draws the minutes value and "min" as one line, centred horizontally with the baseline 15 dp
     * below the centre. Values of 100 or more use 95 dp text instead of 110 dp, so three digits
     * fit.
     */
    private void drawMassageTime(Canvas canvas) {
        mTextPaint.setColor(ContextCompat.getColor(mContext,R.color.color_white));
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/xianhei.ttf");
        mTextPaint.setTypeface(typeface);

        mTextPaint.setTextSkewX(-0.25f);//需要在代码中设置绘制后在恢复
        int textSize;
        if (mMassageTime >= 100) {
            textSize = dp2px(95);
        } else {
            textSize = dp2px(110);
        }

        mTextPaint.setTextSize(textSize);
        // Both parts are measured at their own sizes so their total can be centred. For example, a
        // 120 px number and a 40 px "min" give startX -80, so the number spans -80..40 and "min"
        // starts at 40.
        float numberLength = mTextPaint.measureText(String.valueOf(mMassageTime));

        int textSize2 = dp2px(30);
        mTextPaint.setTextSize(textSize2);
        float minLength = mTextPaint.measureText("min");

        mTextPaint.setTextSize(textSize);
        String string = String.valueOf(mMassageTime);
        float startX = -(numberLength + minLength)/2;
        canvas.drawText(string,startX, dp2px( 15), mTextPaint);
        mTextPaint.setTextSize(textSize2);
        canvas.drawText("min", startX + numberLength, dp2px( 15), mTextPaint);
    }

    /**
     * Draws the date plus two spaces at 14 dp and the AM/PM label at 18 dp, centred together on a
     * baseline 75 dp below the centre.
     */
    private void drawCenterTime(Canvas canvas) {
        String timeString = getDate() + "  ";
        String amOrPm = mPmState;


        mTextPaint.setTextSize(dp2px( 14));
        float timeLength = mTextPaint.measureText(timeString);
        mTextPaint.setTextSize(dp2px( 18 ));
        float pmLength = mTextPaint.measureText(amOrPm);

        // Clears the slant set by drawMassageTime so the date line is upright; drawMassageTime
        // sets the slant again on the next frame.
        mTextPaint.setTextSkewX(0);
        mTextPaint.setTextSize(dp2px( 14));

        float startTimeX = -(timeLength + pmLength)/2;

        canvas.drawText(timeString,startTimeX,dp2px( 75),mTextPaint);

        mTextPaint.setTextSize(dp2px( 18));
        canvas.drawText(amOrPm,startTimeX + timeLength ,dp2px( 75),mTextPaint);
    }

    private void drawOutsideLine(Canvas canvas) {
        mPaint.setAlpha(180);
        mPaint.setStyle(Paint.Style.STROKE);
        BlurMaskFilter filter = new BlurMaskFilter(getDpValue(2), BlurMaskFilter.Blur.SOLID);
        mPaint.setMaskFilter(filter);
        mPaint.setStrokeWidth(getDpValue(2));
        mPaint.setColor(ContextCompat.getColor(mContext,mOutSideColor));
        canvas.drawCircle(0,0,getWidth()/2 - getDpValue(1),mPaint);
    }

    private void drawCenterCircle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext, mBackground));
        canvas.drawCircle(0,0,radius,mPaint);
    }
    /**
     * All geometry follows from the width. For example, 600 px at density 2 gives radius 300 - 30
     * = 270, left = (int)(-270·cos15°) = -260 and top = (int)(270·sin15°) = 69, and the wave image
     * is scaled to 520 px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        radius = width/2 - (int) getDpValue(15);
        mCenterPoints.x = width/2;
        mCenterPoints.y = height/2;

        endX = width + 1;
        endY = height + 1;

        left = (int) (-radius * Math.cos(Math.PI * 15 / 180));

        top = (int) (radius * Math.sin(Math.PI * 15 / 180));

        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.iv_wave);

        mRatio = Math.abs(left) * 2 / (float) source.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(mRatio, mRatio);
        mBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        setMeasuredDimension(width,height);
    }

    /**
     * Returns the spec size for AT_MOST and EXACTLY, so wrap_content fills the space offered;
     * UNSPECIFIED gives 0.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        return measureWidth(measureSpec);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 0.7 dp at density 3
     * gives (int)(2.1 + 0.5) = 2.
     */
    public int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Formats the current time on each call, with a four-digit year and a two-digit month and day.
     */
    private String getDate() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * AM_PM is always AM or PM, so one branch matches.
     */
    private String getPmState() {
        String pmState = "";
        GregorianCalendar gc = new GregorianCalendar();
        if(gc.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM) {
            pmState = AM;
        } else if(gc.get(GregorianCalendar.AM_PM) == GregorianCalendar.PM) {
            pmState = PM;
        }
        return pmState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);

        return true;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A leftward swipe of more than 20 px shows the afternoon arcs and PM, and a rightward one
     * shows the morning arcs and AM. Since minVelocity is 0, any horizontal velocity counts; for
     * example, start x 300 and end x 250 give 50 > 20, so PM.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        String pmState = "";
        if (e1.getX() - e2.getX() > horizontalMinDistance
                && Math.abs(velocityX) > minVelocity) {
            pmState = PM;
            // The arc set is swapped even when the label already matches, but a redraw follows
            // only a label change.
            mProgressMap = mAfterMap;
        } else if (e2.getX() - e1.getX() > horizontalMinDistance
                && Math.abs(velocityX) > minVelocity) {
            pmState = AM;
            mProgressMap = mMorningMap;
        }


        // A short fling leaves pmState empty and the shown label as it was.
        if (!pmState.equals(mPmState) && !TextUtils.isEmpty(pmState)){
            mPmState = pmState;
            postInvalidate();
        }
        return false;
    }

    /**
     * Stores both arc sets and shows the one for the clock's current half of the day, not for the
     * label that flings set.
     */
    public void setProgressMap(Map<Float, Float> morningMap, Map<Float, Float> afterMap) {
        mMorningMap = morningMap;
        mAfterMap = afterMap;

        String amOrPm = getPmState();
        if (PM.equals(amOrPm)){
            mProgressMap = mAfterMap;
        } else {
            mProgressMap = mMorningMap;
        }

        invalidate();
    }
}
