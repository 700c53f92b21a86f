/*
 * Carries the text, progress values and colours that one progress display needs. Each field is
 * stored and returned as given. Nothing checks ranges, and nothing keeps progress and current
 * progress consistent.
 */
package com.lanvalio.hongjie.entity;

public class ProgressData {
    private String mText;
    private int mProgress;
    private int mCurrentProgress;
    //开始渐变色
    private int mProgressStartColor;
    //结束渐变色
    private int mProgressEndColor;
    /**
     * The background and text colours, like the gradient pair, are plain int values passed through
     * unchanged.
     */
    private int mProgressBgColor;
    private int mTextColor;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.mCurrentProgress = currentProgress;
    }

    public int getProgressStartColor() {
        return mProgressStartColor;
    }

    public void setProgressStartColor(int progressStartColor) {
        this.mProgressStartColor = progressStartColor;
    }

    public int getProgressEndColor() {
        return mProgressEndColor;
    }

    public void setProgressEndColor(int progressEndColor) {
        this.mProgressEndColor = progressEndColor;
    }

    public int getProgressBgColor() {
        return mProgressBgColor;
    }

    public void setProgressBgColor(int progressBgColor) {
        this.mProgressBgColor = progressBgColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }
}
