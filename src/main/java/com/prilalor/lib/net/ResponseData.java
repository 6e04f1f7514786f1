/*
 * Holds one response body string and cannot change it after construction.
 */
package com.prilalor.lib.net;

/**
 * 一次请求的返回数据
 */
public class ResponseData {
	private String responseStr;

	public ResponseData(String responseStr) {
		this.responseStr = responseStr;
	}

	/**
	 * 返回内容(UTF-8)
	 */
	public String getResponseStr() {
		return responseStr;
	}
}
