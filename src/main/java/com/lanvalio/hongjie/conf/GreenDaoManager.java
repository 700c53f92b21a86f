/*
 * Data-access facade over one DaoSession, with insert, load, update and delete operations for
 * login, user, bound-device, message-time and skin records. It gets its session from
 * GreenDaoHelper, so creating it opens the database if that has not happened yet. Login and user
 * data are read as single rows stored under key 1.
 */
package com.lanvalio.hongjie.conf;

import android.database.sqlite.SQLiteDatabase;

import com.lanvalio.hongjie.db.DeviceData;
import com.lanvalio.hongjie.db.LoginData;
import com.lanvalio.hongjie.db.MessageTime;
import com.lanvalio.hongjie.db.UserData;
import com.lanvalio.hongjie.greendao.DaoMaster;
import com.lanvalio.hongjie.greendao.DaoSession;
import com.lanvalio.hongjie.greendao.DeviceDataDao;
import com.lanvalio.hongjie.greendao.MessageTimeDao;
import com.lanvalio.hongjie.mvp.model.SkinData;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

public class GreenDaoManager {
    /**
     * Each GreenDaoManager built calls getNewSession, which also replaces the session the helper
     * hands out from getDaoSession.
     */
    private DaoSession mDaoSession;

    private static class SingleInstanceManager{
        private static GreenDaoManager manager = new GreenDaoManager();
    }

    public GreenDaoManager() {
        mDaoSession = GreenDaoHelper.getInstance().getNewSession();
    }

    public static GreenDaoManager getInstance() {
        return SingleInstanceManager.manager;
    }

    public void insertLoginData(String username,String password){
        // The fixed key 1 keeps one login row, and insertOrReplace overwrites any earlier
        // credentials.
        LoginData mLoginData = new LoginData(1L,username,password);
        mDaoSession.getLoginDataDao().insertOrReplace(mLoginData);
    }
    public void deleteLoginData(){
        mDaoSession.getLoginDataDao().deleteByKey(1L);
    }
    public LoginData loadLoginData(){
        return mDaoSession.getLoginDataDao().load(1L);
    }
    /**
     * Expects insertLoginData to have run first, because it reads the name directly from the row
     * that loadLoginData returns.
     */
    public String loadUserName(){
        LoginData mLoginData = loadLoginData();
        return  mLoginData.getMUsername();
    }


    public void insertUserData(UserData mData){
        mDaoSession.getUserDataDao().insertOrReplace(mData);
    }

    /**
     * update finds the row by the entity's key, so the entity passed in must already have one.
     */
    public void updateUserData(UserData mData){
        mDaoSession.getUserDataDao().update(mData);
    }
    /**
     * Reads only the row whose key is 1, so user data must be stored under that id for this to
     * find it.
     */
    public UserData loadUserData(){
        return mDaoSession.getUserDataDao().load(1L);
    }


    public void insertBindDevice(DeviceData mDeviceData){
        mDaoSession.getDeviceDataDao().insertOrReplace(mDeviceData);
    }

    /**
     * insertOrReplaceInTx writes the whole list in one transaction, and entries whose key already
     * exists overwrite their rows.
     */
    public void insertBindDeviceList(List<DeviceData> list){
        mDaoSession.getDeviceDataDao().insertOrReplaceInTx(list);
    }
    public void updateBindDevice(DeviceData mData){
        mDaoSession.getDeviceDataDao().update(mData);
    }
    public boolean checkDeviceIsBind(String mac){
        // True when one or more stored devices have exactly this MAC string.
        return mDaoSession.getDeviceDataDao().queryBuilder().where(DeviceDataDao.Properties.DeviceMAC.eq(mac)).list().size()>0;
    }
    public List<DeviceData> loadBindDevice(){
        return mDaoSession.getDeviceDataDao().loadAll();
    }
    public void deleteBindDevice(Long id){
        mDaoSession.getDeviceDataDao().deleteByKey(id);
    }
    public void deleteAllBindDevice(){
        mDaoSession.getDeviceDataDao().deleteAll();
    }


    public void insertMessageTime(MessageTime mMessageTime){
        mDaoSession.getMessageTimeDao().insertOrReplace(mMessageTime);
    }
    public void insertMessageTimeList(List<MessageTime> list){
        mDaoSession.getMessageTimeDao().insertOrReplaceInTx(list);
    }
    public List<MessageTime> loadMessageTime(){
        return mDaoSession.getMessageTimeDao().loadAll();
    }
    public List<MessageTime> loadTodayMessageTime() {
        long[] arr = Util.getTodayMillis();
        // Converts both millisecond bounds to seconds by integer division before the query, for
        // example 1,700,000,000,123 ms becomes 1,700,000,000 s.
        return loadDayMassageTime(arr[0] / 1000, arr[1] / 1000);
    }

    public List<MessageTime> loadDayMassageTime(long startTime,long endTime){
        // Both bounds are inclusive, so a record whose StartTime equals startTime or endTime is
        // included.
        return mDaoSession.getMessageTimeDao().queryBuilder()
                .where(MessageTimeDao.Properties.StartTime.ge(startTime), MessageTimeDao.Properties.StartTime.le(endTime)).list();
    }
    public void deleteAllMessageTime(){
        mDaoSession.getMessageTimeDao().deleteAll();
    }

    public void insertSkinData(SkinData mSkinData){
        mDaoSession.getSkinDataDao().insertOrReplace(mSkinData);
    }
    public void insertSkinList(List<SkinData> list){
        mDaoSession.getSkinDataDao().insertOrReplaceInTx(list);
    }
    public List<SkinData> loadSkinData(){
        return mDaoSession.getSkinDataDao().loadAll();
    }
    public void deleteSkinData(){
        mDaoSession.getSkinDataDao().deleteAll();
    }
    public void deleteAllData() {
        SQLiteDatabase db = GreenDaoHelper.getInstance().getDevOpenHelper().getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        // Drops and recreates every table on the database from the helper, so all entity types are
        // emptied at once.
        DaoMaster.dropAllTables(daoMaster.getDatabase(), true);
        DaoMaster.createAllTables(daoMaster.getDatabase(), true);
        // Clears the session's cached entities, so loads after the wipe do not return objects from
        // before it.
        mDaoSession.clear();
    }
}
