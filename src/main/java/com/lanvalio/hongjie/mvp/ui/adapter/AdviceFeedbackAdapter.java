package com.lanvalio.hongjie.mvp.ui.adapter;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;

import java.util.List;

/**
 * The photo strip of the feedback page: each item is an image path with a delete icon; the last
 * item, "", is the "add photo" placeholder.
 */
public class AdviceFeedbackAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AdviceFeedbackAdapter(List<String> data) {
        super(R.layout.advice_feedback_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView photo = helper.getView(R.id.id_advice_feedback_photo);
        View delete = helper.getView(R.id.id_advice_feedback_delete);
        // An empty or null item is the add placeholder: the add icon, and no delete button.
        if (TextUtils.isEmpty(item)) {
            photo.setImageResource(R.drawable.advice_feedback_add);
            delete.setVisibility(View.GONE);
        } else {
            // The item is a file path, decoded again each time the row is bound.
            photo.setImageBitmap(BitmapFactory.decodeFile(item));
            delete.setVisibility(View.VISIBLE);
            // Only real photos register the delete click, so the placeholder has nothing to
            // remove.
            helper.addOnClickListener(R.id.id_advice_feedback_delete);
        }
    }
}
