/*
 * Static settings: storage paths, a phone number, the database version read by DataBaseHelper, and
 * two mutable counters.
 */
package com.prilalor.business.common;

public class Constant {
	public static final String title = "title";
	public static int completing;
	public static int sendOrdering;
	
	public static String KUAILAI_DIR = "/sdcard/prilalor-business/";
	public static String IMAGES_DIR = "prilalor-business/images";
	//客服电话
	public static String consumerHotline = "4000000000";
	
	/**
	 * Fixed at class load from KUAILAI_DIR; later changes to KUAILAI_DIR leave it unchanged.
	 */
	public static final String IMAGE_CACHE_PATH = KUAILAI_DIR + ".imgs/";
	public static int DB_VERSION = 1;
	
}
