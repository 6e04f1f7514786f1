/*
 * Serializable holder pairing two integer order counts with a list of OrderEntity items.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class OrderManageEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	private int sendOrdering;
	private int completing;
	/**
	 * Starts as an empty list, so getOrders is non-null unless setOrders is handed null.
	 */
	private List<OrderEntity> orders = new ArrayList<OrderEntity>();

	public int getSendOrdering() {
		return sendOrdering;
	}

	public void setSendOrdering(int sendOrdering) {
		this.sendOrdering = sendOrdering;
	}

	public int getCompleting() {
		return completing;
	}

	public void setCompleting(int completing) {
		this.completing = completing;
	}

	public List<OrderEntity> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderEntity> orders) {
		this.orders = orders;
	}

	/**
	 * Alias datas matches OrderFinanceInfoEntity and StoreOrderManageEntity.
	 */
	@Override
	public String getAliases() {
		return "datas";
	}
	
}
