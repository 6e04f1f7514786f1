/*
 * Read-only bean for one goods line of a store order: name, count, price, subtotal and image path.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

/**
 * One goods line of a store order.
 */
public class StoreOrderDetailEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String goodsName;
	private int goodsCount;//商品数量
	/**
	 * Unlike OrderDetail, price and subtotal are doubles here, so formatting them for display is
	 * left to the caller.
	 */
	private double goodsPrice;//商品单价
	private double goodsAmount;//商品小计
	private String attachmentPath;

	public String getGoodsName() {
		return goodsName;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public double getGoodsAmount() {
		return goodsAmount;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	@Override
	public String getAliases() {
		return "storeGoodsDetailList";
	}

}
