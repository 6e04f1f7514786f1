/*
 * Read-only bean for one finished order in the finance list: id, visit time, category, staff name
 * and amount.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

/**
 * One finished order in the finance list; getWithdrawAmount also fills only its amount.
 */
public class OrderFinanceEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int id;
	private String comeTime;
	private String categoryName;
	private String staffName;
	private String amount;//金额

	public int getId() {
		return id;
	}

	public String getComeTime() {
		return comeTime;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getAmount() {
		return amount;
	}

	@Override
	public String getAliases() {
		// Identical to OrderEntity's alias, although the fields differ.
		return "orderList";
	}

}
