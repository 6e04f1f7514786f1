/*
 * Sends JSON or multipart POST requests through the shared HttpFacade and turns the JSON reply
 * into a JsonResultEntity holding the reply's code, message and raw text. doPost is the single
 * request path for the three typed readers. getServerList and both getServerObject overloads call
 * it, and only when the code is "000000" do they parse the raw reply again and let Gson map what
 * sits under "datas" to the class of a sample instance. uploadImage builds its own multipart
 * request but reads the reply the same way. doPost also overwrites the static imgPrefix from
 * replies. On code "999998" it clears the stored login state and shows a dialog that opens the
 * login screen.
 */
package com.prilalor.lib.net;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.prilalor.lib.BaseApplication;
import com.prilalor.lib.R;
import com.prilalor.lib.bean.BaseEntity;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.utils.LogUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器操作链接类
 */
public class ServerUtils {
	private static final String tag = "---- case in ServerUtils ----";
	/**
	 * Replaced by doPost whenever a reply carries a non-null imgPrefix, so readers see the value
	 * from the latest such reply rather than this initial one.
	 */
	public static String imgPrefix = "http://www.server.example:7070";
	
	/**
	 * 执行POST请求
	 * @param url 请求服务器地址
	 * @param jsonParam 请求参数
	 * @return 返回服务器数据
	 */
	public synchronized static JsonResultEntity<String> doPost(String url, JSONObject jsonParam) {
		// The parameters are appended only to the logged text; the request itself goes to the bare
		// url.
		String reqUrl = url;
		if(null != jsonParam){
			reqUrl += "  jsonParam: " + jsonParam.toString();
		}
		LogUtils.printLogHurley(Log.ERROR, tag, reqUrl);
		
		// Returned as-is when the reply is empty or any step throws. Callers can then get an
		// entity whose fields are unset, or only partly set: a reply without "message" keeps the
		// code already stored.
		JsonResultEntity<String> jsonResultEntity = new JsonResultEntity<String>();
		try {
			String jsonStr = null;
			// The method is synchronized on the class, so only one doPost runs at a time and the
			// finally block's cleanHttpClient never runs while another doPost is mid-request.
			HttpFacade httpclient = HttpFacade.getInstance(BaseApplication.getInstance());
			HttpPost httpPost = new HttpPost(url);
			
			if(null != jsonParam){
				// The body is the JSON text encoded as UTF-8; with a null jsonParam the POST is
				// sent without a body.
				StringEntity se = new StringEntity(jsonParam.toString(),"utf-8");
				httpPost.setEntity(se);
			}
			
			ResponseData resData = httpclient.sendRequest(httpPost);
			if (null != resData) {
				jsonStr = resData.getResponseStr();
			}

			if (null != jsonStr) {
				LogUtils.printLogHurley(Log.INFO, tag, jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws when "code" or "message" is missing, which jumps straight to
				// the catch block.
				jsonResultEntity.setCode(jsonObject.getString("code"));
				jsonResultEntity.setMessage(jsonObject.getString("message"));
				if (!jsonObject.isNull("imgPrefix")) {
					imgPrefix = jsonObject.getString("imgPrefix");
				}
				// Data holds the whole raw reply, not just "datas"; the typed readers parse it a
				// second time.
				jsonResultEntity.setData(jsonStr);
				JSONObject datas = jsonObject.optJSONObject("datas");
				if (null != datas) {
					// optString with a null fallback leaves jsessionID null when "datas" has no
					// sessionId.
					jsonResultEntity.setJsessionID(datas.optString("sessionId", null));
				}

				if ("000000".equals(jsonResultEntity.getCode())) {
					execManagementError(jsonResultEntity);
				}else if("999998".equals(jsonResultEntity.getCode())){
					// Login flag and session are cleared before the dialog is queued, so the
					// stored state is reset even if the dialog never appears.
					LocalSharedPreferences.setPreferenBoolean(BaseApplication.application, "login_state", false);
					LocalSharedPreferences.setPreferenStr(BaseApplication.application, "sessionID", "");
					// Dialogs must be built on the UI thread while doPost may run on a worker
					// thread, hence runOnUiThread; this relies on currentActivity being set.
					BaseApplication.currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Kept in the static field so the click handler below can reach and
							// dismiss it.
							vCustomDialog = new VCustomDialog(BaseApplication.currentActivity,
									new VCustomDialog.DialogClick() {
										@Override
										public void onClick(View v) {
											vCustomDialog.dismiss();
											Intent intent = new Intent(BaseApplication.currentActivity,
													BaseApplication.login.getClass());
											// NEW_TASK is required because the intent is started
											// from the application context rather than from an
											// Activity.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											BaseApplication.application.startActivity(intent);
										}

										@Override
										public void onCancelClick(View v) {
										}
									});
							vCustomDialog.setCusContent(BaseApplication.currentActivity.getResources().getString(R.string.login_overdue_hint));
							vCustomDialog.show();
						}
					});
				}
			} else {
				LogUtils.printLogHurley(Log.ERROR, "", "返回数据为空！");
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, tag,
					"exec doPost ... " + LogUtils.getErrorMessage(e));

		} finally {
			// Runs on every path, including after an exception.
			HttpFacade.cleanHttpClient();
		}

		return jsonResultEntity;
	}
	
	public static VCustomDialog vCustomDialog;
	
	/**
	 * 请求服务器成功类处理管理方法
	 * @param resultEntity 
	 */
	public static void execManagementError(JsonResultEntity<String> resultEntity) {
	}
	
	
	/**
	 * 获取服务器列表数据
	 * @param <T>
	 * @param t 返回数据类
	 * @param url 请求服务器地址
	 * @param jsonParam 请求参数
	 * @return 返回服务器数据
	 */
	@SuppressWarnings({ "unchecked"})
	public static <T> JsonResultEntity<List<T>> getServerList(T t,String url, JSONObject jsonParam) {
		JsonResultEntity<List<T>> jsonResultEntity = new JsonResultEntity<List<T>>();
		try {
			// Code and message are copied even when the code is not "000000", so callers can read
			// the server's message on any reply.
			JsonResultEntity<String> JsonResultStr = doPost(url, jsonParam);
			jsonResultEntity.setCode(JsonResultStr.getCode());
			jsonResultEntity.setMessage(JsonResultStr.getMessage());
			
			if ("000000".equals(jsonResultEntity.getCode())) {
				JSONObject jsonDatas = new JSONObject(JsonResultStr.getData());
				JSONObject datas = jsonDatas.getJSONObject("datas");
				// t is only a sample: its BaseEntity alias names the array under "datas", and its
				// runtime class is Gson's target. With getAliases() returning "items" and a reply
				// whose "datas" holds "items":[{..},{..}], the list gets two objects.
				BaseEntity entity = (BaseEntity)t;
				JSONArray jsonArrayTwo = datas.getJSONArray(entity.getAliases());
				
				int len = jsonArrayTwo.length();
				List<T> ts = new ArrayList<T>();
				for (int i = 0; i < len; i++) {
					JSONObject json = jsonArrayTwo.getJSONObject(i);
					Gson gson = new Gson();
					ts.add((T) gson.fromJson(json.toString(), t.getClass()));
				}
				// If any element fails to parse, the exception skips this line, so data stays
				// unset rather than holding a partial list.
				jsonResultEntity.setData(ts);
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, tag,LogUtils.getErrorMessage(e));
		}
		return jsonResultEntity;
	}
	
	/**
	 * 获取服务器对象数据
	 * @param <T>
	 * @param t 返回数据类
	 * @param url 请求服务器地址
	 * @param jsonParam 请求参数
	 * @return 返回服务器数据
	 */
	@SuppressWarnings({ "unchecked"})
	public static <T> JsonResultEntity<T> getServerObject(T t, String url,
			JSONObject jsonParam) {
		JsonResultEntity<T> jsonResultEntity = new JsonResultEntity<T>();
		try {
			JsonResultEntity<String> JsonResultStr = doPost(url, jsonParam);
			jsonResultEntity.setCode(JsonResultStr.getCode());
			jsonResultEntity.setMessage(JsonResultStr.getMessage());
			if ("000000".equals(jsonResultEntity.getCode())) {
				JSONObject jsonDatas = new JSONObject(JsonResultStr.getData());
				JSONObject datas = jsonDatas.getJSONObject("datas");
				BaseEntity entity = (BaseEntity) t;
				// Follows the same path as getServerList but reads a single object under the
				// alias; a missing key throws and leaves data unset.
				JSONObject jsonObjectData = datas.getJSONObject(entity
						.getAliases());
				Gson gson = new Gson();
				jsonResultEntity.setData((T) gson.fromJson(jsonObjectData
						.toString(), t.getClass()));
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, tag,LogUtils.getErrorMessage(e));			
		}
		return jsonResultEntity;
	}
	
	/**
	 * 获取服务器对象数据
	 * @param <T>
	 * @param t 返回数据类
	 * @param url 请求服务器地址
	 * @param jsonParam 请求参数
	 * @return 返回服务器数据
	 */
	@SuppressWarnings({ "unchecked"})
	public static <T> JsonResultEntity<T> getServerObject(T t, String url,
			JSONObject jsonParam, String aliasesName) {
		JsonResultEntity<T> jsonResultEntity = new JsonResultEntity<T>();
		try {
			JsonResultEntity<String> JsonResultStr = doPost(url, jsonParam);
			jsonResultEntity.setCode(JsonResultStr.getCode());
			jsonResultEntity.setMessage(JsonResultStr.getMessage());
			if ("000000".equals(jsonResultEntity.getCode())) {
				JSONObject jsonDatas = new JSONObject(JsonResultStr.getData());
				JSONObject datas = jsonDatas.getJSONObject("datas");
				BaseEntity entity = (BaseEntity) t;
				// The caller's aliasesName picks the key under "datas" in place of the sample's
				// alias.
				JSONObject jsonObjectData = datas.getJSONObject(aliasesName);
				Gson gson = new Gson();
				jsonResultEntity.setData((T) gson.fromJson(jsonObjectData
						.toString(), t.getClass()));
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, tag,LogUtils.getErrorMessage(e));			
		}
		return jsonResultEntity;
	}
	
	
	/**
	 * 上传图片
	 * @param url 请求URL地址
	 * @param filepath 图片文件路径地址
	 * @return 返回操作成功或失败信息
	 */
	public static JsonResultEntity<String> uploadImage(String url, String filepath, JSONObject jsonObjectParam) {
		JsonResultEntity<String> jsonResultEntity = new JsonResultEntity<String>();
		String jsonStr = null;
		try { 
			// When the file is absent no request is sent and the method returns null rather than
			// an entity, so callers must check for null.
			File file=new File(filepath);
			if(file.exists()){
				HttpFacade httpclient = HttpFacade.getInstance(BaseApplication.getInstance());
				HttpPost httppost = new HttpPost(url);
				// The image is always labelled image/jpeg as part "file". Each parameter value
				// becomes a separate UTF-8 text part named by its key.
				FileBody fileBody = new FileBody(file, "image/jpeg");
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("file", fileBody);
				if(jsonObjectParam != null){
					Iterator<String> keyIter = jsonObjectParam.keys();
					while(keyIter.hasNext()){
						String key = keyIter.next();
						String value = jsonObjectParam.getString(key);
						ContentBody contentBody = new StringBody(value, Charset.forName("UTF-8"));
						entity.addPart(key, contentBody);
					}
				}
				httppost.setEntity(entity);
				// upImg is raised only around sendRequest.
				BaseApplication.upImg = true;
				ResponseData resData = httpclient.sendRequest(httppost);
				BaseApplication.upImg = false;
				if (null != resData) {
					jsonStr = resData.getResponseStr();
				}

				if (null != jsonStr) {
					LogUtils.printLogHurley(Log.INFO, "", jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr);
					jsonResultEntity.setCode(jsonObject.getString("code"));
					jsonResultEntity.setMessage(jsonObject.getString("message"));
					jsonResultEntity.setData(jsonStr);
					if ("000000".equals(jsonResultEntity.getCode())) {
						//正确处理
						execManagementError(jsonResultEntity);
					}
				} else {
					LogUtils.printLogHurley(Log.ERROR, "", "返回数据为空！");
				}
			}else{
				jsonResultEntity = null;
			}
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
		}

		return jsonResultEntity;
	}
}
