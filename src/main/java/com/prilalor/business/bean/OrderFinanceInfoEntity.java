/*
 * Serializable data holder for an order-finance summary: two order counts, three money figures
 * kept as strings, and a list of OrderFinanceEntity rows, all set and read through plain
 * accessors.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.List;

public class OrderFinanceInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int totalOrderCount;
	private int currentMonthOrderCount;
	/**
	 * Money fields are strings here, so any arithmetic needs parsing first; StoreOrderEntity keeps
	 * its amount as a double instead.
	 */
	private String amount;
	private String currentMonthAmount;
	private String total;
	/**
	 * Not initialised, so getOrderList returns null until setOrderList is called.
	 */
	private List<OrderFinanceEntity> orderList;

	public int getTotalOrderCount() {
		return totalOrderCount;
	}

	public void setTotalOrderCount(int totalOrderCount) {
		this.totalOrderCount = totalOrderCount;
	}

	public int getCurrentMonthOrderCount() {
		return currentMonthOrderCount;
	}

	public void setCurrentMonthOrderCount(int currentMonthOrderCount) {
		this.currentMonthOrderCount = currentMonthOrderCount;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrentMonthAmount() {
		return currentMonthAmount;
	}

	public void setCurrentMonthAmount(String currentMonthAmount) {
		this.currentMonthAmount = currentMonthAmount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<OrderFinanceEntity> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderFinanceEntity> orderList) {
		this.orderList = orderList;
	}

	/**
	 * Returns the same alias, datas, as the two order manage entities.
	 */
	@Override
	public String getAliases() {
		return "datas";
	}

}
