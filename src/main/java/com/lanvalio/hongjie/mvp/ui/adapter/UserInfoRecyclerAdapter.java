/*
 * Renders a profile list in which type 1 rows show a title and a right-hand value, and type 2 rows
 * are spacers left unbound. The value is either text with Java escapes resolved or the bitmap
 * cached under the key "bitmap". A divider line on type 1 rows is hidden at the positions in
 * noDivider and on the last row.
 */
package com.lanvalio.hongjie.mvp.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.entity.UserInfoItem;

import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 个人信息页面使用
 */

public class UserInfoRecyclerAdapter extends BaseMultiItemQuickAdapter<UserInfoItem, BaseViewHolder> {

    /**
     * Layout positions whose divider line is hidden.
     */
    private int[] noDivider = new int[]{1};

    public UserInfoRecyclerAdapter(List<UserInfoItem> data) {
        super(data);
        addItemType(1, R.layout.userinfo_common_item);
        addItemType(2, R.layout.userinfo_interval_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfoItem item) {
        if (helper.getItemViewType() == 1) {
            setCommonItemData(helper, item);
        }
    }

    private void setCommonItemData(BaseViewHolder baseViewHolder, UserInfoItem item) {
        int layoutPosition = baseViewHolder.getLayoutPosition();

        baseViewHolder.setText(R.id.tv_left_title,item.getItemTitle());
        if (item.isString()) {
            TextView mRightState = baseViewHolder.getView(R.id.tv_right_state);
            // unescapeJava resolves escape sequences in the stored text, so a literal backslash-n
            // becomes a real line break.
            mRightState.setText(StringEscapeUtils.unescapeJava(item.getRightStr()));
            mRightState.setVisibility(View.VISIBLE);
            // A recycled bitmap row's image is hidden again.
            baseViewHolder.getView(R.id.iv_right_state).setVisibility(View.GONE);
        } else {
            TextView mRightState = baseViewHolder.getView(R.id.tv_right_state);
            mRightState.setVisibility(View.GONE);
            // The image comes from CacheUtils under the fixed key "bitmap", and the text view is
            // hidden first so a reused text row shows only the image.
            baseViewHolder.setImageBitmap(R.id.iv_right_state,CacheUtils.getInstance().getBitmap("bitmap"));
            baseViewHolder.setVisible(R.id.iv_right_state,true);
        }

        for (int index : noDivider) {
            // With a single entry in noDivider, this shows the line unless the row is position 1 or
            // the last row.
            if (index != layoutPosition && layoutPosition != getItemCount() - 1) {
                baseViewHolder.setVisible(R.id.item_line,true);
            } else {
                // With five rows (positions 0 to 4), positions 1 and 4 hide the line here, and 0,
                // 2 and 3 show it.
                baseViewHolder.setVisible(R.id.item_line,false);
            }
        }
    }

}
