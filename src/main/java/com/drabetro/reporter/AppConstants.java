package com.drabetro.reporter;

import com.cytero.librarys.utils.FileUtils;

public class AppConstants {

    /**
     * These paths are built once, when the class is loaded, from FileUtils.rootPath and
     * StorageConfig.contextPath.
     */
    public static final String imageDirPath = FileUtils.rootPath + StorageConfig.contextPath + FileUtils.imageDir;


    public static final String audioDirPath = FileUtils.rootPath + StorageConfig.contextPath + FileUtils.audioDir;

    /**
     * Most images an article takes on the quick and rejected-article screens, and on the material
     * screen and in the gallery.
     */
    public static int maxArticleImages = 1;
    public static int maxImages = 100;

}
