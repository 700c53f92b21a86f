/*
 * The Presenter scans music using a Fragment, reporting the list through View.onMusicScanFinish,
 * and starts or stops massage. Uploading the session's time span sits on the View.
 */
package com.lanvalio.hongjie.mvp.contract;

import android.support.v4.app.Fragment;

import com.lanvalio.hongjie.utils.FileItem;

import java.util.List;

public interface MusicMassageFragmentContract {
    interface Model {

    }

    interface View {
        void onMusicScanFinish(List<FileItem> musicList);

        void uploadMassageTime(long beginTime, long endTime);
    }

    interface Presenter {
        void startLoadMusicData(Fragment fragment);

        void stopMassage();

        void startMassage();
    }
}
