package com.facebook.instagram.video.downloader.model;

import com.facebook.instagram.video.downloader.WtvApplication;

/**
 * Opens the app's one database file and hands out its session.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "wtv.db";
    private static GreenDaoManager instance;

    private final WtvApplication application;
    private final DaoSession mDaoSession;

    private GreenDaoManager(WtvApplication application) {
        this.application = application;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * One manager per application instance, so the session always belongs to the running app.
     */
    public static synchronized GreenDaoManager getInstance() {
        if (instance == null || instance.application != WtvApplication.getInstance()) {
            instance = new GreenDaoManager(WtvApplication.getInstance());
        }
        return instance;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }
}
