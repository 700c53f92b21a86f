/*
 * Maps massage mode tags 1 to 5 to a mode id, a layout view id and three image resources.
 * BreastChirapsiaViewManager uses three of these mappings. It finds each palette icon by its view
 * id, shows the move image on the floating copy while dragging, and shows the normal image in a
 * filled slot. Every mapper ends in a plain else, so any value outside 1 to 4 is handled like the
 * fifth tag.
 */
package com.lanvalio.hongjie.entity;

import com.lanvalio.hongjie.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NewShockModeTag {

    public static final int soft = 1;//柔
    public static final int water_wave = 2;//水波
    public static final int tapping = 3;//叩击
    public static final int strong = 4;//重
    public static final int innervation = 5;//腰背理疗

    /**
     * Source-retained marker with no members, so it documents tag parameters, but the compiler
     * does not limit their values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeTag {
    }

    /**
     * Returns the tag itself for 1 to 4 and 5 for anything else, so 0 and 9 both come back as 5.
     */
    public static int getModeId(@ModeTag int tag) {
        if (tag == soft) {
            return 1;
        } else if (tag == water_wave) {
            return 2;
        } else if (tag == tapping) {
            return 3;
        } else if (tag == strong) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * An out-of-range tag yields the innervation view id here rather than an error.
     */
    public static int getModeSrcResId(@ModeTag int tag) {
        if (tag == soft) {
            return R.id.id_bf_shock_mode_soft;
        } else if (tag == water_wave) {
            return R.id.id_bf_shock_mode_water_wave;
        } else if (tag == tapping) {
            return R.id.id_bf_shock_mode_tapping;
        } else if (tag == strong) {
            return R.id.id_bf_shock_mode_strong;
        } else {
            return R.id.id_bf_shock_mode_innervation;
        }
    }
    public static int getModeShowResId(@ModeTag int tag) {
        if (tag == soft) {
            return R.mipmap.iv_shock_mode_soft_show;
        } else if (tag == water_wave) {
            return R.mipmap.iv_shock_mode_water_wave_show;
        } else if (tag == tapping) {
            return R.mipmap.iv_bf_shock_mode_tapping_show;
        } else if (tag == strong) {
            return R.mipmap.iv_bf_shock_mode_innervation_show;
        } else {
            return R.mipmap.iv_shock_mode_strong_show;
        }
    }

    public static int getModeSrcDrawableId(@ModeTag int tag) {
        if (tag == soft) {
            return R.mipmap.iv_shock_mode_soft_move;
        } else if (tag == water_wave) {
            return R.mipmap.iv_shock_mode_water_wave_move;
        } else if (tag == tapping) {
            return R.mipmap.iv_bf_shock_mode_tapping_move;
        } else if (tag == strong) {
            return R.mipmap.iv_bf_shock_mode_innervation_move;
        } else {
            return R.mipmap.iv_shock_mode_strong_move;
        }
    }

    public static int getModeDesDrawableId(@ModeTag int tag) {
        if (tag == soft) {
            return R.mipmap.iv_shock_mode_soft_normal;
        } else if (tag == water_wave) {
            return R.mipmap.iv_shock_mode_water_wave_normal;
        } else if (tag == tapping) {
            return R.mipmap.iv_bf_shock_mode_tapping_normal;
        } else if (tag == strong) {
            return R.mipmap.iv_shock_mode_strong_normal;
        } else {
            return R.mipmap.iv_bf_shock_mode_innervation_normal;
        }
    }
}
