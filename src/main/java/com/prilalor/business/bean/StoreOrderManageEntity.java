/*
 * Same shape as OrderManageEntity, but its list holds StoreOrderEntity objects alongside the two
 * integer counts.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class StoreOrderManageEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	private int sendOrdering;
	private int completing;
	/**
	 * Created empty, so getOrders returns a non-null list until setOrders replaces it.
	 */
	private List<StoreOrderEntity> orders = new ArrayList<StoreOrderEntity>();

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

	public List<StoreOrderEntity> getOrders() {
		return orders;
	}

	public void setOrders(List<StoreOrderEntity> orders) {
		this.orders = orders;
	}

	/**
	 * Returns datas, matching OrderManageEntity and OrderFinanceInfoEntity.
	 */
	@Override
	public String getAliases() {
		return "datas";
	}
	
}
