/*
 * Read-only bean for one message of the message list: id, type, content and send time text.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

/**
 * One message of the message list.
 */
public class InformationEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Held as a String, so compare it with "1", "2" or "3" rather than with ints.
	 */
	private String type;//1:订单消息 2:系统消息 3:活动消息
	private String content;
	private String sendTimeStr;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getSendTimeStr() {
		return sendTimeStr;
	}

	@Override
	public String getAliases() {
		return "messageList";
	}

}
