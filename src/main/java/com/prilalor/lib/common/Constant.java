/*
 * Holds app-wide fixed values: storage paths, database and encoding names, paging and toast
 * numbers, date patterns, and small enums for toast timing, colour and data state. The path fields
 * that are built from other fields are computed once, at class load.
 */
package com.prilalor.lib.common;

import android.os.Environment;

/*这里是整个应用程序的一些常量*/
public class Constant {
	/** 应用根目录 */
	public static String KUANGBANG_DIR = "/sdcard/prilalor/";
	/** 日志名称 */
	public static String LOG_FILE = "prilalor.log";
	/** 日志目录 */
	public static String LOG_DIR = KUANGBANG_DIR + ".log/";

	public static final String DEFAULT_REFERER = "referer-host.example";
	
	public static final String DEFAULT_ENCODING = "UTF-8";

	public static final int DATA_MIN_LOADING_TIME = 1000;

	/** 数据库文件名称 */
	public static final String DB_NAME = "kuailai.db";
	
	public static final String LetsPump_ = "LetsPump_";
	
	/**
	 * Resolves to "/data/data/com.prilalor.lib/databases/", since getDataDirectory() is "/data".
	 */
	public static String DB_DIR = Environment.getDataDirectory().getAbsolutePath() + "/data/com.prilalor.lib/databases/";
	
	/**
	 * Built once at class load from KUANGBANG_DIR, giving "/sdcard/prilalor/.imgs/". Reassigning
	 * KUANGBANG_DIR later does not change it. The leading dot hides the folder from ordinary file
	 * listings.
	 */
	public static final String IMAGE_CACHE_PATH = KUANGBANG_DIR+ ".imgs/";	
	
	public static final int data_item = 10;
	public static final int data_max = 20;
	public static final int operate_New = 0;
	public static final int operate_More = 1;
	
	public static final int TOAST_SHOW_TIME_SHORT = 1500;
	public static final int TOAST_SHOW_TIME_LONG = 3000;

    /**
     * These are java.text.SimpleDateFormat patterns: MM is the month, mm is minutes, HH is the
     * 24-hour hour, and yy or yyyy is the year.
     */
    public static final String DATE_FORMAT_MM_DD = "MM-dd";
    public static final String DATE_FORMAT_YY_MM_DD = "yy-MM-dd";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String DATE_FORMAT_MM_DD_HH_M = "MM-dd HH:mm";
    public static final String DATE_FORMAT_YYMMDD = "yyMMdd";
    
	/**
	 * Characters that are not ASCII letters, such as the Chinese unit characters and the spaces
	 * here, are copied literally into the formatted output.
	 */
	public static final String datamd_hm = "MM月dd日 HH:mm";
	public static final String dataYMDHM = "yyyy年MM月dd日 HH:mm";
	public static final String dataYMDHMS = "yyyy-MM-dd HH:mm:ss";
	
	
	
	/**
	 * The three spaces between the date and the time are kept as they are in the formatted text.
	 */
	public static final String dataFormat = "MM/dd   HH:mm";
	public static final String HHMM = "HH:mm";
	
	public enum TimeEnum {
		Toast_SHORT, Toast_LONG
	}
	
	public enum ColorEnum {
		TOAST_DEFAULT
	}


	/**
	 * These values describe a data load: not started, in progress, failed, empty, done, or blocked
	 * because the user is not logged in.
	 */
	public enum DataState{
		DEFAULT,LOADING,ERROR,NULL,SUCCESS,ISNOTLOGIN
	}

}
