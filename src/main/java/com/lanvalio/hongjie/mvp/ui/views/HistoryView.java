/*
 * Draws a bar chart along the bottom of the view, with count vertical bars (24 in day style, 7
 * otherwise) spread evenly between two side margins. Each bar takes its length in dp from line,
 * shows an optional number above it from height, and the chart has a row of labels underneath.
 * setStyle fixes count and the gap between bars, and setLine then rebuilds the per-bar hit lists
 * from that count and gap, so setStyle has to come first. onTouchEvent uses those lists to record
 * touched bars and reports a long enough horizontal drag to the listener as leftward or rightward.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 *     desc  : 自定义View，柱状图的显示
 * </pre>
 */
public class HistoryView extends View {

    private Paint barPaint;//画柱状图
    private Paint pointPaint;//画点
    private Paint labelPaint;//画字
    private Paint valuePaint;//柱状图上方的数字

    private float paintWidth;//柱状图的宽度
    private float step;//柱状图的间隔
    private float lineHeight;//画点的线的大小
    private float timeTextSize;//上方字体的大小
    private float hourTextSize;//底部字体的大小

    private float default_text_margin_bottom;//柱状图上方数字的底部边距
    private float default_value_margin_bottom;  //柱状图底部边距
    private float margin;//两边边距
    /**
     * Minimum horizontal travel in pixels between press and release for a drag to be reported, set
     * from DEFAULT_TOUCH_DISTANCE dp in init.
     */
    private float touch_distance;

    private float viewHeight;

    /**
     * Only entries greater than zero get a number drawn, and the array needs at least count
     * entries; setHeight stores the caller's array itself, so later edits to it show on the next
     * redraw.
     */
    private int[] height;//柱状图的高度数组
    /**
     * Bar lengths in dp, drawn as a 2dp stub when zero; setLine also copies them into height_y for
     * hit testing.
     */
    private int[] line;    //点的数组，默认显示点的起始Y坐标
    /**
     * Gap in pixels between neighbouring bars, recomputed in onMeasure and setStyle as (width -
     * paintWidth * count - 2 * margin) / (count - 1); for example width 1080, paintWidth 15,
     * margin 84 and count 7 give (1080 - 105 - 168) / 6 = 134.5.
     */
    private float viewStep;//View根据手机屏幕生成的步长
    private int position; // 按下的点的位置

    private float downX;
    private float downY;
    private float upX;

    private int width;
    private int count = 7;

    /**
     * Equal to STYLE_DAY selects the hour labels; any other value falls back to the week labels.
     */
    private int style;//显示的样式，日/Week

    //style为day情况下，底部文字内容
    public String[] hours = {"1", "6", "12", "18", "24"};
    public String[] texts;//底部文字内容
    //style为week情况下，底部文字内容
    public String[] weeks;

    public List<Float> start_x;//点Y数值 x坐标起始点<->
    public List<Float> end_x; //点 Y数值 x坐标终止点
    public List<Integer> height_y;//点Y数值
    public List<Integer> press;//触摸点的列表


    //按一天默认，初始化为7个柱状图
    public HistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both arrays start with 24 zeros so either style can draw before any data is set.
        height = new int[24];
        line = new int[24];
        // These two margins are in dp and are converted with dp2px each time onDraw uses them.
        default_text_margin_bottom = 10;
        default_value_margin_bottom = 25;
        init(context, attrs);
    }

    //初始化 参数可再调试
    private void init(Context context, AttributeSet attrs) {
        start_x = new ArrayList<>();
        end_x = new ArrayList<>();
        height_y = new ArrayList<>();
        press = new ArrayList<>();
        // Attributes are read by index, so the indexes must match the positions of the attributes
        // in R.styleable.today_param.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.today_param);

        paintWidth = typedArray.getDimension(5, dp2px(5));
        step = typedArray.getDimension(3, dp2px(5));
        timeTextSize = typedArray.getDimension(4, 12);
        hourTextSize = typedArray.getDimension(1, 15);
        lineHeight = typedArray.getDimension(2, dp2px(0.5f));
        typedArray.recycle();

        // Initial gap only; onMeasure or setStyle replaces it with one computed from the real
        // width.
        viewStep = dp2px(step);
        barPaint = new Paint();
        barPaint.setStrokeWidth(paintWidth);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setAntiAlias(true);
        barPaint.setColor(Util.getColor(R.color.daily_color_1));

        pointPaint = new Paint();
        pointPaint.setStrokeWidth(lineHeight);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Util.getColor(R.color.daily_color_1));

        labelPaint = new Paint();
        labelPaint.setStrokeWidth(lineHeight * 2);
        labelPaint.setTextSize(dp2px(15));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Util.getColor(R.color.color_999));

        valuePaint = new Paint();
        valuePaint.setStrokeWidth(lineHeight * 2);
        valuePaint.setTextSize(timeTextSize);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Util.getColor(R.color.daily_color_1));
        Arrays.fill(height, 0);
        Arrays.fill(line, 0);
        weeks = getResources().getStringArray(R.array.week);
        touch_distance = dp2px(DEFAULT_TOUCH_DISTANCE);
        margin = dp2px(28);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moving the origin to the bottom-left edge makes every y above it negative, so bars and
        // labels are drawn upward from the bottom.
        canvas.translate(0, getHeight());
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float heights = fm.descent;
        float heights1 = fm.ascent;


        for (int i = 0; i < count; i++) {
            canvas.save();
            // Centres each bar at margin + i * (paintWidth + viewStep) + paintWidth / 2 and lifts
            // it by the value margin; with margin 84, paintWidth 15 and viewStep 134.5, bar 2 sits
            // at x = 84 + 299 + 7.5 = 390.5.
            canvas.translate(margin + i * (paintWidth + viewStep) + paintWidth / 2, -dp2px(default_value_margin_bottom));

            float linez = line[i] == 0 ? dp2px(2) : dp2px(line[i]);
            canvas.drawLine(0, 0, 0, -linez, barPaint);
            if (height[i] > 0) {
                // The number is centred on the bar and placed default_text_margin_bottom dp above
                // its top.
                canvas.drawText(height[i] + "", -(valuePaint.measureText(height[i] + "") / 2), -dp2px(line[i] + default_text_margin_bottom), valuePaint);
            }
            if (i != position) {
                press.contains(i);
            }
            canvas.restore();
        }

        // texts is reassigned on every draw, so setting it from outside has no lasting effect.
        if (style == STYLE_DAY)
            texts = hours;
        else texts = weeks;
        //底部文字
        float labelY = -dp2px(1);
        for (int j = 0; j < texts.length; j++) {
            canvas.save();
            if (style == STYLE_DAY) {
                // Hour labels sit under bar 5j + max(j - 1, 0), so j = 0 to 4 map to bars 0, 5,
                // 11, 17 and 23. Labels 1, 6, 12, 18 and 24 therefore line up with bar i standing
                // for hour i + 1.
                canvas.translate(margin + j * (paintWidth + viewStep) * 5 + (paintWidth + viewStep) * ((j - 1) < 0 ? 0 : (j - 1)) + paintWidth / 2, 0);
                canvas.drawText(texts[j], -(labelPaint.measureText(texts[j]) / 2), labelY, labelPaint);
            } else {
                // Week labels take one bar each, using the same centre formula as the bars.
                canvas.translate(margin + j * (paintWidth + viewStep) + paintWidth / 2, 0);
                canvas.drawText(texts[j], -(labelPaint.measureText(texts[j]) / 2), labelY, labelPaint);
            }

            canvas.restore();
        }
        if (style == STYLE_DAY)
            canvas.drawText(getResources().getString(R.string.history_text_hour), getWidth() - margin + dp2px(5), labelY, labelPaint);
        canvas.restore();
    }


    /**
     * Clears the hit lists because they were built for the old count, then recomputes the gap from
     * the current width; it neither redraws nor refills the lists, so touches find nothing until
     * setLine runs.
     */
    public void setStyle(int style) {
        this.style = style;
        if (style == STYLE_DAY) {
            cleanList();
            count = 24;
        } else {
            cleanList();
            count = 7;
        }
        viewStep = ((getWidth() - paintWidth * count - margin * 2)) / ((count - 1) * 1.0f);
    }

    /**
     * Empties the touched-bar list as well as the three hit-test lists.
     */
    public void cleanList() {
        press.clear();
        start_x.clear();
        end_x.clear();
        height_y.clear();
    }

    //设置柱状图上方显示的数字
    public void setHeight(int[] height) {
        this.height = height;
        postInvalidate();
    }

    //柱状图的点的高度变化
    public void setLine(int[] line) {
        // The array is kept as given; its first count entries become both the drawn lengths and
        // the hit heights.
        this.line = line;
        cleanList();
        // The hit-test lists are rebuilt from scratch each time. setBarX and setBarY append, so
        // skipping cleanList would leave stale entries ahead of the new ones.
        setBarX();
        setBarY();
        postInvalidate();
    }

    //设置点中的位置
    public void setPosition(int position) {
        this.position = position;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // downY is the distance from the bottom edge, matching the chart's upward coordinates.
            downY = getHeight() - event.getY();
            for (int i = 0; i < count; i++) {
                // Bars with a zero or negative value are never hit; height_y must hold at least
                // count entries, which holds when setLine ran after the last setStyle.
                if (height_y != null && height_y.size() > 0 && (height_y.get(i) > 0)) {
                    //判断点击的横向范围
                    if (downX > start_x.get(i) && downX < end_x.get(i)) {
                        //判断点击的纵向坐标
                        if (downY < getHeight() - height_y.get(i)) {
                            // The same index can be added again on each press; only cleanList
                            // empties the list.
                            press.add(i);
                            postInvalidate();
                        }
                    }
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            // A drag of more than touch_distance to the left reports true, one to the right
            // reports false, and anything shorter reports nothing. At a density of 3 the 60dp
            // threshold is 180px, so pressing at 500 and releasing at 300 reports true.
            if (downX - upX > touch_distance) {
                setEvent(true);
            } else if (upX - downX > touch_distance) {
                setEvent(false);
            }
        }
        // Returning true for every event, including ACTION_DOWN, is what makes Android deliver the
        // later ACTION_UP to this view.
        return true;
    }

    private void setEvent(boolean isLeftTouch) {
        if (onHistoryViewTouchListener != null) {
            onHistoryViewTouchListener.onHistoryViewTouch(isLeftTouch);
        }
    }

    /**
     * Stores each bar's left and right edge, the same positions onDraw centres on, so hit ranges
     * follow the gap in effect when setLine is called.
     */
    private void setBarX() {
        for (int i = 0; i < count; i++) {
            float s = margin + i * (paintWidth + viewStep);
            start_x.add(s);
            float e = s + paintWidth;
            end_x.add(e);
        }
    }

    /**
     * Copies the first count bar lengths in dp; a line array shorter than count throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setBarY() {
        for (int i = 0; i < count; i++) {
            height_y.add(line[i]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);

        viewHeight = h / 2;
        // Same gap formula as setStyle, using the measured width and the current count.
        viewStep = ((w - paintWidth * count - margin * 2)) / ((count - 1) * 1.0f);

        setMeasuredDimension(w, h);
    }

    /**
     * Replaces the week labels without redrawing; they appear on the next draw in week style.
     */
    public void updateTime(String[] data) {
        weeks = data;
    }


    /**
     * dp转换px
     *
     * @param dp
     * @return
     */
    private int dp2px(float dp) {
        // The converted size comes back as whole pixels in an int.
        return ConvertUtils.dp2px(dp);
    }

    public void setOnHistoryViewTouchListener(OnHistoryViewTouchListener onHistoryViewTouchListener) {
        this.onHistoryViewTouchListener = onHistoryViewTouchListener;
    }

    private OnHistoryViewTouchListener onHistoryViewTouchListener;

    /**
     * isLeftTouch is true for a leftward drag and false for a rightward one.
     */
    public interface OnHistoryViewTouchListener {
        public void onHistoryViewTouch(boolean isLeftTouch);
    }

    public static final int STYLE_DAY = 1;
    public static final int STYLE_WEEK = 2;
    private static final float DEFAULT_TOUCH_DISTANCE = 60;


}
