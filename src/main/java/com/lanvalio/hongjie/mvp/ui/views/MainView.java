/*
 * Inflates the main_view layout into itself and forwards values to three child views found in it:
 * a battery view, a main view and a star background view. Only the (Context, AttributeSet)
 * constructor, used when inflating from XML, inflates the layout and looks up the children, and
 * every setter depends on those children.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalio.hongjie.R;

import java.util.Map;

public class MainView extends RelativeLayout {

    private MyBatteryView mMyBatteryView;
    private MyMainView mMyMainView;
    private MyStarBackgroundView mMyStarView;
    private Context mContext;

    public MainView(Context context) {
        super(context);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mContext=context;
        View.inflate(mContext, R.layout.main_view, this);
        mMyBatteryView=(MyBatteryView)findViewById(R.id.my_battery_view);
        mMyMainView=(MyMainView) findViewById(R.id.my_main_view);
        mMyStarView=(MyStarBackgroundView) findViewById(R.id.my_start_view);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public void setMassageTime(int millis) {
        mMyMainView.setMassageTime(millis);
    }

    public void setBatteryValue(int value) {
        mMyBatteryView.setBatteryValue(value);
    }

    /**
     * The star image follows the value in bands: star_0 for 0 or less, star_1 below 60, then
     * star_2 to star_5 starting at 60, 70, 80 and 90, and star_6 for 95 or more; for example 75
     * selects star_3.
     */
    public void setMainStarValue(int value) {
        mMyStarView.setStarValue(value);
        if (value<=0){
            mMyStarView.setBitmapSource(R.drawable.star_0);
        }else if (value>0&&value<60){
            mMyStarView.setBitmapSource(R.drawable.star_1);
        }else if(value>=60&&value<70){
            mMyStarView.setBitmapSource(R.drawable.star_2);
        }else if(value>=70&&value<80){
            mMyStarView.setBitmapSource(R.drawable.star_3);
        }else if(value>=80&&value<90){
            mMyStarView.setBitmapSource(R.drawable.star_4);
        }else if(value>=90&&value<95){
            mMyStarView.setBitmapSource(R.drawable.star_5);
        }else {
            mMyStarView.setBitmapSource(R.drawable.star_6);
        }
    }

    public void setProgressMap(Map<Float,Float> morningMap,Map<Float, Float> afterMap){
        mMyMainView.setProgressMap(morningMap,afterMap);
    }
}
