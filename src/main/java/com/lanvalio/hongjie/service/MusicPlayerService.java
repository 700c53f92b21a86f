/*
 * Plays the music list held by ContentDataControl as a bound service. Clients get a
 * MusicPlayerProxy from onBind and call startPlay with a list index. That call builds a fresh
 * MediaPlayer and prepares it asynchronously, and the prepared listener then starts it. The
 * service and the binder share mMediaPlayer and mCurrentPosition. When a track ends, the
 * completion listener advances the index by one, wrapping to zero, and starts the next track. Each
 * start is announced with a broadcast that carries the index.
 */
package com.lanvalio.hongjie.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.ContentDataControl;
import com.lanvalio.hongjie.utils.FileItem;
import com.lanvalio.hongjie.utils.FileSystemType;
import com.lanvalio.hongjie.utils.Util;

import java.io.IOException;

/**
 * 音乐播放service
 */
public class MusicPlayerService extends Service {

    public static final int PLAY_MODE_ORDER = 0;
    //MediaPlayer音乐播放对象
    private MediaPlayer mMediaPlayer;
    /**
     * Index into ContentDataControl's music list of the track being played or being prepared.
     * startPlay, the completion path and setCurrentPosition write it, and the start broadcast
     * reports it.
     */
    private int mCurrentPosition;
    private MusicPlayerProxy mMusicPlayerProxy;
    /**
     * Fires when the current track ends and chains straight into the next one, so playback keeps
     * moving through the list with no client involved.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playNextByMode();
        }
    };
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // prepareAsync returns at once, so playback can only begin here, once the player
            // reports it is ready.
            mp.start();
            // 播放开始,进行播放开始的广播
            notifyStartPlay();
        }
    };

    public MusicPlayerService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same proxy built in onCreate, so all bound clients drive one
        // shared player.
        return mMusicPlayerProxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMusicPlayerProxy = new MusicPlayerProxy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在服务关闭的过程中将音频播放停止，并且释放相关的资源。
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }

    /**
     * 顺序播放下一首，到末尾后回到第一首
     */
    private void playNextByMode() {
        int size = ContentDataControl.getTypeCount(FileSystemType.music);
        // Wraps past the end: with 5 tracks and index 4, (4 + 1) % 5 gives 0, the first track.
        mCurrentPosition = (mCurrentPosition + 1) % size;
        mMusicPlayerProxy.startPlay(mCurrentPosition);
    }


    /**
     * 播放开始，进行广播通知
     */
    private void notifyStartPlay() {
        Intent intent = new Intent();
        intent.setAction(Constant.Action.START_PLAY);
        // Receivers read the index of the track that just started under MUSIC_POSITION.
        intent.putExtra(Constant.Extra.MUSIC_POSITION, mCurrentPosition);
        sendBroadcast(intent);
    }


    public class MusicPlayerProxy extends Binder {

        /**
         * 开始播放音乐
         *
         * @param position 播放音频列表的位置
         */
        public void startPlay(int position) {
            // The index is stored before the empty check, so a later togglePlay with no player
            // retries this same index.
            mCurrentPosition = position;
            if (ContentDataControl.getFileItemListByType(FileSystemType.music).size() <= 0) {
                ToastUtils.showShort(R.string.not_get_music);
            } else {
                // The list is fetched again here; position must lie within its bounds, since
                // List.get throws otherwise.
                FileItem fileItem = ContentDataControl.getFileItemListByType(FileSystemType.music).get(mCurrentPosition);
                // 释放上一个播放器
                if (mMediaPlayer != null) {
                    // A new MediaPlayer is built for every track rather than reusing the old one,
                    // so the previous player is reset and released first to stop its audio and
                    // free its resources.
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                mMediaPlayer = new MediaPlayer();
                // 设置播放路径
                try {
                    // An item whose file id is the string raw plays the audio bundled in the app
                    // as R.raw.music through an android.resource URI; any other item is read from
                    // its file path.
                    if ("raw".equals(fileItem.getFileId())) {
                        mMediaPlayer.setDataSource(Util.getContext(),
                                Uri.parse("android.resource://"
                                        + Util.getContext().getPackageName()
                                        + "/" + R.raw.music));
                    } else {
                        mMediaPlayer.setDataSource(fileItem.getFilePath());
                    }
                    mMediaPlayer.prepareAsync();
                    // 准备完毕的监听
                    mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                    // 播放结束的监听
                    mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A track that cannot be opened leaves no player behind, and the user is told.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    ToastUtils.showShort(R.string.not_get_music);
                }
            }
        }

        /**
         * 开始或暂停
         */
        public void togglePlay() {
            // With no player, nothing is loaded yet, so the current index is loaded and played
            // from the start; otherwise playing and paused simply swap.
            if (mediaPlayIsNull()) {
                startPlay(mCurrentPosition);
            } else {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
            }
        }

        /**
         * 返回播放状态
         */
        public boolean isPlaying() {
            // Reports false when there is no player, so callers can ask before any track is
            // loaded.
            if (mediaPlayIsNull()) {
                return false;
            }
            return mMediaPlayer.isPlaying();
        }

        /**
         * 播放下一首
         */
        public void playNext() {
            // Acts only while playing, and starts the track at whatever index mCurrentPosition
            // holds.
            if (isPlaying()) {
                startPlay(mCurrentPosition);
            }
        }

        /**
         * 是不是最后一首
         */

        public boolean isLast() {
            // True when the index is the last one in the list: with 5 tracks, that is index 4.
            return mCurrentPosition == ContentDataControl.getTypeCount(FileSystemType.music) - 1;

        }

        /**
         * 是不是第一首
         */

        public boolean isFirst() {
            return mCurrentPosition == 0;
        }

        /**
         * 播放前一首
         */
        public void playPre() {
            if (isPlaying()) {
                startPlay(mCurrentPosition);
            }
        }

        /**
         * 得到播放进度
         */
        public int getProgress() {
            // Like the other direct player calls below, this needs a player to exist; check
            // mediaPlayIsNull first.
            return mMediaPlayer.getCurrentPosition();
        }

        /**
         * Length of the loaded track in milliseconds, as MediaPlayer reports it.
         */
        public int getDuration() {
            return mMediaPlayer.getDuration();
        }

        /**
         * 设置音频的播放位置
         */
        public void setProgress(int progress) {
            // progress is a time in milliseconds, as MediaPlayer.seekTo expects.
            mMediaPlayer.seekTo(progress);
        }

        /**
         * 暂停播放
         */
        public void pause() {
            mMediaPlayer.pause();
        }

        /**
         * 开始播放
         */
        public void start() {
            mMediaPlayer.start();
        }

        public int getCurrentPosition() {
            return mCurrentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            // Changes only the index; nothing is reloaded until startPlay or togglePlay runs.
            mCurrentPosition = currentPosition;
        }

        /**
         * 判断media是否为null
         */
        public boolean mediaPlayIsNull() {
            return mMediaPlayer == null;
        }
    }
}
