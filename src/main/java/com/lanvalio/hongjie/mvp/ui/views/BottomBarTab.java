/*
 * Builds one bottom-bar tab in code: a vertical, centred column of an icon over a title inside a
 * frame. When BottomBar calls setSelected on the tab, the frame passes the state on to its
 * children, so both the icon's selector and the title's colour list follow it.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.utils.Util;

/**
 * One tab of a BottomBar: an icon over a title. The icon is a selector on state_selected, and the
 * title turns the accent colour while the tab is selected.
 */
public class BottomBarTab extends FrameLayout {

    public BottomBarTab(Context context, @DrawableRes int icon, CharSequence title) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ImageView ivIcon = new ImageView(context);
        ivIcon.setImageResource(icon);
        // 24 dp in pixels, truncated: at density 2.75 this gives 66.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        layout.addView(ivIcon, new LinearLayout.LayoutParams(size, size));

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(11);
        // The first matching state set wins and the empty set matches any state, so the selected
        // entry (colorPrimary) must come first and color_999 last.
        tvTitle.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Util.getColor(R.color.colorPrimary), Util.getColor(R.color.color_999)}));
        layout.addView(tvTitle);

        addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
