/*
 * Sets up process-wide services when the app starts. onCreate stores the instance in a static
 * field and then runs init, which installs a crash handler, builds a custom toast, creates the
 * location service and vibrator, starts the map SDK, configures the image loader's disk cache, and
 * starts push and analytics-channel setup. Static fields give the rest of the app the instance,
 * the location service, a shared key-value map and a province list. showToast posts a message to a
 * static handler, which fills in and shows the single toast built during init, so a toast can only
 * be shown after init has run.
 */
package com.prilalor.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.example.exceptiondemo.CrashHandler;
import com.prilalor.lib.bean.ProvinceEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.service.LocationService;
import com.prilalor.lib.utils.ChannelUtil;
import com.prilalor.lib.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	private static LocationService locationService ;
	public static BaseApplication application ;
    public Vibrator mVibrator;
    /**
     * Lives for the whole process and is shared by every caller. getGlobalData returns null for a
     * key never set, and setGlobalData with an existing key replaces the old value.
     */
    private static Map<String, Object> globalData = new HashMap<String, Object>();
    
    public static LocationService getLocationService(){
    	return locationService;
    }
    
    /**
	 * 当前所显示的activity
	 */
	public static Activity currentActivity;
	
	public static Handler headers;
	
	public static Object login;
	
	public static List<ProvinceEntity> provinceList;
	
	/**
	 * This is the only message code the handler acts on; messages with any other code are ignored.
	 */
	private static final int what_msg = 1;
	private static Toast mToast;
	private static TextView mtvMsg;
	
	/**
     * 图片上传记录
     */
    public static boolean upImg = false;
	
    /**
     * 初始化方法
     */
	public void init() {
		System.out.println("------------------版本信息：2015-12-28(V1.0.0)版本开发");
		CrashHandler.getInstance(getApplicationContext()).init(false);//java 异常捕捉处理
		// initToast inflates its layout through getInstance(), so it relies on onCreate having set
		// application before calling init.
		initToast();
		initBaiDuMap();
		initImageLoader(this);
		
		initJPush();
		initUmengChannel();
	}
	
	/**
	 * 设置友盟统计渠道号配置
	 */
	public void initUmengChannel() {
		AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));
		LogUtils.printLiKai(Log.ERROR, "----------UMENG_CHANNEL----------",
				"UMENG_CHANNEL:  " + AnalyticsConfig.getChannel(this));
	}
	
	/**
	 * 初始化极光推送 initJPush
	 */
	public void initJPush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
	
	/**
	 * 初始化图片工具
	 * 
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3, below normal. LIFO starts the
		// most recently requested image first. Only one decoded size per image is kept in memory,
		// the disk cache has no size limit, and cache file names come from the image URI's hash
		// code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(getFileCache(this)))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}
	
	/**
	 * Uses a folder under external storage when it is mounted, otherwise the app's internal cache
	 * directory. Either way the directory is created if it does not exist.
	 */
	public  File getFileCache(Context context) {
		File dir;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 如果sd卡有
			dir = new File(Environment.getExternalStorageDirectory(),
					Constant.IMAGE_CACHE_PATH);
		} else {

			dir = context.getCacheDir();
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * 初始化百度地图工具
	 */
	private void initBaiDuMap() {
		// Kept in a static field, so getLocationService returns null until onCreate has reached
		// this step.
		locationService = new LocationService(getApplicationContext());
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		SDKInitializer.initialize(getApplicationContext());
		
	}
	
	public static Object getGlobalData(String strKey)
    {
        return globalData.get(strKey);
    }
 
    public static void setGlobalData(String strKey, Object objValue)
    {
        globalData.put(strKey, objValue);
    }
	
	public void  onCreate(){
		super.onCreate();
		// This must come before init(), because initToast reads the instance through
		// getInstance().
		application=this;
		init();
	}
	
	public static BaseApplication getInstance(){
		return application;
	}
	
	/**
	 * 初始化自定义Toast
	 */
	private void initToast() {
		View mToastView = LayoutInflater.from(getInstance()).inflate(R.layout.toast, null);  
		mToast=new Toast(getInstance());
		mtvMsg = (TextView)mToastView.findViewById(R.id.tvToastContent);  
		mToast.setView(mToastView);  
	}
	
	/**
	 * 显示自定义Toast
	 * @param msg
	 * @param length 显示时长
	 */
	public static void showToast(String msg,int length){
		// The duration travels as a string in the map and is parsed back in the handler; for
		// example, Toast.LENGTH_LONG (1) becomes "1" and then 1 again.
		Map<String,String> map = new HashMap<String, String>();
		map.put("msg", msg);
		map.put("length", length+"");
		Message message = new Message();
		message.what = what_msg;
		message.obj = map;
		mHandler.sendMessage(message);
		
	}
	
	/**
	 * Handler() binds to the looper of the thread that initializes this class. A showToast call
	 * from a worker thread therefore still shows the toast on that thread. Every call reuses the
	 * one toast and text view, so a new message replaces the text currently shown.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case what_msg:
				// The cast matches the HashMap built in showToast, so any other sender of what_msg
				// must put the same "msg" and "length" keys in a map.
				Map<String,String> map = (HashMap<String, String>) msg.obj;
				mtvMsg.setText(map.get("msg"));
				mToast.setDuration(Integer.parseInt(map.get("length")+""));
				mToast.show();
				break;
			default:
				break;
			}
			
		};
	};

}
