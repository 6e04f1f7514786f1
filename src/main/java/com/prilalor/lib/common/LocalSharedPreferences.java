/*
 * Reads and writes small values kept in Android SharedPreferences. There are three stores: the
 * default preferences file, which the getPreferen/setPreferen helpers use; the account_info file,
 * which holds the token and account; and the configuration_info file, which holds the IMSI, IMEI
 * and list update time. Most no-argument getters reach storage through
 * BaseApplication.getInstance(), so they work only after the application's onCreate has run.
 * Missing values come back as "" for strings, 0 for numbers and false for booleans. Every write
 * uses commit(), which writes to disk before returning, and its result is ignored.
 */
package com.prilalor.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prilalor.lib.BaseApplication;
import com.prilalor.lib.R;
import com.prilalor.lib.utils.LogUtils;

public class LocalSharedPreferences {
	/**
	 * This key is stored as a boolean in the default preferences, and only isLoginState and
	 * setLoginState use it.
	 */
	public static final String LOGIN_STATE="login_state";
	
	/**
	 * A key must always be read with the same type it was written with. SharedPreferences throws
	 * ClassCastException if, for example, getLong is used on a value stored as a string.
	 */
	public static final String PREFERENCE_STATE = "state";
	public static final String PREFERENCE_ISLOGIN = "ISLOGIN";
	public static final String PREFERENCE_ISADV = "ISADVERTISEMENT";
	public static final String PREFERENCE_COMMENT_USER_ID = "comment_user_id";
	public static final String PREFERENCE_COMMENT_USER_NAME = "comment_user_name";
	public static final String PREFERENCE_COMMENT_THIRD_FROM = "COMMENT_THIRD_FROM";
	public static final String PREFERENCE_COMMENT_THIRD_TOKEN = "COMMENT_THIRD_TOKEN";
	public static final String PREFERENCE_COMMENT_THIRD_USERID = "comment_THIRD_USERID";
	public static final String PREFERENCE_COMMENT_PHONE = "comment_phone";
	public static final String PREFERENCE_COMMENT_USERPWD = "comment_userpwd";
	public static final String PREFERENCE_COMMENT_USER_HEAD = "comment_user_head";
	public static final String PREFERENCE_COMMENT_AREA = "comment_area";
	public static final String PREFERENCE_COMMENT_SEX = "comment_sex";
	public static final String PREFERENCE_COMMENT_AGE = "comment_age";
	public static final String PREFERENCE_COMMENT_SIGNATURE = "comment_signature";
	public static final String PREFERENCE_EMAIL = "email";
	public static final String PREFERENCE_NICKNAME = "nickname";
	public static final String PREFERENCE_IDCARD = "idCard";
	public static final String PREFERENCE_BANKNAME = "bankName";
	public static final String PREFERENCE_BANKNO = "bankNo";
	public static final String PREFERENCE_SEX = "sex";
	public static final String PREFERENCE_LASTTIME = "LASTTIME";
	public static final String PREFERENCE_CITYADDRESS = "cityAddress";
	public static final String PREFERENCE_PAYMAN = "payman";
	public static final String PREFERENCE_LINKMAN = "linkman";
	public static final String PREFERENCE_LINKPHONE = "linkphone";
	public static final String PREFERENCE_COMPANY_NAME = "company_name";
	public static final String PREFERENCE_LOGO_URL = "logoAttachmentUrl";
	public static final String PREFERENCE_ATTACHMENTPATH = "attachmentPath";
	public static final String PREFERENCE_YYZZAURL = "yyzzAttachmentUrl";
	public static final String PREFERENCE_ADDRESS = "address";
	public static final String PREFERENCE_DELIVERY_ADDRESS = "deliveryAddress";
	public static final String PREFERENCE_LONGITUDE = "longitude";
	public static final String PREFERENCE_LATITUDE = "latitude";
	
	/**
	 * This key is read through getSessionID from the default preferences file.
	 */
	public static final String SESSIONID = "sessionID";
	public static final String STORE_ADDRESS = "store_address";
	public static final String STORE_DISTRICTID = "store_districtId";
	public static final String STORE_DESCRIPTION = "store_description";
	public static final String STORE_DISTRICTNAME = "store_districtName";

	/**
	 * A value of 0 means "not loaded yet", so getAppVersionCode queries PackageManager only while
	 * it is still 0.
	 */
	private static int mAppVersionCode;// 获得当前应用的版本号。
	private static String mAppVersionName; // 获得当前应用的版本名称。

	
	/**
	 * This is the file name for the token and login account. Both are stored separately from the
	 * default preferences.
	 */
	private final static String PREFERENCE_ACCOUNT = "account_info";

	private final static String PREFERENCE_CONFIGURATION = "configuration_info";
	
	private final static String CONFIGURATION_INFO_IMSI = "imsi";
	
	private final static String CONFIGURATION_INFO_IMEI = "imei";
	
	/**
	 * Although it is named like the configuration_info keys, this counter is read and written
	 * through the default preferences file.
	 */
	private final static String CONFIGURATION_INFO_system_message_unread_count = "system_message_unread_count";
	
	private final static String configuration_info_letspump_list_update_time = "letspump_list_update_time";
	
	private final static String PREFERENCE_ACCOUNT_TOKEN = "token";
	
	private final static String PREFERENCE_ACCOUNT_ACCOUNT = "account";
	
	//获取国际移动用户识别码
	public  static  String getImsi(Context ctx){
		// The cached value is read first. Only an empty or blank entry reaches TelephonyManager,
		// and whatever that returns is stored for later calls.
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_CONFIGURATION, Context.MODE_PRIVATE);
		String imsi = settings.getString(CONFIGURATION_INFO_IMSI, "");
		if(imsi == null || "".equals(imsi.trim())){
            TelephonyManager  tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Needs the phone-state permission. SharedPreferences treats putString with a null
            // value as removing the key, so a null result makes the next call ask TelephonyManager
            // again.
            imsi = tm.getSubscriberId();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(CONFIGURATION_INFO_IMSI, imsi);
			editor.commit();
		}

		return imsi;
	}
	//获取国际移动设备识别码
	public  static  String getImei(Context ctx){
		// This follows the same cache-then-query steps as getImsi, using its own key in the same
		// configuration_info file.
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_CONFIGURATION, Context.MODE_PRIVATE);
		String imei = settings.getString(CONFIGURATION_INFO_IMEI, "");
		if(imei == null || "".equals(imei.trim())){
			TelephonyManager  tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(CONFIGURATION_INFO_IMEI, imei);
			editor.commit();
		}
		
		return imei;
	}
	
	/**
	 * It is paired with setToken, which writes the same key in account_info. Before any token is
	 * saved, this returns "".
	 */
	public static String getToken(){
		
		return BaseApplication.getInstance().getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE)
			.getString(PREFERENCE_ACCOUNT_TOKEN,"");
	}
	
	/**
	 * Returns 0 when no user ID is stored. The value must have been saved with setPreferenLong,
	 * because of the type rule on the keys above.
	 */
	public  static long getUserId(){
		return getPreferenLong(BaseApplication.getInstance(), LocalSharedPreferences.PREFERENCE_COMMENT_USER_ID);
	}
	
	/**
	 * It uses the same instance that getInstance() returns, set in BaseApplication.onCreate.
	 */
	public  static boolean isLoginState(){
		return getPreferenBoolean(BaseApplication.application,LOGIN_STATE);
	}
	
	public  static void setLoginState(boolean loginState){
		 setPreferenBoolean(BaseApplication.application,LOGIN_STATE,loginState);
	}
	
	public  static String getUserName(){
		return getPreferenStr(BaseApplication.getInstance(), LocalSharedPreferences.PREFERENCE_COMMENT_USER_NAME)+"";
	}
	
	/**
	 * Returns 0 until setSystemMessageUnReadCount has stored a count.
	 */
	public  static int getSystemMessageUnReadCount(){
		return getPreferenInt(BaseApplication.getInstance(), CONFIGURATION_INFO_system_message_unread_count);
	}
	
	public  static void setSystemMessageUnReadCount(int unReadCount){
        setPreferenInt(BaseApplication.getInstance(), CONFIGURATION_INFO_system_message_unread_count, unReadCount);
	}
	
	public  static String getUserImage(){
		return getPreferenStr(BaseApplication.getInstance(), LocalSharedPreferences.PREFERENCE_COMMENT_USER_HEAD)+"";
	}
	
	/**
	 * These store getters read the default preferences file and return "" for any field that has
	 * never been saved.
	 */
	public  static String getStoreAddress(){
		return getPreferenStr(BaseApplication.getInstance(), LocalSharedPreferences.STORE_ADDRESS);
	}
	
	public  static String getStoreDistrictId(){
		return getPreferenStr(BaseApplication.getInstance(), LocalSharedPreferences.STORE_DISTRICTID);
	}
	
	public  static String getStoreDescription(){
		return getPreferenStr(BaseApplication.getInstance(), LocalSharedPreferences.STORE_DESCRIPTION);
	}
	
	public  static String getStoreDistrictName(){
		return getPreferenStr(BaseApplication.getInstance(), LocalSharedPreferences.STORE_DISTRICTNAME);
	}
	
	public  static String getUserEmail(){
		return getPreferenStr(BaseApplication.getInstance(), LocalSharedPreferences.PREFERENCE_EMAIL);
	}
	
	public static void setToken(Context ctx, String token){

		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREFERENCE_ACCOUNT_TOKEN, token);
			editor.commit();
		}
	
	/**
	 * Writes to whichever preferences file the caller names, not to account_info. getCompanyInfo
	 * reads the value back from the same file and returns "" when it is missing.
	 */
	public static void setCompanyInfo(Context ctx,String sharedPName, String spKey, String spValues){
		
		SharedPreferences settings = ctx.getSharedPreferences(sharedPName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(spKey, spValues);
			editor.commit();
		}
	
	public static String getCompanyInfo(Context ctx, String sharedPName,String spKey){
		
		SharedPreferences settings = ctx.getSharedPreferences(sharedPName, Context.MODE_PRIVATE);
		return settings.getString(spKey,"");
	}
	
	public  static String getSessionID(Context ctx){
		return getPreferenStr(ctx, SESSIONID);
	}
	
	/**
	 * The default preferences file is shared with every other default-file helper here, so key
	 * names must not collide across value types.
	 */
	public  static void  setPreferenStr(Context ctx, String key, String value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		sharedPreferences.edit().putString(key, value).commit();
	}
	
	public  static String getPreferenStr(Context ctx,String key){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPreferences.getString(key, "");
	}
	/**
	 * 存 Long
	 * @param key
	 * @param value
	 */
	public  static void  setPreferenLong(Context ctx,String key, long value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		sharedPreferences.edit().putLong(key, value).commit();
	}
	/**
	 * 获取 Long
	 * @param key
	 */
	public  static long getPreferenLong(Context ctx,String key){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPreferences.getLong(key, 0l);
	}
	
	public  static void  setPreferenInt(Context ctx,String key, int value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		sharedPreferences.edit().putInt(key, value).commit();
	}
	
	public  static int getPreferenInt(Context ctx,String key){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPreferences.getInt(key, 0);
	}
	
	public  static void  setPreferenBoolean(Context ctx,String key, boolean value){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	public  static boolean getPreferenBoolean(Context ctx,String key){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPreferences.getBoolean(key, false);
	}
	
	/**
	 * Reads the account stored under "account" in account_info and returns "" when none has been
	 * saved.
	 */
	public static String getLoginAccount(Context ctx,boolean readFromFile){
		SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCE_ACCOUNT, Context.MODE_PRIVATE);
		return prefs.getString(PREFERENCE_ACCOUNT_ACCOUNT,"");
		
	}
	
	public static String getLogoUrl(Context ctx){
		return getPreferenStr(ctx, PREFERENCE_LOGO_URL);
	}
	
	public static String getCompanyName(Context ctx){
		return getPreferenStr(ctx, PREFERENCE_COMPANY_NAME);
	}
	
	public static String getPhone(Context ctx){
		return getPreferenStr(ctx, PREFERENCE_COMMENT_PHONE);
	}
	
	public static String getUserPwd(Context ctx){
		return getPreferenStr(ctx, PREFERENCE_COMMENT_USERPWD);
	}
	
	/**
	 * 获取当前应用的版本名称。
	 */
	public static String getAppVersionName(Context context) {
		// The name comes from the string resource app_version_code, not from PackageManager. It is
		// cached in a static after the first call, so later calls ignore the context passed in.
		if (mAppVersionName == null) mAppVersionName = context.getResources().getString(R.string.app_version_code);
		return mAppVersionName;
	}

	/**
	 * 获得当前应用的版本号。
	 * @return >= 1 if succeed else 0.
	 */
	public static int getAppVersionCode(Context context) {
		// After one successful lookup, say versionCode 3, later calls return 3 without asking
		// PackageManager. A failed lookup leaves 0, so the next call tries again.
		if (mAppVersionCode == 0) {
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				mAppVersionCode = pi != null ? pi.versionCode : 0;
			} catch (PackageManager.NameNotFoundException e) {
				// The error is logged and the method goes on to return 0, which matches the
				// documented failure value.
				LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
			}
		}

		return mAppVersionCode;
	}
	
	  /**
     * 获取最后一次乐加油数据列表更新时间
     */
    public static long getLetspumpListUpdateTime() {
        // The timestamp lives in configuration_info. It is 0 when it has never been saved, so any
        // elapsed-time check against the current time treats the list as very old.
        SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences(PREFERENCE_CONFIGURATION, Context.MODE_PRIVATE);
        return settings.getLong(configuration_info_letspump_list_update_time, 0l);
    }

    /**
     * 保存乐加油数据列表更新时间
     *
     * @param time 更新时间 (时间戳)
     */
    public static void setLetspumpListUpdateTime(long time) {
        SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences(PREFERENCE_CONFIGURATION, Context.MODE_PRIVATE);
        settings.edit().putLong(configuration_info_letspump_list_update_time, time).commit();
    }
    
  //纬度
    public static double getLatitude(){
    	// The coordinate is stored as a string and parsed here; for example, "31.2" gives 31.2. If
    	// nothing is saved, the string is "" and Double.parseDouble throws NumberFormatException,
    	// so a latitude must be stored first.
    	String latStr=getPreferenStr(BaseApplication.getInstance(), PREFERENCE_LATITUDE);
    	return Double.parseDouble(latStr);
    }
  //经度
    public static double getLongitude(){
    	// This has the same rule as getLatitude: with no longitude saved, parsing "" throws
    	// NumberFormatException.
    	String longit=getPreferenStr(BaseApplication.getInstance(), PREFERENCE_LONGITUDE);
    	return Double.parseDouble(longit);
    }
}
