/*
 * Binds a sliding menu whose head rows (type 1) show only a title and whose content rows (type 2)
 * show a title and an icon. Both titles come from the string id of the item's fragment tag. Icons
 * are chosen from the images array by the row's layout position.
 */
package com.lanvalio.hongjie.mvp.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.entity.SlidingMenuItem;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

public class SlidingMenuItemAdapter extends BaseMultiItemQuickAdapter<SlidingMenuItem,BaseViewHolder> {

    /**
     * Indexed by layout position rather than by count of content rows.
     */
    private int[] mFragmentImages;

    /**
     * images is indexed by layout position, so it needs an entry for every row position, including
     * the head row's slot.
     */
    public SlidingMenuItemAdapter(List<SlidingMenuItem> data, int images[]) {
        super(data);
        mFragmentImages = images;
        addItemType(1,R.layout.sliding_head_item);
        addItemType(2, R.layout.sliding_cotent_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SlidingMenuItem slidingMenuItem) {
        // Any other type has no case and binds nothing.
        switch (helper.getItemViewType()) {
            case 1:
                // head type
                setHeadItemData(helper,slidingMenuItem);
                break;
            case 2:
                setContentItemData(helper, slidingMenuItem);
                break;
        }
    }


    private void setHeadItemData(BaseViewHolder helper, SlidingMenuItem item) {
        helper.setText(R.id.tv_title, Util.getText(item.getFragmentTag().getStrId()));
    }

    /**
     * A row at layout position 3 reads images[3]; an array shorter than the row count throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setContentItemData(BaseViewHolder helper, SlidingMenuItem item){
        helper.setText(R.id.tv_title, Util.getText(item.getFragmentTag().getStrId()))
                .setImageDrawable(R.id.iv_image,
                        Util.getImages(mFragmentImages[helper.getLayoutPosition()]));
    }




}
