/*
 * Supplies the music list and runs music-driven massage. A list already held in ContentDataControl
 * is reported straight away. Otherwise storage permission is requested: when granted, a
 * ContentDataLoadTask scan runs; when denied, the bundled raw track is added. Both paths end in
 * onFinishLoad, which hands the view the music items. On a connected device, startMassage either
 * starts a Handler loop that sends a random strength every second or sends a single type-101
 * command. stopMassage uploads sessions longer than a minute and sends NC, which clears the loop.
 * loadAssetsMusic copies the asset music files to MUSICPATH, asks the media scanner to index them,
 * and then rescans.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.blankj.utilcode.util.PermissionUtils;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.mvp.contract.MusicMassageFragmentContract;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.ContentDataControl;
import com.lanvalio.hongjie.utils.ContentDataLoadTask;
import com.lanvalio.hongjie.utils.DialogHelper;
import com.lanvalio.hongjie.utils.FileItem;
import com.lanvalio.hongjie.utils.FileSystemType;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class MusicMassageFragmentPresenter implements MusicMassageFragmentContract.Presenter {

    private ContentDataLoadTask mContentDataLoadTask;
    private MusicMassageFragmentContract.View mMusicMassageFragmentView;
    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String MUSICPATH;
    static {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        MUSICPATH = rootPath + "/musicChe";
    }

    private ContentDataLoadTask.OnContentDataLoadListener mOnContentDataLoadListener = new ContentDataLoadTask.OnContentDataLoadListener() {


        @Override
        public void onStartLoad() {

        }

        @Override
        public void onFinishLoad() {
            // Reached both from the scan task and directly. Either way, it reads every music item
            // held in the shared store.
            List<FileItem> musicItems = ContentDataControl.getFileItemListByType(FileSystemType.music);
            mMusicMassageFragmentView.onMusicScanFinish(musicItems);
        }

    };

    public MusicMassageFragmentPresenter(MusicMassageFragmentContract.View view){
        this.mMusicMassageFragmentView = view;

    }

    @Override
    public void startLoadMusicData(Fragment fragment) {
        int count = ContentDataControl.getTypeCount(FileSystemType.music);
        // A count of zero starts the permission and scan path. Otherwise the stored list is reused
        // without a rescan.
        if (count == 0) {
            PermissionUtils.permission("android.permission-group.STORAGE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(ShouldRequest shouldRequest) {
                            DialogHelper.showRationaleDialog(shouldRequest);
                        }
                    })
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            searchMusic();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            // Only a permanent denial shows the settings dialog. Any denial falls
                            // back to the bundled track, so the list can still get one item.
                            if (!permissionsDeniedForever.isEmpty()) {
                                DialogHelper.showOpenAppSettingDialog();
                            }
                            getMusicInfo();
                        }
                    })
                    .request();
        }else {
            mOnContentDataLoadListener.onFinishLoad();
        }
    }

    private void searchMusic() {
        mContentDataLoadTask = new ContentDataLoadTask(Util.getContext());
        mContentDataLoadTask.setmOnContentDataLoadListener(mOnContentDataLoadListener);
        mContentDataLoadTask.execute();
    }

    private void getMusicInfo() {
        // 资源id
        int id= Util.getContext().getResources().getIdentifier("music", "raw", Util.getContext().getPackageName());
        Uri location = Uri.parse("android.resource://" + Util.getContext().getPackageName() + "/raw/" + id);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(Util.getContext(),location);
            String musicName = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            FileItem fileItem = new FileItem();
            fileItem.setFileId("raw");
            fileItem.setArtist(artist);
            fileItem.setFilePath("android.resource://" + Util.getContext().getPackageName() + "/" + R.raw.music);
            fileItem.setFileName(musicName);
            // The duration comes back in milliseconds as a string. If it is missing, parseLong
            // throws, and the item is neither added nor reported.
            fileItem.setDuration(Long.parseLong(duration));
            ContentDataControl.addFileByType(FileSystemType.music, fileItem);
            mOnContentDataLoadListener.onFinishLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startMassage() {
        BleUtils instance = BleUtils.getInstance();
        // While disconnected nothing happens, and mStartTime keeps its old value.
        if (instance.deviceIsConnected()) {
            mStartTime = System.currentTimeMillis();
            BleDevice bleDevice = instance.getBleDevice();
            int factoryCount = Util.getFactoryCount(bleDevice);
            // Only devices whose factory count equals MOLI_COUNT get the random-strength loop.
            if (factoryCount == Constant.BLE_NAME_COUNT.MOLI_COUNT) {
                mHandler.sendEmptyMessage(RANDOM_MASSAGE);
            } else {
                MassageCommand.getInstance().buildCommandByType(101, (byte) 6);
                BleUtils.getInstance().writeDevice(MassageCommand.getInstance().getData());
            }
        }
    }

    @Override
    public void stopMassage() {
        // While disconnected, stop has no effect: the start time stays, and any random loop keeps
        // posting.
        if (BleUtils.getInstance().deviceIsConnected()) {
            long currentTime = System.currentTimeMillis();
            // Sessions of one minute or less are not uploaded. mStartTime is set only in
            // startMassage and cleared here, so a second stop uploads nothing.
            if (mStartTime != 0 && currentTime - mStartTime > 60 * 1000) {
                mMusicMassageFragmentView.uploadMassageTime(mStartTime, currentTime);
            }
            mStartTime = 0;
            updateCommand(MassageCommand.NC);
        }
    }

    private static final int RANDOM_MASSAGE = 1001;
    public void updateCommand(byte strength) {
        // NC resets the command and removes every pending message. In the code shown, this is the
        // only place the random loop ends.
        if (strength == MassageCommand.NC) {
            MassageCommand.getInstance().reset();
            mHandler.removeCallbacksAndMessages(null);
        } else {
            MassageCommand.getInstance().buildCommandByType(104, strength);
        }
        BleUtils.getInstance().writeDevice(MassageCommand.getInstance().getData());
    }

    /**
     * A Handler built without a Looper attaches to the looper of the thread that creates the
     * presenter, so construction must happen on such a thread, such as the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == RANDOM_MASSAGE) {
                // 生成一个1~100之间随机数
                Random random = new Random();
                // nextInt(100) gives 0 to 99, so the strength is 1 to 100 and fits a byte without
                // wrapping. For example, 49 gives strength 50. The loop reposts itself one second
                // later.
                int strength = random.nextInt(100) + 1;
                updateCommand((byte) strength);
                mHandler.sendEmptyMessageDelayed(RANDOM_MASSAGE, 1000);
            }
            return false;
        }
    });

    /**
     * 0 means no session is running. startMassage sets it only when a device is connected.
     */
    private long mStartTime;

    public void loadAssetsMusic(Context context) {
        // 获取Android 资源
        AssetManager assets = context.getAssets();
        InputStream[] inputs = new InputStream[3];
        BufferedOutputStream[] bufferedOutputStreams = new BufferedOutputStream[3];
        File[] files = new File[3];
        String root = MUSICPATH;
        // mkdir creates only the last folder of the path, so the storage root must already exist.
        File file = new File(root);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            // 遍历 assets下music文件夹的文件
            String[] list = assets.list("music");
            for (int i = 0; i < list.length; i++) {
                // 循环读取遍历到的音乐文件
                inputs[i] = assets.open("music/" +list[i]);
                String path = root + "/" + list[i];
                files[i] = new File(path);
                bufferedOutputStreams[i] = new BufferedOutputStream(new FileOutputStream(files[i]));
                // available() serves as the file size and picks the copy path. Over 1 MiB, the
                // file is copied in 1 MiB chunks. Otherwise one buffer of exactly that size is
                // used.
                int fileSize = inputs[i].available();
                if (!files[i].exists()){
                    files[i].createNewFile();
                }
                if (fileSize > 1024 * 1024) {
                    // 整个文件写入容易oom ，分段写入（分段读取，流读出来后直接写入文件）
                    byte[] segment = new byte[1024 * 1024];
                    // 真正读取文件通道（read到segment中，并返回大小）
                    int size = 0;
                    // read returns -1 at the end, and only the bytes actually read are written.
                    while ((size = inputs[i].read(segment)) != -1) {
                        // 写入到文件
                        bufferedOutputStreams[i].write(segment, 0, size);
                    }
                } else {
                    // 文件较小，整个读出后一次写入
                    byte[] allBytes = new byte[fileSize];
                    // 真正读取文件通道（read到allBytes中）; a read may return fewer bytes, so it
                    // goes on until the end and writes only what was read.
                    int size;
                    // With a size of 0 the buffer is empty, read returns 0, and the loop ends
                    // without writing.
                    while ((size = inputs[i].read(allBytes)) > 0) {
                        // 写入到文件
                        bufferedOutputStreams[i].write(allBytes, 0, size);
                    }
                }
                inputs[i].close();
                bufferedOutputStreams[i].close();
            }
            // Asks the media scanner to index the copied folder, then starts a fresh content scan
            // that ends in onFinishLoad.
            Uri uri = Uri.parse("file://" + MUSICPATH);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            searchMusic();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
