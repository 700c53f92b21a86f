/*
 * Chart marker for MPAndroidChart that is centred on the highlighted point and exposes its image
 * view. Each content refresh hands the entry's x and y to an optional callback before the base
 * class updates the marker.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.lanvalio.hongjie.R;

/**
 * 继承自MarkerView来实现mark画布.
 */
public class NewMarkerView extends MarkerView {

	private static final String TAG = "NewMarkerView";
	private ImageView mIvMarkView;
	private CallBack mCallBack;

	public NewMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		// Null if the inflated layout has no view with this id.
		mIvMarkView = findViewById(R.id.iv_markview);
	}

	// 设置mark画布的偏移，使其以选中点为中心。
	@Override
	public MPPointF getOffset() {
		return new MPPointF(-(getWidth() / 2), -(getHeight() / 2));
	}

	// 每次callout/draw刷新mark画布。
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		float y = e.getY();
		float x = e.getX();

		// The callback runs before the base refresh, which measures and lays out the marker, so
		// changes it makes to the image view are laid out in this pass.
		if (mCallBack != null){
			mCallBack.onCallBack(x,y);
		}
		super.refreshContent(e, highlight);
	}

	public void setCallBack(CallBack callBack){
		mCallBack = callBack;
	}

	public ImageView getImageView(){
		return mIvMarkView;
	}

	public interface CallBack{
		void onCallBack(float x,float y);
	}

	@Override
	public void draw(Canvas canvas, float posX, float posY) {
		super.draw(canvas, posX, posY);
	}

}
