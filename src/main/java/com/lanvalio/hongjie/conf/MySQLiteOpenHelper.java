/*
 * OpenHelper for the greenDAO database that, on a schema version change, passes the listed DAO
 * classes to MigrationHelper. This library migration aims to carry data over to the new table
 * layout instead of simply dropping it. The anonymous listener supplies DaoMaster's create and
 * drop operations, which the migration calls when it rebuilds the schema.
 */
package com.lanvalio.hongjie.conf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.lanvalio.hongjie.greendao.DaoMaster;
import com.lanvalio.hongjie.greendao.DeviceDataDao;
import com.lanvalio.hongjie.greendao.LoginDataDao;
import com.lanvalio.hongjie.greendao.MessageTimeDao;
import com.lanvalio.hongjie.greendao.SkinDataDao;
import com.lanvalio.hongjie.greendao.UserDataDao;

import org.greenrobot.greendao.database.Database;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    public MySQLiteOpenHelper(Context context, String name) {
        super(context, name);
    }

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, LoginDataDao.class, DeviceDataDao.class, MessageTimeDao.class, SkinDataDao.class, UserDataDao.class);

    }
}
