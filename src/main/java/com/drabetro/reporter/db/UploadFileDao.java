/*
 * Persists upload file entries (path, type, index, name and upload count) in the upload file count
 * table, keyed by name. findByName and query read newest rows first through fromCursor.
 * insertIfAbsent adds a row only when the name is not yet stored, inside a transaction under a
 * class-wide lock, and deleteByName removes all rows with that name. DbFacade pairs deleteByName
 * with insertIfAbsent to replace an entry.
 */
package com.drabetro.reporter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.reporter.StorageConfig;
import com.drabetro.reporter.model.UploadFileEntity;

import java.util.ArrayList;
import java.util.List;

public class UploadFileDao {
    private SQLiteDatabase db;
    private ReportDatabase.OpenHelper dbHelper;
    public static final byte[] lock = new byte[0];

    public UploadFileDao(Context context) {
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
        String where = "name=?";
        String[] args = {String.valueOf(name)};
        // Every method here uses the upload file count table, not the plain upload file table.
        Cursor cursor = db.query(StorageConfig.uploadFileCountTable, null, where, args, null, null, null);
        boolean exists = cursor != null && cursor.moveToNext();
        cursor.close();
        return exists;
    }

    public UploadFileEntity findByName(String name) {
        String limit;
        String where = "name=?";
        String[] args = {String.valueOf(name)};
        // A limit of 1 with newest-first ordering returns the latest row for the name, or null
        // when there is none.
        limit = String.valueOf(1);
        List<UploadFileEntity> list = query(limit, where, args);
        return list.size() > 0 ? list.get(0) : null;
    }

    public List<UploadFileEntity> query(String limit, String where, String[] args) {
        List<UploadFileEntity> results = new ArrayList<UploadFileEntity>();
        String orderBy = "id desc";
        Cursor cursor = db.query(StorageConfig.uploadFileCountTable, null, where, args, null, null, orderBy, limit);
        while (cursor != null && cursor.moveToNext()) {
            UploadFileEntity mUploadFileEntity = fromCursor(cursor);
            results.add(mUploadFileEntity);
        }
        cursor.close();
        return results;
    }

    /**
     * 插入，已存在则不插入
     */
    public boolean insertIfAbsent(UploadFileEntity mUploadFileEntity) {
        ContentValues values = toValues(mUploadFileEntity);
        boolean isSuccess = false;
        boolean isExist = false;
        // The lock and the transaction make the check and the insert atomic against other
        // insertIfAbsent calls from any UploadFileDao.
        synchronized (lock) {
            db.beginTransaction();
            try {
                isExist = existsByName(mUploadFileEntity.getName());
                if (!isExist) {
                    // Unlike in ContentDao, a -1 result is not checked here, so a rejected insert
                    // still commits and returns true.
                    db.insert(StorageConfig.uploadFileCountTable, null, values);
                } else {
                    // Returning inside try skips setTransactionSuccessful, so the finally block
                    // ends the transaction without committing and the caller gets false.
                    return false;
                }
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
        // A missing name returns false without running a delete.
        boolean isExist = existsByName(name);
        boolean isSuccess = false;
        if (isExist) {
            // The raw SQL names the table literally, so it must stay in step with
            // StorageConfig.uploadFileCountTable used by the other methods.
            String sql = "DELETE FROM table_uploadfile_count where name=?";
            String[] args={String.valueOf(name)};
            try {
                db.execSQL(sql,args);
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 对象转换成values
     */
    public ContentValues toValues(UploadFileEntity mUploadFileEntity) {
        ContentValues values = new ContentValues();
        values.put("path", mUploadFileEntity.getPath());
        values.put("type", mUploadFileEntity.getType());
        // The entity's index is stored in column ind, matching the schema in ReportDatabase.
        values.put("ind", mUploadFileEntity.getIndex());
        values.put("name", mUploadFileEntity.getName());
        values.put("uploadCount", mUploadFileEntity.getUploadCount());
        return values;
    }

    /**
     * 数据库游标转换成UploadFileEntity
     */
    public UploadFileEntity fromCursor(Cursor cursor) {
        UploadFileEntity mUploadFileEntity = new UploadFileEntity();
        mUploadFileEntity.setPath(cursor.getString(cursor.getColumnIndex("path")));
        mUploadFileEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
        mUploadFileEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
        // ind and uploadCount are read back as ints, matching their integer columns.
        mUploadFileEntity.setIndex(cursor.getInt(cursor.getColumnIndex("ind")));
        mUploadFileEntity.setUploadCount(cursor.getInt(cursor.getColumnIndex("uploadCount")));

        return mUploadFileEntity;

    }
}
