/*
 * Lets the user pick a province and city from a two-level wheel filled from the city.json asset,
 * stores both on WelcomeActivity's user info, and then moves on to HeiWeiSettingFragment. Once the
 * enter animation ends, the handler starts a single-thread pool that reads and parses the asset
 * off the handler's thread. It then posts the finished province and city lists back to be assigned
 * together. selectCity shows the picker only when both lists are non-empty, so a tap before
 * loading finishes does nothing.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.BarUtils;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.bean.CityJsonBean;
import com.lanvalio.hongjie.mvp.ui.activitys.WelcomeActivity;
import com.lanvalio.hongjie.utils.ThreadPoolUtils;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class LocationSettingFragment extends BaseMainFragment {

    /**
     * Message codes for mHandler; only MSG_LOAD_DATA triggers any work in handleMessage.
     */
    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    private Button mBtnSelectCity;
    private Button mBtnCarryOn;

    private RelativeLayout mRelativeLayout;
    private OptionsPickerView mPvOptions;

    /**
     * Parallel lists: options2Items.get(i) holds the city names of options1Items.get(i), and the
     * picker's two wheel indices rely on that alignment.
     */
    private ArrayList<CityJsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();

    /**
     * Created when MSG_LOAD_DATA is handled and shut down in onDestroyView.
     */
    private ThreadPoolUtils mPoolUtils;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // A new pool is created each time MSG_LOAD_DATA arrives, replacing the
                    // previous reference.
                    mPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.SINGLE_THREAD, 1);
                    mPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            initJsonData();
                        }
                    });
                    break;

                case MSG_LOAD_FAILED:
                    break;

                case MSG_LOAD_SUCCESS:
                    break;
            }
            return false;
        }
    });

    public static LocationSettingFragment newInstance() {
        return new LocationSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_setting, container, false);
        initView(view);
        return view;
    }

    private void initView(final View view) {
        // The status bar view is made fully transparent only on API 23 (M) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BarUtils.setStatusBarAlpha(view.findViewById(R.id.status_bar), 0);
        }

        mRelativeLayout = view.findViewById(R.id.relativelayout);
        mBtnSelectCity = view.findViewById(R.id.btn_selectcity);
        mBtnCarryOn = view.findViewById(R.id.btn_carry_on);

        initialValueSelectCity();

        // throttleFirst passes the first tap and drops taps for the following second.
        RxView.clicks(mBtnSelectCity).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectCity();
            }
        });

        RxView.clicks(mBtnCarryOn).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                start(HeiWeiSettingFragment.newInstance());
            }
        });

    }

    private void initialValueSelectCity() {
        RxTextView.textChanges(mBtnSelectCity)
                .debounce(1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        String city = charSequence.toString().trim();
                        // The trimmed label is compared with the select_city placeholder, so the
                        // button stays disabled until a real choice replaces it.
                        mBtnCarryOn.setEnabled(!city.equals(Util.getText(R.string.select_city)));
                    }
                });
    }

    private void selectCity() {
        // The picker is built once on the first tap and reused afterwards; only its data is reset
        // on each call.
        if (mPvOptions == null) {
            mPvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String province = options1Items.get(options1).getPickerViewText();
                    String city = options2Items.get(options1).get(options2);
                    // Province and city are joined with no separator for the label, but they are
                    // stored separately on the user info.
                    String position = province + city;
                    mBtnSelectCity.setText(position);
                    ((WelcomeActivity) _mActivity).getUserInfo().setProvince(province);
                    ((WelcomeActivity) _mActivity).getUserInfo().setCity(city);
                }
            }).setTitleText("选择地点")
                    .setDividerColor(Color.BLACK)
                    .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                    .setLineSpacingMultiplier(2.0f)
                    .setContentTextSize(20)
                    .setBackgroundId(Color.WHITE)//设置外部遮罩颜色
                    .setDecorView(mRelativeLayout)
                    .setOutSideCancelable(false)
                    .build();
        }

        if (options1Items != null && options2Items != null) {
            if (options1Items.size() > 0 && options2Items.size() > 0) {
                // The data is passed again on every tap; calls made before the posted assignment
                // in initJsonData runs see empty lists and skip this block.
                mPvOptions.setPicker(options1Items, options2Items);//二级选择器
                // The isShowing check keeps a second tap from showing the picker again while it is
                // already open.
                if (!mPvOptions.isShowing()) {
                    mPvOptions.show();
                    mBtnCarryOn.setVisibility(View.GONE);
                    mPvOptions.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(Object o) {
                            mBtnCarryOn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Loading starts only after the enter transition has finished.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // Lines are appended without their line breaks, which is harmless for JSON text.
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public ArrayList<CityJsonBean> parseData(String result) {//Gson 解析
        ArrayList<CityJsonBean> detail = new ArrayList<>();
        try {
            // An empty or malformed string makes JSONArray throw, which is caught below and leads
            // to an empty result.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // Each array element is converted back to text and mapped by Gson into a
                // CityJsonBean.
                CityJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), CityJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through returns the entries parsed before it, and MSG_LOAD_FAILED
            // is posted to the handler.
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * This runs on a pool thread. The lists are built apart and handed to the UI thread, which
     * reads them in selectCity, only when both are complete.
     */
    private void initJsonData() {//解析数据
        String jsonData = getJson(getContext(), "city.json");//获取assets目录下的json文件数据
        final ArrayList<CityJsonBean> provinces = parseData(jsonData);//用Gson 转成实体
        final ArrayList<ArrayList<String>> cities = new ArrayList<>();
        // Builds one city-name list per province, in the same order, which gives the index
        // alignment that selectCity relies on.
        for (CityJsonBean cityJsonBean : provinces) {
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            for (CityJsonBean.CityBean cityEntity : cityJsonBean.getCityList()) {
                cityList.add(cityEntity.getName());//添加城市
            }
            cities.add(cityList);//添加城市列表
        }
        // Both lists are assigned in one posted Runnable, so a reader on the handler's thread
        // never sees a new province list paired with an old city list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                options1Items = provinces;
                options2Items = cities;
            }
        });
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before the enter animation ended, when no pool
        // has been created yet.
        if (mPoolUtils != null) {
            mPoolUtils.shutDown();
        }
    }
}
