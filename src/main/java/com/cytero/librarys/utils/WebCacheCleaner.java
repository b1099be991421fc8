/*
 * Deletes stored web view data: two named database files in the app's databases folder, then one
 * folder under the cache dir and one under the files dir. deleteRecursive does the deletion for
 * all of them and removes a directory's contents before the directory itself.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class WebCacheCleaner {
	public static void clearWebCache(Context context){
		try {
			// These calls are wrapped so that an exception still lets the folder cleanup below
			// run.
			deleteWebDb(context,"webview.db");
			deleteWebDb(context,"webviewCache.db");
		}catch (Exception e){
			e.printStackTrace();
		}
		File appCacheDir = new File(context.getFilesDir().getAbsolutePath() + "/webcache");
		Log.e("webview", "appCacheDir path="+appCacheDir.getAbsolutePath());
		File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
		Log.e("webview", "webviewCacheDir path="+webviewCacheDir.getAbsolutePath());

		if (webviewCacheDir.exists()) {
			deleteRecursive(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			deleteRecursive(appCacheDir);
		}
	}

	public static void deleteRecursive(File fileOrDirectory) {
		Log.i("webview", "delete file path=" + fileOrDirectory.getAbsolutePath());
		if(fileOrDirectory.exists()) {
			if (fileOrDirectory.isFile()) {
				fileOrDirectory.delete();
			} else if (fileOrDirectory.isDirectory()) {
				// Children are deleted first, because a directory can only be removed once it is
				// empty.
				File[] list = fileOrDirectory.listFiles();
				for (int i = 0; i < list.length; i++)
					deleteRecursive(list[i]);
			}
			// This line also runs for plain files; a second delete on a file already gone just
			// returns false.
			fileOrDirectory.delete();
		}else{
			Log.e("webview","delete file no exists "+fileOrDirectory.getAbsolutePath());
		}

	}

	public static void deleteWebDb(Context context,String dbFileName){
		// The web databases live in the app's databases folder.
		File webDbFile = context.getDatabasePath(dbFileName);
		if (webDbFile.exists()) {
			deleteRecursive(webDbFile);
		}
	}
}
