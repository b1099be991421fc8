package com.drabetro.reporter;

import com.cytero.librarys.utils.FileUtils;

public class AppConstants {

    /**
     * These paths are built once, when the class is loaded, from FileUtils.rootPath and
     * StorageConfig.contextPath.
     */
    public static final String apiUrl = FileUtils.rootPath + StorageConfig.contextPath + FileUtils.imageDir;


    public static final String mediaUrl = FileUtils.rootPath + StorageConfig.contextPath + FileUtils.audioDir;

    /**
     * Pages are 1-based. The DAOs compute the offset as (page - 1) * size.
     */
    public static int defaultPage = 1;
    public static int pageSize = 100;

}
