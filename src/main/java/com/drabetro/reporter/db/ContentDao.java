/*
 * Stores draft content entities in the draft table of the shared SQLite database, keyed by
 * contentid. The constructor opens a writable database that stays open until close; DbFacade
 * creates one instance per call and closes it afterwards. Reads page through queryContents newest
 * id first and convert rows with fromCursor, while writes convert entities with toValues.
 * insertIfAbsent checks and inserts inside one transaction under a class-wide lock, and
 * deleteByContentId removes every row with the given contentid.
 */
package com.drabetro.reporter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.reporter.StorageConfig;
import com.drabetro.reporter.model.ContentEntity;

import java.util.ArrayList;
import java.util.List;

public class ContentDao {
    private SQLiteDatabase db;
    private ReportDatabase.OpenHelper dbHelper;
    /**
     * Static, so insertIfAbsent calls from all ContentDao instances run one at a time; it does not
     * cover deleteByContentId or the other DAO classes, which have their own locks.
     */
    public static final byte[] lock = new byte[0];

    public ContentDao(Context context) {
        dbHelper = new ReportDatabase.OpenHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * 根据ID查询，是否存在
     */
    public boolean existsByContentId(String contentId) {
        String where = "contentid=?";
        // A null id becomes the text "null" through String.valueOf, so it matches only a row
        // storing that text.
        String[] args = {String.valueOf(contentId)};
        Cursor cursor = db.query(StorageConfig.draftTable, null, where, args, null, null, null);
        boolean exists = cursor != null && cursor.moveToNext();
        cursor.close();
        return exists;
    }

    public List<ContentEntity> queryPage(int pageIndex, int pageSize) {
        String limit;
        String where = "";
        String[] args = null;
        // pageIndex is 1-based and the limit is "offset,count": page 3 of size 10 gives "20,10",
        // which is rows 21 to 30 in newest-first order.
        limit = String.valueOf((pageIndex - 1) * pageSize) + "," + String.valueOf(pageSize);
        List<ContentEntity> list = queryContents(limit, where, args);
        return list;
    }

    public List<ContentEntity> queryContents(String limit, String where, String[] args) {
        List<ContentEntity> results = new ArrayList<ContentEntity>();
        // Ordering by the autoincrement id descending returns the most recently inserted drafts
        // first.
        String orderBy = "id desc";
        Cursor cursor = db.query(StorageConfig.draftTable, null, where, args, null, null, orderBy, limit);
        while (cursor != null && cursor.moveToNext()) {
            ContentEntity mContentEntity = fromCursor(cursor);
            results.add(mContentEntity);
        }
        cursor.close();
        return results;
    }

    /**
     * 插入，已存在则不插入
     */
    public boolean insertIfAbsent(ContentEntity mContentEntity) {
        ContentValues values = toValues(mContentEntity);
        boolean isSuccess = false;
        boolean isExist = false;
        // The existence check and the insert share one transaction under the lock, so two
        // insertIfAbsent calls cannot both see the id as absent and insert it twice.
        synchronized (lock) {
            db.beginTransaction();
            try {
                isExist = existsByContentId(mContentEntity.getContentid());
                if (!isExist) {
                    // insert reports a rejected row by returning -1, not by throwing.
                    if (db.insert(StorageConfig.draftTable, null, values) == -1) {
                        // Returning here skips setTransactionSuccessful, so endTransaction in the
                        // finally block rolls back and the method reports failure; the same holds
                        // when the id already exists.
                        return false;
                    }
                } else {
                    return false;
                }
                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                // Any exception from the check or the insert yields false after the rollback.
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
    public boolean deleteByContentId(String contentid) {
        // An id with no rows returns false without running a delete, so false means either absent
        // or failed.
        boolean isExist = existsByContentId(contentid);
        boolean isSuccess = false;
        if (isExist) {
            String where = "contentid=?";
            String[] args = {String.valueOf(contentid)};
            try {
                // Removes every row with this contentid, not only one.
                db.delete(StorageConfig.draftTable, where, args);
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
    public ContentValues toValues(ContentEntity mContentEntity) {
        // The row id is left out so SQLite assigns it; keys here must match the column names of
        // the draft table.
        ContentValues values = new ContentValues();
        values.put("siteid", mContentEntity.getSiteid());
        values.put("title", mContentEntity.getTitle());
        values.put("content", mContentEntity.getContent());
        values.put("thumb", mContentEntity.getThumb());
        values.put("bigthumb", mContentEntity.getBigthumb());
        values.put("contentthumb", mContentEntity.getContentthumb());
        values.put("author", mContentEntity.getAuthor());
        values.put("url", mContentEntity.getUrl());
        values.put("created", mContentEntity.getCreated());
        values.put("createdby", mContentEntity.getCreatedby());
        values.put("location", mContentEntity.getLocation());
        values.put("status", mContentEntity.getStatus());
        values.put("audit_step", mContentEntity.getAudit_step());
        values.put("updated", mContentEntity.getUpdated());
        values.put("updatedby", mContentEntity.getUpdatedby());
        values.put("contentid", mContentEntity.getContentid());
        return values;
    }

    /**
     * 数据库游标转换成ContentEntity
     */
    public ContentEntity fromCursor(Cursor cursor) {
        // Each column is looked up by name, so reads do not depend on the column order in the
        // table.
        ContentEntity mContentEntity = new ContentEntity();
        mContentEntity.setSiteid(cursor.getString(cursor.getColumnIndex("siteid")));
        mContentEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        mContentEntity.setContent(cursor.getString(cursor.getColumnIndex("content")));
        mContentEntity.setBigthumb(cursor.getString(cursor.getColumnIndex("bigthumb")));
        mContentEntity.setContentthumb(cursor.getString(cursor.getColumnIndex("contentthumb")));
        mContentEntity.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        mContentEntity.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
        mContentEntity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        mContentEntity.setCreated(cursor.getString(cursor.getColumnIndex("created")));
        mContentEntity.setCreatedby(cursor.getString(cursor.getColumnIndex("createdby")));
        mContentEntity.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        mContentEntity.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        mContentEntity.setAudit_step(cursor.getString(cursor.getColumnIndex("audit_step")));
        mContentEntity.setUpdated(cursor.getString(cursor.getColumnIndex("updated")));
        mContentEntity.setUpdatedby(cursor.getString(cursor.getColumnIndex("updatedby")));
        mContentEntity.setContentid(cursor.getString(cursor.getColumnIndex("contentid")));
        return mContentEntity;

    }

}
