/*
 * Bean for one service order with its customer, time, amount and the staff member it went to. All
 * values are read-only except state, so a screen can change the status held in its copy through
 * setState.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

/**
 * One service order, with its customer and the staff member it was sent to.
 */
public class OrderEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private long orderId;
	private String orderNo;//订单编号
	/**
	 * The one mutable field; setState changes only this object and nothing else.
	 */
	private int state;//订单状态
	private String secondCategoryName;
	private String serviceName;//服务项目，多个以逗号分隔
	private String address;
	private String comeTime;//上门时间
	private String remark;
	private String receiveMan;
	private String receivePhone;
	private String amount;//订单金额
	private String staffName;
	private String staffPhone;
	private String staffHeadPortraitPath;
	/**
	 * The staff fields copy what EmployeeInfoEntity holds, so an order can show its worker without
	 * a separate object.
	 */
	private int staffCompletedOrderCount;

	public long getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSecondCategoryName() {
		return secondCategoryName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getAddress() {
		return address;
	}

	public String getComeTime() {
		return comeTime;
	}

	public String getRemark() {
		return remark;
	}

	public String getReceiveMan() {
		return receiveMan;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public String getAmount() {
		return amount;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getStaffPhone() {
		return staffPhone;
	}

	public String getStaffHeadPortraitPath() {
		return staffHeadPortraitPath;
	}

	public int getStaffCompletedOrderCount() {
		return staffCompletedOrderCount;
	}

	@Override
	public String getAliases() {
		// OrderFinanceEntity returns the same alias.
		return "orderList";
	}

}
