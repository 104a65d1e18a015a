// Stand-in for the dictionary library: entry point owning the library's greenDAO session.
package com.welvotor.dictionarylibrary;

import android.content.Context;

public class DicApp {

    private static Context sessionContext;
    private static DaoSession daoSession;

    public DicApp(Context context) {
        Context app = context.getApplicationContext();
        synchronized (DicApp.class) {
            // One session per application; a new application (process) opens its own.
            if (daoSession == null || sessionContext != app) {
                daoSession = new DaoMaster(new DaoMaster.OpenHelper(app, "dictionary-db").getWritableDb()).newSession();
                sessionContext = app;
            }
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
