/*
 * Bean for the logged-in merchant. Phone, password and os are the only fields with setters, which
 * makes them the values the app can fill in itself. Company, review state, address, contact, bank
 * and email values can only be read through this class.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

/**
 * The logged-in merchant. Phone, password and os are set by the app for the login request; the
 * rest comes back from the server.
 */
public class UserInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String phone;
	private String password;
	/**
	 * A String, so it is set with text such as "2", not with a number.
	 */
	private String os;//2:android
	private String name;//公司名称
	/**
	 * Also text; compare it with "0" to "3" as strings.
	 */
	private String state;//0:未上传 1:待审核 2:审核通过 3:审核失败
	private String logoAttachmentPath;
	/**
	 * LookPhotoActivity does not read this field; it shows a URL stored in preferences.
	 */
	private String yyzzAttachmentPath;//营业执照
	private String cityAddress;
	private String address;
	private String linkman;
	private String linkphone;
	private String payMan;//开户人
	private String bankNo;
	private String bankName;
	private String idCard;
	private String shopBankId;
	/**
	 * Read-only here; nothing in this class checks its format.
	 */
	private String email;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getLogoAttachmentPath() {
		return logoAttachmentPath;
	}

	public String getYyzzAttachmentPath() {
		return yyzzAttachmentPath;
	}

	public String getCityAddress() {
		return cityAddress;
	}

	public String getAddress() {
		return address;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public String getPayMan() {
		return payMan;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getBankName() {
		return bankName;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getShopBankId() {
		return shopBankId;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String getAliases() {
		return "user";
	}

}
