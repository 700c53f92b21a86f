package com.lanvalio.hongjie.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the device's audio through MediaStore into ContentDataControl (type music), off the main
 * thread, and tells the listener on the main thread.
 */
public class ContentDataLoadTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private OnContentDataLoadListener mOnContentDataLoadListener;

    public ContentDataLoadTask(Context context) {
        // The application context keeps the task from holding on to an activity while it scans.
        mContext = context.getApplicationContext();
    }

    public void setmOnContentDataLoadListener(OnContentDataLoadListener listener) {
        mOnContentDataLoadListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the scan, so the listener must be set before execute().
        if (mOnContentDataLoadListener != null) {
            mOnContentDataLoadListener.onStartLoad();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<FileItem> items = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                FileItem item = new FileItem();
                // The column indices follow the order of the projection.
                item.setFileId(cursor.getString(0));
                item.setFilePath(cursor.getString(1));
                item.setFileName(cursor.getString(2));
                item.setArtist(cursor.getString(3));
                item.setDuration(cursor.getLong(4));
                items.add(item);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A new scan replaces the previous list, so scanning again does not list a file twice
        // and the list a screen already shows is not changed under it.
        ContentDataControl.setFileItemList(FileSystemType.music, items);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mOnContentDataLoadListener != null) {
            mOnContentDataLoadListener.onFinishLoad();
        }
    }

    public interface OnContentDataLoadListener {
        void onStartLoad();

        void onFinishLoad();
    }
}
