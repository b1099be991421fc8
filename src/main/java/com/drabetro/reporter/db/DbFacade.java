/*
 * Static entry points that each open a fresh DAO on the given context, make one call or a pair of
 * calls, and close the DAO in a finally block. Exceptions are printed and swallowed: queries then
 * return an empty list, lookups return null and writes simply stop. The save methods delete the
 * existing record by its key and then insert the new one, giving replace-by-key behaviour.
 */
package com.drabetro.reporter.db;

import android.app.Activity;
import android.content.Context;

import com.drabetro.reporter.model.ContentEntity;
import com.drabetro.reporter.model.SearchTitleEntity;
import com.drabetro.reporter.model.UploadFileEntity;
import com.drabetro.reporter.model.UploadFileEntityString;

import java.util.ArrayList;
import java.util.List;

public class DbFacade {
    /**
     * An empty list is returned when the query throws, so callers cannot tell an empty page from a
     * failure.
     */
    public static List<ContentEntity> queryContents(Activity activity, int pageIndex, int pagesize) {
        ContentDao dao = new ContentDao(activity);
        List<ContentEntity> list = new ArrayList<ContentEntity>();
        try {
            // pageIndex is the 1-based page number passed through to queryPage.
            list = dao.queryPage(pageIndex, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the helper even when the query throws; the next call
            // opens a new one.
            dao.close();
        }
        return list;
    }

    public static void deleteContent(Context activity, String contentid) {
        ContentDao dao = new ContentDao(activity);
        try {
            dao.deleteByContentId(contentid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    public static void saveContent(Context activity, ContentEntity entity) {
        ContentDao dao = new ContentDao(activity);

        try {
            // Deleting first lets insertIfAbsent go ahead for an id that is already stored, so a
            // save overwrites the old draft. The two steps are separate calls, so a failed insert
            // after a successful delete leaves no draft for that id.
            dao.deleteByContentId(entity.getContentid());
            dao.insertIfAbsent(entity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    public static UploadFileEntityString getUploadFile(Context activity, String name) {
        UploadFileStringDao dao = new UploadFileStringDao(activity);
        try {
            // The finally block still closes the DAO after the entity is fetched and before it
            // reaches the caller.
            return dao.findByName(name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        return null;
    }

    public static List<UploadFileEntityString> queryUploadFiles(Activity activity, int pageIndex, int pagesize) {
        UploadFileStringDao dao = new UploadFileStringDao(activity);
        List<UploadFileEntityString> list = new ArrayList<UploadFileEntityString>();
        try {
            list = dao.queryPage(pageIndex, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        return list;
    }

    public static void deleteUploadFile(Context activity, String name) {
        UploadFileStringDao dao = new UploadFileStringDao(activity);
        try {
            dao.deleteByName(name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    public static void saveUploadFileString(Context activity, UploadFileEntityString entity) {
        UploadFileStringDao dao = new UploadFileStringDao(activity);

        try {
            // Keyed by name rather than by id.
            dao.deleteByName(entity.getName());
            dao.insertIfAbsent(entity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }


    public static UploadFileEntity getUploadFileEntity(Context activity, String name) {
        UploadFileDao dao = new UploadFileDao(activity);
        try {
            return dao.findByName(name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        // Reached only when findByName threw; findByName also returns null when no row has the
        // name, so null covers both cases.
        return null;
    }



    public static void deleteUploadFileEntity(Context activity, String name) {
        UploadFileDao dao = new UploadFileDao(activity);
        try {
            dao.deleteByName(name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    public static void saveUploadFileEntity(Context activity, UploadFileEntity entity) {
        UploadFileDao dao = new UploadFileDao(activity);

        try {
            // Same delete-then-insert pattern keyed by name, against the upload file count table
            // through UploadFileDao.
            dao.deleteByName(entity.getName());
            dao.insertIfAbsent(entity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }




    /**
     * keywords become a LIKE pattern matched anywhere in the title; results are paged the same way
     * as queryTitles.
     */
    public static List<SearchTitleEntity> searchTitles(Activity activity, int pageIndex, int pagesize, String keywords) {
        SearchTitleDao dao = new SearchTitleDao(activity);
        List<SearchTitleEntity> list = new ArrayList<SearchTitleEntity>();
        try {
            list = dao.queryByTitle(pageIndex, pagesize, keywords);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        return list;
    }

    public static List<SearchTitleEntity> queryTitles(Activity activity, int pageIndex, int pagesize) {
        SearchTitleDao dao = new SearchTitleDao(activity);
        List<SearchTitleEntity> list = new ArrayList<SearchTitleEntity>();
        try {
            list = dao.queryPage(pageIndex, pagesize);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
        return list;
    }



    /**
     * Clears every stored title before inserting the new list, so the table ends up holding only
     * list. The clear and the insert are separate steps.
     */
    public static void replaceSearchTitles(Context activity, List<SearchTitleEntity> list) {
        SearchTitleDao dao = new SearchTitleDao(activity);
        try {
            dao.clearAll();
            // A null list makes replaceAll throw, which is printed here after the table has
            // already been cleared.
            dao.replaceAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

}
