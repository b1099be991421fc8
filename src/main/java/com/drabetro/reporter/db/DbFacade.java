package com.drabetro.reporter.db;

import android.app.Activity;
import android.content.Context;

import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter.model.SearchTitleEntity;
import com.drabetro.reporter.model.UploadFileEntity;
import com.drabetro.reporter.model.UploadFileEntityString;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that each open a DAO, run one operation and close it in finally. Errors are
 * printed and swallowed, so callers get an empty list, null or a silent no-op instead of an
 * exception.
 */
public class DbFacade {
    public static List<ContentEntity> queryContents(Activity activity, int id, int pagesize) {
        ContentDao favDBHelper = new ContentDao(activity);
        List<ContentEntity> favlist = new ArrayList<ContentEntity>();
        try {
            // id is the 1-based page number passed through to queryPage.
            favlist = favDBHelper.queryPage(id, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
        return favlist;
    }

    public static void deleteContent(Context activity, String contentid) {
        ContentDao favDBHelper = new ContentDao(activity);
        try {
            favDBHelper.deleteByContentId(contentid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
    }

    public static void saveContent(Context activity, ContentEntity tempNews) {
        ContentDao favDBHelper = new ContentDao(activity);

        try {
            // Save works as replace-by-key: the old row is deleted, then the new one is inserted.
            // The two steps are not one transaction, so a failed insert leaves the row deleted.
            favDBHelper.deleteByContentId(tempNews.getContentid());
            favDBHelper.insertIfAbsent(tempNews);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
    }

    public static UploadFileEntityString getUploadFile(Context activity, String contentid) {
        UploadFileStringDao favDBHelper = new UploadFileStringDao(activity);
        try {
            // The helper is closed in finally even when this returns normally. null means no match
            // or an error.
            return favDBHelper.findByName(contentid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
        return null;
    }

    public static List<UploadFileEntityString> queryUploadFiles(Activity activity, int id, int pagesize) {
        UploadFileStringDao favDBHelper = new UploadFileStringDao(activity);
        List<UploadFileEntityString> favlist = new ArrayList<UploadFileEntityString>();
        try {
            favlist = favDBHelper.queryPage(id, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
        return favlist;
    }

    public static void deleteUploadFile(Context activity, String contentid) {
        UploadFileStringDao favDBHelper = new UploadFileStringDao(activity);
        try {
            favDBHelper.deleteByName(contentid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
    }

    public static void saveUploadFileString(Context activity, UploadFileEntityString tempNews) {
        UploadFileStringDao favDBHelper = new UploadFileStringDao(activity);

        try {
            // Replaces any record with the same name before inserting.
            favDBHelper.deleteByName(tempNews.getName());
            favDBHelper.insertIfAbsent(tempNews);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
    }


    /**
     * Reads from table_uploadfile_count through UploadFileDao, not from table_uploadfile.
     */
    public static UploadFileEntity getUploadFileEntity(Context activity, String contentid) {
        UploadFileDao favDBHelper = new UploadFileDao(activity);
        try {
            return favDBHelper.findByName(contentid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
        return null;
    }



    public static void deleteUploadFileEntity(Context activity, String contentid) {
        UploadFileDao favDBHelper = new UploadFileDao(activity);
        try {
            favDBHelper.deleteByName(contentid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
    }

    public static void saveUploadFileEntity(Context activity, UploadFileEntity tempNews) {
        UploadFileDao favDBHelper = new UploadFileDao(activity);

        try {
            // Same delete-then-insert replace, keyed by name.
            favDBHelper.deleteByName(tempNews.getName());
            favDBHelper.insertIfAbsent(tempNews);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
    }




    /**
     * keywords are matched as a substring of title.
     */
    public static List<SearchTitleEntity> searchTitles(Activity activity, int id, int pagesize, String keywords) {
        SearchTitleDao favDBHelper = new SearchTitleDao(activity);
        List<SearchTitleEntity> favlist = new ArrayList<SearchTitleEntity>();
        try {
            favlist = favDBHelper.queryByTitle(id, pagesize, keywords);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
        return favlist;
    }

    public static List<SearchTitleEntity> queryTitles(Activity activity, int id, int pagesize) {
        SearchTitleDao favDBHelper = new SearchTitleDao(activity);
        List<SearchTitleEntity> favlist = new ArrayList<SearchTitleEntity>();
        try {
            favlist = favDBHelper.queryPage(id, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
        return favlist;
    }



    /**
     * Clears every stored title before inserting the new list, so the table ends up holding only
     * favlist. The clear and the insert are separate steps.
     */
    public static void replaceSearchTitles(Context activity, List<SearchTitleEntity> favlist) {
        SearchTitleDao favDBHelper = new SearchTitleDao(activity);
        try {
            favDBHelper.clearAll();
            favDBHelper.replaceAll(favlist);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            favDBHelper.close();
        }
    }

}
