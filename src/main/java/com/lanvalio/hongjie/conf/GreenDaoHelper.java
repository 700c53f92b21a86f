/*
 * Lazily created singleton that opens the app's SQLite database through MySQLiteOpenHelper and
 * keeps a DaoMaster and a current DaoSession over it. The holder class delays construction, and
 * with it the database open, until the first getInstance call. The first call must happen after
 * Util.getContext can supply a usable context.
 */
package com.lanvalio.hongjie.conf;

import android.database.sqlite.SQLiteDatabase;

import com.lanvalio.hongjie.greendao.DaoMaster;
import com.lanvalio.hongjie.greendao.DaoSession;
import com.lanvalio.hongjie.utils.Util;

public class GreenDaoHelper {
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private MySQLiteOpenHelper mDevOpenHelper;
    private static class SingleInstanceHolder{
        private static final GreenDaoHelper INSTANCE = new GreenDaoHelper();
    }
    private GreenDaoHelper(){
        init();
    }
    public static GreenDaoHelper getInstance(){
        return SingleInstanceHolder.INSTANCE;
    }
    private void init() {
        // getWritableDatabase creates the file on first use, or runs onUpgrade when the stored
        // schema version is older.
        mDevOpenHelper = new MySQLiteOpenHelper(Util.getContext(), "mofei.db");
        SQLiteDatabase database = mDevOpenHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(database);
        mDaoSession = mDaoMaster.newSession();
    }
    public DaoMaster getDaoMaster() {
        return mDaoMaster;
    }
    public MySQLiteOpenHelper getDevOpenHelper() {
        return mDevOpenHelper;
    }
    public DaoSession getDaoSession() {
        return mDaoSession;
    }
    /**
     * Replaces the stored session, so later getDaoSession calls return this new one instead of the
     * session created in init.
     */
    public DaoSession getNewSession() {
        mDaoSession = mDaoMaster.newSession();
        return mDaoSession;
    }
}
