/*
 * Wraps one writable SQLite handle that is opened in the constructor and released by close.
 * Lookups and deletes go by name, and query reads rows newest first by id. Rows map to entities
 * through toValues and fromCursor, which carry only name and content. insertIfAbsent runs its
 * check and insert in one transaction under a static lock, so two inserts of the same name through
 * this class in one process cannot both pass the check.
 */
package com.drabetro.reporter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.reporter.StorageConfig;
import com.drabetro.reporter.model.UploadFileEntityString;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for stored upload batches: each row of table_uploadfile keeps a batch's name and
 * its JSON content.
 */
public class UploadFileStringDao {
    private SQLiteDatabase db;
    private ReportDatabase.OpenHelper dbHelper;
    /**
     * Static, so a single lock is shared by every instance in the process.
     */
    public static final byte[] lock = new byte[0];

    public UploadFileStringDao(Context context) {
        dbHelper = new ReportDatabase.OpenHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * 根据name查询，是否存在
     */
    public boolean existsByName(String name) {
        // String.valueOf turns a null name into the text "null", which is then matched as a
        // literal value.
        String[] args = {String.valueOf(name)};
        Cursor cursor = db.query(StorageConfig.uploadFileTable, null, "name=?", args, null, null, null);
        boolean exists = cursor != null && cursor.moveToNext();
        cursor.close();
        return exists;
    }

    /**
     * The newest row with this name, or null when there is none.
     */
    public UploadFileEntityString findByName(String name) {
        String[] args = {String.valueOf(name)};
        // Limit "1" together with query's id-descending order gives the row with the highest id.
        List<UploadFileEntityString> list = query("1", "name=?", args);
        return list.size() > 0 ? list.get(0) : null;
    }

    public List<UploadFileEntityString> queryPage(int pageIndex, int pageSize) {
        // pageIndex counts from 1. Page 3 of size 10 gives limit "20,10", which is rows 21 to 30,
        // newest first.
        String limit = String.valueOf((pageIndex - 1) * pageSize) + "," + String.valueOf(pageSize);
        return query(limit, "", null);
    }

    public List<UploadFileEntityString> query(String limit, String where, String[] args) {
        List<UploadFileEntityString> list = new ArrayList<UploadFileEntityString>();
        // An empty where string selects every row.
        Cursor cursor = db.query(StorageConfig.uploadFileTable, null, where, args, null, null, "id desc", limit);
        while (cursor != null && cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 插入，已存在则不插入
     */
    public boolean insertIfAbsent(UploadFileEntityString entity) {
        boolean isSuccess = false;
        synchronized (lock) {
            db.beginTransaction();
            try {
                // Returning here skips setTransactionSuccessful, so the finally block ends the
                // transaction without a commit and nothing is written.
                if (existsByName(entity.getName())) {
                    return false;
                }
                db.insert(StorageConfig.uploadFileTable, null, toValues(entity));
                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            } finally {
                db.endTransaction();
            }
        }
        return isSuccess;
    }

    /**
     * 删除
     */
    public boolean deleteByName(String name) {
        // A missing name returns false before any SQL runs, so true means the row existed when it
        // was checked.
        if (!existsByName(name)) {
            return false;
        }
        try {
            db.execSQL("DELETE FROM table_uploadfile where name=?", new String[]{String.valueOf(name)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public ContentValues toValues(UploadFileEntityString entity) {
        ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("content", entity.getContent());
        return values;
    }

    /**
     * Only name and content are read. Other columns, such as id, are not set on the entity.
     */
    public UploadFileEntityString fromCursor(Cursor cursor) {
        UploadFileEntityString entity = new UploadFileEntityString();
        entity.setName(cursor.getString(cursor.getColumnIndex("name")));
        entity.setContent(cursor.getString(cursor.getColumnIndex("content")));
        return entity;
    }
}
