/*
 * Opens one SQLite database named "sdk_downloader" at schema version 1 and creates the task and
 * segment tables the first time the file is made. Both table classes get their handle through
 * getInstance and getDatabase, so they share this one helper.
 */
package cn.uc.un.sdk.core.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * @FileName: cn.uc.un.sdk.core.downloader.db.DownloadDbHelper.java
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static volatile DownloadDbHelper instance;

    private DownloadDbHelper(Context context) {
        super(context, "sdk_downloader", null, 1);
    }

    /**
     * Only the context passed on the first call is used; later calls return the same helper
     * whatever context they pass.
     */
    public static DownloadDbHelper getInstance(final Context context) {

        if (instance == null) {
            synchronized (DownloadDbHelper.class) {
                if (instance == null) {
                    instance = new DownloadDbHelper(context);
                }
            }
        }

        return instance;
    }


    public final SQLiteDatabase getDatabase() {

        SQLiteDatabase database = null;

        // If opening for writing throws, this falls back to a readable handle, and it returns null
        // if both attempts fail.
        try {
            database = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                database = getReadableDatabase();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return database;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("PPBaseDB", "onCreate");
        // Exceptions are printed and swallowed, so the open still completes and version 1 is
        // recorded even when a table was not created.
        try {
            TaskInfoDao.createTable(db);
            TaskSegDao.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("PPBaseDB", "newVersion:" + newVersion + ",oldVersion:" + oldVersion);
    }
}
