/*
 * Keeps one current row: setMusicItemPosition moves it and setIsMusicPlay switches its icon, each
 * redrawing every row, and convert compares a row's layout position with the stored index to style
 * it.
 */
package com.lanvalio.hongjie.mvp.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.utils.FileItem;

import java.util.List;

/**
 * The music list of the control screen: title and artist per track; the current track is
 * highlighted and shows whether it plays or is paused.
 */
public class MusicItemRecyclerAdapter extends BaseQuickAdapter<FileItem, BaseViewHolder> {

    /**
     * Starts at 0, so the first row is highlighted until a position is set.
     */
    private int mMusicItemPosition = 0;
    private boolean mIsMusicPlay;

    public MusicItemRecyclerAdapter(List<FileItem> data) {
        super(R.layout.item_music, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileItem item) {
        // The current row gets the primary color and a visible state icon; every other row gets
        // color_333 and a hidden icon.
        boolean current = helper.getLayoutPosition() == mMusicItemPosition;
        int color = ContextCompat.getColor(mContext, current ? R.color.colorPrimary : R.color.color_333);
        helper.setText(R.id.tv_music_item_name, item.getFileName())
                .setText(R.id.tv_music_item_artist, item.getArtist())
                .setVisible(R.id.iv_music_item_state, current);
        ((TextView) helper.getView(R.id.tv_music_item_name)).setTextColor(color);
        ((ImageView) helper.getView(R.id.iv_music_item_state)).setImageResource(
                mIsMusicPlay ? R.drawable.iv_music_item_playing : R.drawable.iv_music_item_paused);
    }

    public void setMusicItemPosition(int position) {
        mMusicItemPosition = position;
        // The whole list is redrawn because both the old and the new current row change.
        notifyDataSetChanged();
    }

    public void setIsMusicPlay(boolean isMusicPlay) {
        mIsMusicPlay = isMusicPlay;
        notifyDataSetChanged();
    }

    /**
     * Last value passed to setIsMusicPlay, false before any call.
     */
    public boolean getIsMusicPlay() {
        return mIsMusicPlay;
    }
}
