/*
 * Defines the SQLite schema shared by the DAO classes: an open helper that creates the draft,
 * upload file, upload file count and search title tables when the database file is first created.
 * Each DAO shown builds its own OpenHelper on the same database name, so they all read and write
 * one file. The schema version is fixed at 1 and the upgrade step changes nothing.
 */
package com.drabetro.reporter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabetro.reporter.StorageConfig;

public class ReportDatabase {

    /**
     * This lock is separate from each DAO's own static lock object.
     */
    public static final byte[] lock = new byte[0];

    public static class OpenHelper extends SQLiteOpenHelper {
        private static final String dbName = StorageConfig.dbName;

        public OpenHelper(Context context) {
            // Version 1 with no cursor factory; raising the version makes SQLiteOpenHelper call
            // onUpgrade on existing installs.
            super(context, dbName, null, 1);
        }


        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not yet exist; existing installs never come
            // through here again, so new tables or columns need an upgrade step.
            createDraftTable(db);
            createUploadFileTable(db);
            createUploadFileCountTable(db);
            createSearchTitleTable(db);
        }

        /**
         * 草稿表
         */
        private void createDraftTable(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder();
            // Table names are written out literally here and must match the StorageConfig names
            // the DAOs query, such as table_caogao for draftTable.
            sb.append("create table if not exists table_caogao(");
            // The autoincrement id is what the DAOs order by to list the newest rows first.
            sb.append("id integer primary key autoincrement,");
            sb.append("siteid varchar(50), ");
            sb.append("title varchar(50), ");
            sb.append("content varchar(50), ");
            sb.append("thumb varchar(50), ");
            sb.append("url varchar(50), ");
            sb.append("created varchar(50), ");
            sb.append("createdby varchar(50), ");
            sb.append("location varchar(50), ");
            sb.append("status varchar(50), ");
            sb.append("audit_step varchar(50), ");
            sb.append("updated varchar(50), ");
            sb.append("updatedby varchar(50), ");
            sb.append("bigthumb varchar(50), ");
            sb.append("contentthumb varchar(50), ");
            sb.append("author varchar(50), ");
            sb.append("contentid varchar(50)" + ");");
            db.execSQL(sb.toString());

        }

        /**
         * 上传文件表
         */
        private void createUploadFileTable(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists table_uploadfile(");
            sb.append("id integer primary key autoincrement,");
            sb.append("name varchar(50), ");
            sb.append("content varchar(300)" + ");");
            db.execSQL(sb.toString());

        }

        /**
         * 搜索标题表
         */
        private void createSearchTitleTable(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists table_search_title(");
            sb.append("id integer primary key autoincrement,");
            sb.append("titleid varchar(50), ");
            sb.append("title varchar(300)" + ");");
            db.execSQL(sb.toString());

        }


        /**
         * 上传文件计数表
         */
        private void createUploadFileCountTable(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder();
            sb.append("create table if not exists table_uploadfile_count(");
            sb.append("id integer primary key autoincrement,");
            sb.append("type varchar(50), ");
            sb.append("path varchar(50), ");
            sb.append("ind integer, ");
            sb.append("uploadCount integer, ");
            sb.append("name varchar(300)" + ");");
            db.execSQL(sb.toString());

        }



        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The loop visits every version from oldVersion through newVersion inclusive, and no
            // case alters the schema.
            for (int index = oldVersion; index <= newVersion; index++) {
                switch (index) {
                    case 1:
                        break;
                    default:
                }
            }
        }
    }
}
