/*
 * Sends a POST described by an Apache HttpPost through HttpURLConnection and returns the response
 * body as a UTF-8 string. sendRequest copies the request's headers, adds the stored session
 * cookie, writes the entity if there is one, reads the whole response into memory and always
 * disconnects. Any exception ends in a logged error and a null result. The singleton holds the
 * Context from its first getInstance call until cleanHttpClient clears it.
 */
package com.prilalor.lib.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * 发送HTTP请求
 * <p>
 * The HttpPost only carries the URI, headers and entity; the request itself goes out through
 * HttpURLConnection. The stored session id is sent as the JSESSIONID cookie.
 */
public class HttpFacade {
	private static final String tag = "---- case in HttpFacade ----";
	/**
	 * In milliseconds, applied separately to connecting and to each read, so each limit is 30
	 * seconds.
	 */
	private static final int TIMEOUT = 30000;
	private static HttpFacade instance;
	private Context mContext;

	private HttpFacade(Context context) {
		mContext = context;
	}

	public static synchronized HttpFacade getInstance(Context context) {
		if (instance == null) {
			instance = new HttpFacade(context);
		}
		return instance;
	}

	/**
	 * 释放连接，下次getInstance重新创建
	 */
	public static synchronized void cleanHttpClient() {
		instance = null;
	}

	/**
	 * 发送POST请求
	 * @return 返回数据，失败时为null
	 */
	public ResponseData sendRequest(HttpPost httpPost) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) httpPost.getURI().toURL().openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			for (Header header : httpPost.getAllHeaders()) {
				conn.addRequestProperty(header.getName(), header.getValue());
			}
			String sessionID = LocalSharedPreferences.getSessionID(mContext);
			if (!TextUtils.isEmpty(sessionID)) {
				conn.addRequestProperty("Cookie", "JSESSIONID=" + sessionID);
			}
			HttpEntity entity = httpPost.getEntity();
			if (entity != null) {
				// The entity's Content-Type replaces any value copied from the headers above,
				// because setRequestProperty overwrites a value where addRequestProperty appends
				// one.
				if (entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			// getInputStream throws for HTTP error statuses such as 404 or 500, so those responses
			// also go to the catch block and return null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two 4096-byte reads still decodes correctly.
			return new ResponseData(new String(body.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			LogUtils.printLogHurley(Log.ERROR, tag, LogUtils.getErrorMessage(e));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
