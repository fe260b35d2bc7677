package com.lanvaro.v900.app;

import android.app.Application;

import com.lanvaro.v900.greendao.DaoMaster;
import com.lanvaro.v900.greendao.DaoSession;

import timber.log.Timber;

/**
 * Opens the app's database once, for every screen that reads or writes profiles.
 */
public class PxnApp extends Application {

    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "profile.db").getWritableDb()).newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
