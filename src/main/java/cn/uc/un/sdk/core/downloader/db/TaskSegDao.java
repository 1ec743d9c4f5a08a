/*
 * Stores the byte ranges of split downloads in the "sdk_downloader_seg" table, with several rows
 * per task linked through the task's unique id in column u_id. Segments are inserted first, which
 * gives each one its row _id as segId. Later progress updates find rows by that segId, while
 * queries and deletes select by task. Return codes follow the task table: 0 on success, -1 when
 * nothing was inserted or matched, -2 on an exception.
 */
package cn.uc.un.sdk.core.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName: cn.uc.un.sdk.core.downloader.db.TaskSegDao.java
 */
public class TaskSegDao {

    protected static final String TAG = TaskSegDao.class.getSimpleName();
    private static volatile TaskSegDao instance;
    private SQLiteDatabase database;

    private TaskSegDao(Context context) {
        database = DownloadDbHelper.getInstance(context).getDatabase();
    }

    public static TaskSegDao getInstance(final Context context) {

        if (instance == null) {
            synchronized (TaskSegDao.class) {
                if (instance == null) {
                    instance = new TaskSegDao(context);
                }
            }
        }

        return instance;
    }


    /**
     * Reads columns 0 to 4 by position, in the order declared in createTable, so the state column
     * is never read back. The cursor is closed before returning.
     */
    private static List cursorToList(Cursor cursor) {
        List<TaskSegInfo> list = new ArrayList<TaskSegInfo>();
        while (cursor.moveToNext()) {
            TaskSegInfo segInfo = new TaskSegInfo();
            segInfo.segId = cursor.getInt(0);
            segInfo.uniqueId = cursor.getLong(1);
            segInfo.offset = cursor.getLong(2);
            segInfo.segSize = cursor.getLong(3);
            segInfo.dSize = cursor.getLong(4);
            list.add(segInfo);
        }
        cursor.close();
        return list;
    }


    public static void createTable(SQLiteDatabase db) {
        // As toContentValues maps them, s_o holds the segment offset, s_s its size and d_s the
        // bytes done. u_id has no unique index, since one task owns many rows.
        db.execSQL("Create TABLE IF NOT EXISTS sdk_downloader_seg(" +
                "[_id] integer PRIMARY KEY AUTOINCREMENT, " +
                "[u_id] long, " +
                "[s_o] long, " +
                "[s_s] long," +
                "[d_s] long, " +
                "[state] integer" +
                ")");
    }


    private static ContentValues toContentValues(TaskSegInfo value) {
        ContentValues values = new ContentValues();
        values.put("u_id", value.uniqueId);
        values.put("s_o", value.offset);
        values.put("s_s", value.segSize);
        values.put("d_s", value.dSize);
        // state is written as 1 for every segment, whatever the TaskSegInfo holds.
        values.put("state", 1);
        return values;
    }


    /**
     * insert new segment
     */
    public final int insert(TaskSegInfo tsInfo) {
        int r = 0;
        try {
            ContentValues values = toContentValues(tsInfo);
            // insert returns -1 when the row is rejected. Otherwise the row id becomes segId,
            // which updateAll needs later to find the row.
            int id = (int) database.insert("sdk_downloader_seg", null, values);
            if (id <= 0) {
                r = -1;
                Log.w(TAG, "create new DTaskInfo failed");
            } else {
                tsInfo.segId = id;
            }
        } catch (Exception e) {
            r = -2;
            e.printStackTrace();
        }
        return r;
    }


    /**
     * insert new tsInfo
     */
    public final int insertAll(List list) {
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            for (int i = 0; i < list.size(); i++) {
                TaskSegInfo tsInfo = (TaskSegInfo) list.get(i);
                ContentValues values = toContentValues(tsInfo);
                int id = (int) database.insert("sdk_downloader_seg", null, values);
                // Returning before setTransactionSuccessful makes endTransaction roll back the
                // whole batch.
                if (id <= 0) {
                    return -1;
                } else {
                    tsInfo.segId = id;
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


    /**
     * query list by all
     */
    public final List queryAll() {
        List list;
        try {
            String querySql = "select * from sdk_downloader_seg";
            Cursor cursor = database.rawQuery(querySql, null);
            list = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList();
        }
        return list;
    }

    /**
     * query list by task id
     */
    public final List queryByTaskId(long taskId) {
        List list;
        try {
            // Returns only the rows of one task, or an empty list when it has none or the query
            // throws.
            String querySql = "select * from sdk_downloader_seg where u_id=" + taskId;
            Cursor cursor = database.rawQuery(querySql, null);
            list = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList();
        }
        return list;
    }


    /**
     * delete segments by task id
     */
    public final int deleteByTaskId(long taskId) {
        int r = 0;
        try {
            // A task with no segment rows gives -1 here.
            int rows = database.delete("sdk_downloader_seg", "u_id=" + taskId, null);
            if (rows <= 0) {
                r = -1;
                Log.w(TAG, "delete DTaskSegInfo failed");
            }
        } catch (Exception e) {
            r = -2;
            e.printStackTrace();
        }
        return r;
    }


    /**
     * update progress
     */
    public final int updateAll(List list) {
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        try {
            // One ContentValues is reused for the whole loop, and each put replaces d_s, so every
            // update writes only that segment's downloaded size. For example, segIds 7 and 8 with
            // dSize 1024 and 2048 produce two updates: _id=7 set to 1024 and _id=8 set to 2048.
            ContentValues values = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                TaskSegInfo info = (TaskSegInfo) list.get(i);
                values.put("d_s", info.dSize);
                int rows = database.update("sdk_downloader_seg", values, "_id=" + info.segId, null);
                // A segId with no row, such as a segment never inserted, returns -1, and the
                // rollback undoes the updates already made in this call.
                if (rows <= 0) {
                    return -1;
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


}
