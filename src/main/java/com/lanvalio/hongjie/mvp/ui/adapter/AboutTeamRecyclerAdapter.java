package com.lanvalio.hongjie.mvp.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;

import java.util.List;

/**
 * The rows of the about page: a title and an arrow each.
 */
public class AboutTeamRecyclerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AboutTeamRecyclerAdapter(List<String> data) {
        super(R.layout.about_team_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Only the title varies per row; everything else comes from about_team_item as it is.
        helper.setText(R.id.tv_about_team_title, item);
    }
}
