/*
 * Wraps an order and its service lines as one read-only bean; either getter may return null.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.List;

/**
 * Order detail: the order itself and its service lines.
 */
public class OrderInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private OrderEntity order;
	private List<OrderDetail> orderDetailList;

	public OrderEntity getOrder() {
		return order;
	}

	public List<OrderDetail> getOrderDetailList() {
		return orderDetailList;
	}

	@Override
	public String getAliases() {
		return "datas";
	}

}
