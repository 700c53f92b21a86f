/*
 * Holds one circle menu item: its ImageView, an id, a boolean flag, a center point and a
 * touch-area width and height, each read and written only through plain getters and setters.
 */
package com.lanvalio.hongjie.entity;

import android.widget.ImageView;

public class CircleMenuParams {
    private int _id;
    private ImageView item;
    private boolean hasGetMode = false;
    /**
     * The center point and touch-area sizes start at 0 and stay 0 until set; nothing here checks
     * them or keeps them in step with the ImageView.
     */
    private int center_pointx = 0;
    private int center_pointy = 0;
    private int touch_visible_width = 0;
    private int touch_visible_height = 0;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public boolean isHasGetMode() {
        return hasGetMode;
    }

    public void setHasGetMode(boolean hasGetMode) {
        this.hasGetMode = hasGetMode;
    }

    public ImageView getItem() {
        return item;
    }

    public void setItem(ImageView item) {
        this.item = item;
    }

    public int getCenter_pointx() {
        return center_pointx;
    }

    public int getTouch_visible_height() {
        return touch_visible_height;
    }

    public int getTouch_visible_width() {
        return touch_visible_width;
    }

    public int getCenter_pointy() {
        return center_pointy;
    }

    public void setCenter_pointx(int center_pointx) {
        this.center_pointx = center_pointx;
    }

    public void setCenter_pointy(int center_pointy) {
        this.center_pointy = center_pointy;
    }

    public void setTouch_visible_width(int touch_visible_width) {
        this.touch_visible_width = touch_visible_width;
    }

    public void setTouch_visible_height(int touch_visible_height) {
        this.touch_visible_height = touch_visible_height;
    }
}
