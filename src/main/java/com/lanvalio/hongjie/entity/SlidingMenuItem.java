package com.lanvalio.hongjie.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the side menu: type 1 is a head row, type 2 an entry; the title comes from the tag.
 */
public class SlidingMenuItem implements MultiItemEntity {

    private int itemType;
    private FragmentTag fragmentTag;

    /**
     * Head rows carry a tag too, because every row takes its title from the tag.
     */
    public SlidingMenuItem(int itemType, FragmentTag fragmentTag) {
        this.itemType = itemType;
        this.fragmentTag = fragmentTag;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public FragmentTag getFragmentTag() {
        return fragmentTag;
    }
}
