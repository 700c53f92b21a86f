// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): an item that says which
// of a BaseMultiItemQuickAdapter's layouts it is shown with.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
