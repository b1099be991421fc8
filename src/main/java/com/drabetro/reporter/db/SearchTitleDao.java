/*
 * Keeps a local list of search titles, each with a titleid and a title, in the search title table.
 * Reads page through query, either over all rows or filtered by a substring of the title, newest
 * id first. replaceAll inserts a batch in one locked transaction, skipping titleids already
 * stored, and clearAll empties the table. DbFacade calls clearAll then replaceAll to swap in a new
 * list.
 */
package com.drabetro.reporter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabetro.reporter.StorageConfig;
import com.drabetro.reporter.model.SearchTitleEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchTitleDao {
    private SQLiteDatabase db;
    private ReportDatabase.OpenHelper dbHelper;
    /**
     * Static, so batch inserts from all SearchTitleDao instances run one at a time; clearAll does
     * not take it.
     */
    public static final byte[] lock = new byte[0];

    public SearchTitleDao(Context context) {
        dbHelper = new ReportDatabase.OpenHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * 根据ID查询，是否存在
     */
    public boolean existsByTitleId(String titleid) {
        String where = "titleid=?";
        String[] args = {String.valueOf(titleid)};
        Cursor cursor = db.query(StorageConfig.searchTitleTable, null, where, args, null, null, null);
        boolean exists = cursor != null && cursor.moveToNext();
        cursor.close();
        return exists;
    }


    public List<SearchTitleEntity> queryByTitle(int pageIndex, int pageSize, String keywords) {
        String limit;
        String where = "title LIKE ?";
        // The keywords go in as a bound argument wrapped in % on both sides, so any title
        // containing them matches; % or _ typed by the user still act as LIKE wildcards.
        String[] args = {"%" + keywords + "%"};
        // Same 1-based paging as queryPage: page 2 of size 20 gives the limit "20,20".
        limit = String.valueOf((pageIndex - 1) * pageSize) + "," + String.valueOf(pageSize);
        List<SearchTitleEntity> list = query(limit, where, args);
        return list;
    }

    public List<SearchTitleEntity> queryPage(int pageIndex, int pageSize) {
        String limit;
        String where = "";
        String[] args = null;
        limit = String.valueOf((pageIndex - 1) * pageSize) + "," + String.valueOf(pageSize);
        List<SearchTitleEntity> list = query(limit, where, args);
        return list;
    }


    public List<SearchTitleEntity> query(String limit, String where, String[] args) {
        List<SearchTitleEntity> results = new ArrayList<SearchTitleEntity>();
        String orderBy = "id desc";
        Cursor cursor = db.query(StorageConfig.searchTitleTable, null, where, args, null, null, orderBy, limit);
        while (cursor != null && cursor.moveToNext()) {
            SearchTitleEntity mSearchTitle = fromCursor(cursor);
            results.add(mSearchTitle);
        }
        cursor.close();
        return results;
    }


    /**
     * Builds all ContentValues before taking the lock, so conversion stays outside the
     * transaction; cvslist and favList share indexes.
     */
    public boolean replaceAll(List<SearchTitleEntity> favList) {

        List<ContentValues> cvslist = new ArrayList<ContentValues>();
        int size = favList.size();
        for (int i = 0; i < size; i++) {
            SearchTitleEntity mSearchTitle = favList.get(i);
            ContentValues values = toValues(mSearchTitle);
            cvslist.add(values);
        }

        boolean isSuccess = false;
        synchronized (lock) {
            db.beginTransaction();
            try {
                int len = cvslist.size();
                for (int i = 0; i < len; i++) {
                    // The check runs on the same connection inside the open transaction, so it
                    // sees rows inserted earlier in this loop: a titleid appearing twice in the
                    // list is stored once.
                    boolean isExist = existsByTitleId(favList.get(i).getId());
                    if (!isExist) {
                        db.insert(StorageConfig.searchTitleTable, null, cvslist.get(i));
                    }
                }

                db.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            } finally {
                db.endTransaction();
            }
        }

        // True only when the whole batch committed; an empty list commits nothing and still
        // returns true.
        return isSuccess;
    }

    public boolean clearAll() {
        // Deletes every row without resetting the autoincrement counter, so later inserts keep
        // getting higher ids and sort ahead of older ones.
        String sql = "DELETE  FROM table_search_title ";
        boolean isSuccess = false;
        try {
            db.execSQL(sql);
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 对象转换成values
     */
    public ContentValues toValues(SearchTitleEntity mSearchTitle) {
        ContentValues values = new ContentValues();
        values.put("title", mSearchTitle.getTitle());
        // titleid is the entity id, so replaceAll's existence check finds a title already kept.
        values.put("titleid", mSearchTitle.getId());
        return values;
    }


    /**
     * 数据库游标转换成SearchTitleEntity
     */
    public SearchTitleEntity fromCursor(Cursor cursor) {
        SearchTitleEntity mSearchTitle = new SearchTitleEntity();
        // The id read back is the stored titleid.
        mSearchTitle.setId(cursor.getString(cursor.getColumnIndex("titleid")));
        mSearchTitle.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        return mSearchTitle;

    }
}
