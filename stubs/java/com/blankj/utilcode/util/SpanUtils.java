// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): SpanUtils, a rich-text builder.
// Each append starts a new piece; the style setters apply to the piece appended last.
package com.blankj.utilcode.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;

/**
 * Builds only text, resource image and space pieces, with colour, absolute or relative size, bold
 * and alignment; the library's other pieces and styles are absent here.
 */
public final class SpanUtils {

    private static final int NONE = 0;
    private static final int TEXT = 1;
    private static final int IMAGE = 2;
    private static final int SPACE = 3;

    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

    private int mType = NONE;
    private CharSequence mText;
    private int mForegroundColor;
    private boolean mHasForegroundColor;
    private int mFontSize = -1;
    private boolean mFontSizeIsDp;
    private float mProportion = -1;
    private boolean mBold;
    private Layout.Alignment mAlign;
    private int mImageRes;
    private int mImageAlign;
    private int mSpaceSize;
    private int mSpaceColor;

    public SpanUtils() {
    }

    public SpanUtils append(CharSequence text) {
        start(TEXT);
        mText = text;
        return this;
    }

    public SpanUtils appendLine() {
        return append("\n");
    }

    public SpanUtils appendLine(CharSequence text) {
        return append(text + "\n");
    }

    /** A blank of the given width in px. */
    public SpanUtils appendSpace(int size) {
        return appendSpace(size, 0);
    }

    /** A blank of the given width in px, filled with the colour (0 = transparent). */
    public SpanUtils appendSpace(int size, int color) {
        start(SPACE);
        mSpaceSize = size;
        mSpaceColor = color;
        return this;
    }

    /** align: 0 bottom, 1 baseline, 2 center (as DynamicDrawableSpan). */
    public SpanUtils appendImage(int resourceId, int align) {
        start(IMAGE);
        mImageRes = resourceId;
        mImageAlign = align;
        return this;
    }

    public SpanUtils setFontSize(int size, boolean isDp) {
        mFontSize = size;
        mFontSizeIsDp = isDp;
        return this;
    }

    public SpanUtils setFontProportion(float proportion) {
        mProportion = proportion;
        return this;
    }

    public SpanUtils setBold() {
        mBold = true;
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        mForegroundColor = color;
        mHasForegroundColor = true;
        return this;
    }

    public SpanUtils setAlign(Layout.Alignment align) {
        mAlign = align;
        return this;
    }

    public SpannableStringBuilder create() {
        flush();
        mType = NONE;
        return mBuilder;
    }

    private void start(int type) {
        flush();
        mType = type;
        mText = null;
        mHasForegroundColor = false;
        mFontSize = -1;
        mFontSizeIsDp = false;
        mProportion = -1;
        mBold = false;
        mAlign = null;
    }

    private void flush() {
        int start = mBuilder.length();
        int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        if (mType == TEXT) {
            if (mText == null || mText.length() == 0) {
                return;
            }
            mBuilder.append(mText);
            int end = mBuilder.length();
            if (mHasForegroundColor) {
                mBuilder.setSpan(new ForegroundColorSpan(mForegroundColor), start, end, flag);
            }
            if (mFontSize != -1) {
                mBuilder.setSpan(new AbsoluteSizeSpan(mFontSize, mFontSizeIsDp), start, end, flag);
            }
            if (mProportion != -1) {
                mBuilder.setSpan(new RelativeSizeSpan(mProportion), start, end, flag);
            }
            if (mBold) {
                mBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
            }
            if (mAlign != null) {
                mBuilder.setSpan(new AlignmentSpan.Standard(mAlign), start, end, flag);
            }
        } else if (mType == IMAGE) {
            mBuilder.append("\uFFFC");
            // Uses the platform ImageSpan with the align value passed straight through, so center
            // needs API 29 and before that draws as bottom, whereas the library draws images
            // through its own span.
            mBuilder.setSpan(new ImageSpan(Utils.getApp(), mImageRes, mImageAlign), start, start + 1, flag);
        } else if (mType == SPACE) {
            mBuilder.append(" ");
            mBuilder.setSpan(new SpaceSpan(mSpaceSize, mSpaceColor), start, start + 1, flag);
        }
        mType = NONE;
    }

    /** A fixed-width blank, optionally filled with a colour. */
    private static final class SpaceSpan extends ReplacementSpan {
        private final int mWidth;
        private final int mColor;

        SpaceSpan(int width, int color) {
            mWidth = width;
            mColor = color;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return mWidth;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            if (mColor == 0) {
                return;
            }
            int old = paint.getColor();
            Paint.Style style = paint.getStyle();
            paint.setColor(mColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, x + mWidth, bottom, paint);
            paint.setColor(old);
            paint.setStyle(style);
        }
    }
}
