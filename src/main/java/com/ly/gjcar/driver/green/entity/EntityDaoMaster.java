/*
 * Ties the two DAOs to one SQLite database. The constructor registers both DAO classes, each
 * session built from the master gets its own copies of their configs, and the nested open helper
 * creates the tables through createAllTables.
 */
package com.ly.gjcar.driver.green.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema: the push-message table (JPushDataBeanDao) and the car-data
 * draft table (UserInfoDao).
 */
public class EntityDaoMaster extends AbstractDaoMaster {

    /**
     * Given to both the master and the open helper; raising it makes the helper run onUpgrade on
     * existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database tables using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        JPushDataBeanDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }

    public EntityDaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(JPushDataBeanDao.class);
        registerDaoClass(UserInfoDao.class);
    }

    public EntityDaoSession createSession() {
        // Session identity scope means a session hands back the same entity object each time it
        // loads a given key.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public EntityDaoSession newSession() {
        return createSession();
    }

    @Override
    public EntityDaoSession newSession(IdentityScopeType type) {
        return new EntityDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables of a new database, and on a schema upgrade creates the tables that are
     * missing while keeping the stored rows.
     */
    public static class UpgradeOpenHelper extends DatabaseOpenHelper {

        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // A new database has no tables yet, so the plain CREATE TABLE is used.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Only tables that are absent get created; a table that already exists keeps its old
            // columns.
            createAllTables(db, true);
        }
    }
}
