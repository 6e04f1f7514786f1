/*
 * Read-only bean for one service line of an order, taken from OrderInfoEntity's detail list.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

/**
 * One ordered service line of an order.
 */
public class OrderDetail extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String serviceName;
	private String attachmentPath;
	private int number;//数量
	/**
	 * Price, unit and total stay as text, and number is the only numeric field, so no sums are
	 * computed in this class.
	 */
	private String price;//单价
	private String unit;//单位
	private String total;//小计

	public String getServiceName() {
		return serviceName;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public int getNumber() {
		return number;
	}

	public String getPrice() {
		return price;
	}

	public String getUnit() {
		return unit;
	}

	public String getTotal() {
		return total;
	}

	@Override
	public String getAliases() {
		return "orderDetailList";
	}

}
