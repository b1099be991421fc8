/*
 * Static settings for storage paths, app identity, the remote API host, and the SQLite database
 * and table names used by the DAO classes.
 */
package com.drabetro.reporter;

import com.drabetro.reporter.helper.StoragePaths;

public class StorageConfig {
    public static String contextPath = "/DrabetroReportCJY/";
    public static String appId = "10008";
    public static String appVersion = "1";
    /**
     * The host can be overridden by the reporter.apiHost system property; otherwise the default is
     * used.
     */
    public static String apiHost = System.getProperty("reporter.apiHost", "https://open.api.example");
    public static final String reportImageDirPath = StoragePaths.storageRoot + contextPath + StoragePaths.imageDir;
    public static final String reportAudioDirPath = StoragePaths.storageRoot + contextPath + StoragePaths.audioDir;
    public static String dbName = "drabetro_report_db";
    public static String draftTable = "table_" + "caogao";
    public static String uploadFileTable = "table_" + "uploadfile";
    public static String uploadFileCountTable = "table_" + "uploadfile_count";
    public static String searchTitleTable = "table_" + "search_title";

}
