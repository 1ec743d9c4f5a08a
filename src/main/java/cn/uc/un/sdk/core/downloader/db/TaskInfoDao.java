/*
 * Stores download task records in the "sdk_downloader" table, one row per task. Lookups, updates
 * and deletes use a caller-chosen unique id rather than the autoincrement row id. TaskInfo objects
 * become column values for inserts and updates, and query rows become TaskInfo objects again by
 * column position. Write methods return 0 on success, -1 when no row was inserted or matched, and
 * -2 when the database call threw. deleteAll also clears the matching segment rows in the same
 * transaction.
 */
package cn.uc.un.sdk.core.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.storage.ReportKeys;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: cn.uc.un.sdk.core.downloader.db.TaskInfoDao.java
 */
public class TaskInfoDao implements ReportKeys {

    private static final String TAG = TaskInfoDao.class.getSimpleName();
    private static volatile TaskInfoDao instance;
    /**
     * Taken once from DownloadDbHelper when the instance is built and reused by every method; it
     * may be writable or only readable, and it is null if both opens failed.
     */
    private SQLiteDatabase database;

    private TaskInfoDao(final Context context) {
        database = DownloadDbHelper.getInstance(context).getDatabase();
    }

    /**
     * Matches on unique_id, not _id, so id here is the task's unique id. An id that was never
     * inserted matches zero rows and gives -1, and an exception gives -2.
     */
    private int updateRow(long id, ContentValues content) {
        int r = 0;
        try {
            int rows = database.update("sdk_downloader", content, "unique_id=" + id, null);
            if (rows <= 0) {
                r = -1;
                Log.w(TAG, "update RPPDTaskInfo failed");
            }
        } catch (Exception e) {
            r = -2;
            e.printStackTrace();
        }
        return r;
    }

    public static TaskInfoDao getInstance(final Context context) {

        if (instance == null) {
            synchronized (TaskInfoDao.class) {
                if (instance == null) {
                    instance = new TaskInfoDao(context);
                }
            }
        }

        return instance;
    }


    /**
     * Reads columns by index, so it depends on "select *" returning them in the order declared in
     * createTable, from 0 for _id to 14 for extend_map. The three restore calls run only after
     * every raw field is set. The cursor is closed here, so callers must not use it afterwards.
     */
    private static List cursorToList(Cursor cursor) {
        List<TaskInfo> list = new ArrayList<TaskInfo>();
        while (cursor.moveToNext()) {
            TaskInfo info = TaskInfo.create();
            info.setId(cursor.getInt(0));
            info.setUniqueId(cursor.getLong(1));
            info.setDownloadUrl(cursor.getString(2));
            info.setLocalPath(cursor.getString(3));
            info.setIconUrl(cursor.getString(4));
            info.setShowName(cursor.getString(5));
            info.setFileSize(cursor.getLong(6));
            info.setDownloadedSize(cursor.getLong(7));
            info.setSourceType(cursor.getInt(8));
            info.setResType(cursor.getInt(9));
            info.setState(cursor.getInt(10));
            info.setTime(cursor.getLong(11));
            info.setErrCode(cursor.getInt(12));
            info.setBpSupport(cursor.getInt(13));
            info.setExtendMap(cursor.getString(14));
            // ext info
            info.restoreExtendInfo();
            info.restoreRuntimeState();
            info.restoreDerivedState();
            list.add(info);
        }
        cursor.close();
        return list;
    }


    public static void createTable(SQLiteDatabase db) {
        db.execSQL("Create TABLE IF NOT EXISTS sdk_downloader(" +
                "[_id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[unique_id] long," +
                "[d_url] TEXT, " +//d_url
                "[local_path] TEXT, " +//local_path
                "[icon_url] TEXT, " +//icon url
                "[show_name] TEXT," +//display name
                "[file_size] long, " +//total size
                "[d_size] long, " +//download size
                "[source_type] integer, " + // source type
                "[res_type] integer, " +// resource type
                "[state] integer, " +// state
                "[time] long, " +  //create time
                "[err_code] integer, " + //error code
                "[bp_support] integer, " + //breakpoint continuing is supported or not
                "[extend_map] TEXT" +
                ")");
        // The unique index makes a second insert with the same unique_id fail instead of adding a
        // duplicate row.
        db.execSQL("create unique index unique_id_index on sdk_downloader (unique_id)");

    }


    /**
     * _id is left out so SQLite assigns it on insert, which means update() rewrites every other
     * column, including unique_id itself.
     */
    private static ContentValues toContentValues(TaskInfo value) {
        ContentValues values = new ContentValues();
        values.put("unique_id", value.getUniqueId());
        values.put("d_url", value.getDownloadUrl());
        values.put("local_path", value.getLocalPath());
        values.put("icon_url", value.getIconUrl());
        values.put("show_name", value.getShowName());
        values.put("file_size", value.getFileSize());
        values.put("d_size", value.getDownloadedSize());
        values.put("source_type", value.getSourceType());
        values.put("res_type", value.getResType());
        values.put("state", value.getState());
        values.put("time", value.getTime());
        values.put("err_code", value.getErrCode());
        values.put("bp_support", value.getBpSupport());
        values.put("extend_map", value.getExtendMap());
        return values;
    }


    /**
     * update state and error code
     */
    public final int updateStateAndErrCode(long id, int state, int error_code) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("err_code", error_code);
        return updateRow(id, values);
    }

    /**
     * update download_size
     */
    public final int updateDownloadSize(long id, long d_size) {
        ContentValues values = new ContentValues();
        values.put("d_size", d_size);
        return updateRow(id, values);
    }


    /**
     * update file_size and bp_support
     */
    public final int updateFileSizeAndBpSupport(long id, long file_size, int bp_support) {
        ContentValues values = new ContentValues();
        values.put("file_size", file_size);
        values.put("bp_support", bp_support);
        return updateRow(id, values);
    }

    /**
     * update file_size and download_size
     */
    public final int updateFileAndDownloadSize(long id, long file_size, long d_size) {
        ContentValues values = new ContentValues();
        values.put("file_size", file_size);
        values.put("d_size", d_size);
        return updateRow(id, values);
    }


    /**
     * update LocalPath
     */
    public final int updateLocalPath(long id, String localPath) {
        ContentValues values = new ContentValues();
        values.put("local_path", localPath);
        return updateRow(id, values);

    }

    /**
     * insert new recorder
     */
    public final int insert(TaskInfo info) {
        int r = 0;
        try {
            ContentValues values = toContentValues(info);
            // SQLiteDatabase.insert returns -1 when the row is rejected, for example by the unique
            // index on a repeated unique id, and that lands in the -1 branch. The new _id is
            // narrowed to int before it is stored on info.
            int id = (int) database.insert("sdk_downloader", null, values);
            if (id <= 0) {
                r = -1;
                Log.w(TAG, "create new RPPDTaskInfo failed");
            } else {
                info.setId(id);
            }
        } catch (Exception e) {
            r = -2;
            e.printStackTrace();
        }
        return r;
    }

    /**
     * insert new recorder
     */
    public final int insertAll(List list) {
        // Beginning the transaction has its own try so that a failure here returns -2 without
        // calling endTransaction.
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                TaskInfo info = (TaskInfo) list.get(i);
                ContentValues values = toContentValues(info);
                int id = (int) database.insert("sdk_downloader", null, values);
                // Returning before setTransactionSuccessful makes endTransaction roll back every
                // insert in this batch, so one rejected row leaves the table as it was. An empty
                // list commits an empty transaction and returns 0.
                if (id <= 0) {
                    return -1;
                } else {
                    info.setId(id);
                }
            }
            database.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public final TaskInfo queryById(long uid) {
        try {
            // Selects by unique_id, and the unique index allows at most one row, so the first
            // element is the match. Null is returned both when no row exists and when the query
            // throws.
            String sql = "select * from sdk_downloader where unique_id = " + uid;
            Cursor cursor = database.rawQuery(sql, null);
            List list = cursorToList(cursor);
            if (!list.isEmpty()) {
                return (TaskInfo) list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * query list by all
     */
    public final List queryAll() {
        List list;
        try {
            String sql = "select * from sdk_downloader";
            Cursor cursor = database.rawQuery(sql, null);
            list = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure an empty list is returned, so callers cannot tell an error from an empty
            // table.
            list = new ArrayList();
        }
        return list;
    }

    /**
     * delete recorder by uid
     */
    public final int deleteById(long id) {
        int r = 0;
        try {
            // Selects by unique_id; deleting an id that is already gone gives -1.
            int rows = database.delete("sdk_downloader", "unique_id=" + id, null);
            if (rows <= 0) {
                r = -1;
                Log.w(TAG, "delete RPPDTaskInfo failed");
            }
        } catch (Exception e) {
            r = -2;
            e.printStackTrace();
        }
        return r;
    }

    /**
     * update recorder by uid
     */
    public final int update(TaskInfo values) {
        ContentValues content = toContentValues(values);
        // The row is found by the object's unique id, so if that id was never inserted nothing is
        // written and -1 is returned.
        return updateRow(values.getUniqueId(), content);
    }


    /**
     * delete recorder and its segments
     */
    public final int deleteAll(List list) {
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            // Walks the list from its end. A task whose row is not found is skipped without error,
            // and its segment rows are left alone. Segment rows, matched on u_id, are removed only
            // for tasks that are not single-thread. The result is 0 even when some tasks were
            // missing; only an exception gives -2 and rolls back every delete.
            for (int i = list.size() - 1; i >= 0; i--) {
                TaskInfo info = (TaskInfo) list.get(i);
                int rows = database.delete("sdk_downloader", "unique_id=" + info.getUniqueId(), null);
                if (rows > 0 && !info.isSingleThread()) {
                    database.delete("sdk_downloader_seg", "u_id=" + info.getUniqueId(), null);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
