/*
 * Generic envelope for a server reply: a status code, a message, a payload typed as T, a session
 * id and an id. Each field has a plain getter and setter and no other logic.
 */
package com.prilalor.lib.bean;

/**
 * 服务器返回结果
 * 
 * @param <T> data的类型
 */
public class JsonResultEntity<T> {
	private String code;//返回码，"000000"为成功
	private String message;
	private T data;
	private String jsessionID;
	private String id;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getJsessionID() {
		return jsessionID;
	}

	public void setJsessionID(String jsessionID) {
		this.jsessionID = jsessionID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
