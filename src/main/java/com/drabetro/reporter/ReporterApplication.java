/*
 * Sets up process-wide services when the app starts: storage directories, location updates and the
 * image loader. It also keeps a static list of upload file entries, which getUploadFiles creates
 * on first use.
 */
package com.drabetro.reporter;

import android.app.Application;
import android.content.Context;

import com.drabetro.reporter.helper.AppUtils;
import com.drabetro.reporter.model.UploadFileEntity;
import com.cytero.librarys.utils.FileUtils;
import com.cytero.librarys.utils.LocationHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class ReporterApplication extends Application {

    /**
     * Static, so the list lives as long as the process and is shared by every caller; read it
     * through getUploadFiles to avoid a null.
     */
    public static List<UploadFileEntity> uploadFiles;


    @Override
    public void onCreate() {

        super.onCreate();

        FileUtils.initDirs(this);


        LocationHelper.getInstance().startLocation(this);

        initImageLoader(getApplicationContext());
        LocationHelper.getInstance().startLocation(this);
    }

    public static void initImageLoader(Context context) {

        // Image loading runs below normal thread priority and keeps one cached size per image in
        // memory. Disk cache files are named by an MD5 hash, and the newest queued task is handled
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    public static List<UploadFileEntity> getUploadFiles() {
        if (AppUtils.isObjectEmpty(uploadFiles)) uploadFiles = new ArrayList<>();
        return uploadFiles;
    }

    public static void setUploadFiles(List<UploadFileEntity> uploadFiles) {
        ReporterApplication.uploadFiles = uploadFiles;
    }

}
