/*
 * Sets up the SQLite schema for the two stored entities, videos and search history, through
 * greenDAO. createAllTables and dropAllTables run each DAO's table statement in turn. The
 * constructor registers both DAO classes, which puts their configs into daoConfigMap; each new
 * session clones those configs. OpenHelper creates the tables when the database file is first
 * made. DevOpenHelper answers any version change by dropping and recreating them, so stored rows
 * are lost on an upgrade.
 */
package com.facebook.instagram.video.downloader.model;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's schema (version 1), as greenDAO's generator writes one: it knows the DAO
 * classes and creates their tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes DevOpenHelper.onUpgrade wipe both tables on the
     * next open.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        VideoModelDao.createTable(db, ifNotExists);
        HistoryBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        VideoModelDao.dropTable(db, ifExists);
        HistoryBeanDao.dropTable(db, ifExists);
    }

    /**
     * Registering both classes fills daoConfigMap, and DaoSession's constructor looks each one up
     * there.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(VideoModelDao.class);
        registerDaoClass(HistoryBeanDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /**
     * Drops all tables and creates them anew on a schema upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every row of both tables is lost here; IF EXISTS keeps the drop from failing when a
            // table was never created.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
