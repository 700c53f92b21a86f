/*
 * Runs a feedback form with a text box, a horizontal strip of attached photos ending in an add
 * tile, and a submit button that is marked selected only while the trimmed text is non-empty.
 * Tapping the last strip item opens a bottom sheet for choosing from the gallery or taking a
 * photo. Both paths go through TakePhoto with compression and a square crop, and takeSuccess
 * inserts the compressed image path at the front so the add tile stays last. Submitting sends the
 * text plus every strip path except the last item through MyHttp. The host must be MainActivity,
 * because the bar styling casts to it.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.mvp.ui.adapter.AdviceFeedbackAdapter;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

public class AdviceFeedbackFragment extends MyTakePhotoFragment {
    private Toolbar mToolbar;
    private AdviceFeedbackAdapter mAdapter;
    /**
     * A new dialog is created each time the picture sheet opens; the sheet's buttons dismiss it
     * through this field, so they only work after replacePicture has assigned it.
     */
    private Dialog mDialog;
    private EditText mEditText;
    private TextView mTvRightOk;
    
    public static AdviceFeedbackFragment newInstance() {
        return new AdviceFeedbackFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advicefeedback, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);
        mTvRightOk = (TextView) view.findViewById(R.id.tv_right_ok);
        mTvRightOk.setOnClickListener(mOnClickListener);
        mEditText = (EditText) view.findViewById(R.id.id_feedback_edit_text);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false));
        // The strip starts with one empty string standing for the add tile, and photos are
        // inserted before it. uploadServer and the item-click check both rely on that tile staying
        // last.
        List<String> list = new ArrayList<>();
        list.add("");
        mAdapter = new AdviceFeedbackAdapter(list);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mAdapter.setOnItemChildClickListener(mOnItemChildClickListener);
        recyclerView.setAdapter(mAdapter);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Every text change updates the submit button's selected state, delivered on the main
        // thread as the view update requires. For example, three spaces trim to empty and leave it
        // unselected, while any visible character selects it.
        RxTextView.textChanges(mEditText)
                .debounce(1, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        String s = charSequence.toString().trim();
                        mTvRightOk.setSelected(!TextUtils.isEmpty(s));
                    }
                });
    }

    /**
     * The feedback text and photos are sent under the stored account name. Only success shows a
     * toast and closes the screen; onError does nothing, so the user stays on the form.
     */
    private void uploadServer(String trim) {
        String accountId = GreenDaoManager.getInstance().loadUserName();
        // The strip's photos go with the text; its last item is the "+" tile, not a photo.
        List<File> photos = new ArrayList<>();
        // With only the add tile present the sublist is empty and the request carries no photos;
        // each other entry is a compressed path stored by takeSuccess.
        for (String path : mAdapter.getData().subList(0, mAdapter.getData().size() - 1)) {
            photos.add(new File(path));
        }
        MyHttp.getInstance().addAdvice(accountId, trim, photos, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(_mActivity,"反馈成功",Toast.LENGTH_SHORT).show();
                pop();
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_back:
                    pop();
                    break;
                case R.id.abroad_choosephoto://photo gallery
                    // The picker is started before the sheet is dismissed; its result comes back
                    // through takeSuccess or takeFail.
                    selectPhoto(getTakePhoto());
                    mDialog.dismiss();
                    break;
                case R.id.abroad_takephoto://take pic
                    takepic(getTakePhoto());

                    mDialog.dismiss();
                    break;
                case R.id.abroad_choose_cancel://cancel
                    mDialog.dismiss();
                    break;
                case R.id.tv_right_ok:
                    // The text is checked again here rather than read from the selected state, so
                    // an empty or whitespace-only entry shows a prompt instead of uploading.
                    String trim = mEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(trim)){
                        uploadServer(trim);
                    }else {
                        ToastUtils.showShort("请输入您的内容");
                    }
                    break;
            }
        }
    };
    private BaseQuickAdapter.OnItemChildClickListener mOnItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.id_advice_feedback_delete:
                    // Removing a photo from the strip also drops it from the next upload, since
                    // uploadServer reads the adapter's data.
                    adapter.remove(position);
                    break;
            }
        }
    };
    private BaseQuickAdapter.OnItemClickListener mOnItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Only the last item, the add tile, opens the picture sheet; taps on photos do nothing
            // here.
            if (adapter.getData().size() - 1 == position){
                replacePicture();
            }
        }
    };
    /**
     * 弹出选择图片的对话框
     */
    private void replacePicture() {
        mDialog = new Dialog(_mActivity, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout, null);
        inflate.findViewById(R.id.abroad_choosephoto).setOnClickListener(mOnClickListener);
        inflate.findViewById(R.id.abroad_takephoto).setOnClickListener(mOnClickListener);
        inflate.findViewById(R.id.abroad_choose_cancel).setOnClickListener(mOnClickListener);
        mDialog.setContentView(inflate);
        Window window = mDialog.getWindow();
        // Before the sheet is shown, it is stretched to full width, wrapped to its content height,
        // pinned to the bottom and given zero decor padding.
        if (mDialog != null && window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.gravity = Gravity.BOTTOM;
                window.setAttributes(attributes);
            }
        }
        mDialog.show();
    }

    private void selectPhoto(TakePhoto takePhoto) {
        if (takePhoto != null) {
            //初始化
            initTakePhoto(takePhoto);
            //当前用户
            String accountId = GreenDaoManager.getInstance().loadUserName();
            // Both pickers target the same output file under external storage, named after the
            // stored account name, and create its parent folder first if it is missing; each new
            // pick writes to that same file.
            File file = new File(Environment.getExternalStorageDirectory(), "/mofei/" + accountId + ".jpg");
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            takePhoto.onPickFromGalleryWithCrop(Uri.fromFile(file), getCropOptions());
        }
    }

    private void takepic(TakePhoto takePhoto) {
        if (takePhoto != null) {
            //初始化
            initTakePhoto(takePhoto);
            String accountId = GreenDaoManager.getInstance().loadUserName();
            File file = new File(Environment.getExternalStorageDirectory(), "/mofei/" + accountId + ".jpg");
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            takePhoto.onPickFromCaptureWithCrop(Uri.fromFile(file), getCropOptions());
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        String compressPath = result.getImage().getCompressPath();
        // Inserting at index 0 keeps the add tile last and shows the newest photo first.
        mAdapter.addData(0,compressPath);
        ToastUtils.showShort("添加照片成功");
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // A failed pick leaves the strip unchanged and only shows the failure message.
        ToastUtils.showShort(R.string.change_photo_failed);

    }

    /**
     * Called before every pick so that compression is on, with a size limit of 100 * 1024 = 102400
     * bytes and a 300-pixel limit; takeSuccess reads the resulting compressed path.
     */
    public void initTakePhoto(TakePhoto takePhoto) {
        //设置压缩参数
        takePhoto.onEnableCompress(new CompressConfig.Builder()
                .setMaxSize(100 * 1024).setMaxPixel(300).create(), false);
    }

    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // A 300 by 300 aspect is a 1:1 ratio, so crops come out square.
        builder.setAspectX(300).setAspectY(300);
        // With this set to false, TakePhoto does not use its own built-in crop screen.
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Restyles the bars each time the form becomes visible.
        setWhiteNavigationBar();

    }
    public void setWhiteNavigationBar() {
        // Same styling as AboutTeamFragment: the cast fails if hosted elsewhere, and the
        // activity's own navigation colour is passed to the builder.
        int navigationBarColor = ((MainActivity)_mActivity).getNavigationBarColor();

        ((MainActivity)_mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true,0.2f)
                .navigationBarColorInt(navigationBarColor)
                .init();
        Util.setDarkNavigationIcon(getActivity(),true);
    }
}
