/*
 * Serializable record for one store order: identifiers, a state code, delivery and contact text,
 * totals and a list of StoreOrderDetailEntity lines, exposed through plain accessors.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class StoreOrderEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	/**
	 * storeOrderId is a numeric long while storeOrderNo is a separate string; neither is derived
	 * from the other here.
	 */
	private long storeOrderId;
	private String storeOrderNo;//订单编号
	/**
	 * orderState is a bare int; the meaning of each value is not defined in this class.
	 */
	private int orderState;
	private String sendDescription;//配送方式描述,快递运输、发货
	private String contacts;//收货人姓名、联系人
	private String contactPhone;//收货人电话、联系人电话
	private String address;
	/**
	 * Stored as given and not computed from storeGoodsDetailList, so the two can disagree if only
	 * one is set.
	 */
	private int orderCount;//商品总数量
	private String remark;//订单备注
	private String creationDate;//订单日期
	/**
	 * The total is a double, unlike the string amounts in OrderFinanceInfoEntity.
	 */
	private double storeOrderAmount;//订单总金额
	/**
	 * Initialised to an empty list, so the getter is non-null unless the setter is passed null.
	 */
	private List<StoreOrderDetailEntity> storeGoodsDetailList = new ArrayList<StoreOrderDetailEntity>();//订单商品详情
	
	public long getStoreOrderId() {
		return storeOrderId;
	}
	
	public void setStoreOrderId(long storeOrderId) {
		this.storeOrderId = storeOrderId;
	}
	
	public String getStoreOrderNo() {
		return storeOrderNo;
	}
	
	public void setStoreOrderNo(String storeOrderNo) {
		this.storeOrderNo = storeOrderNo;
	}
	
	public int getOrderState() {
		return orderState;
	}
	
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	
	public String getSendDescription() {
		return sendDescription;
	}
	
	public void setSendDescription(String sendDescription) {
		this.sendDescription = sendDescription;
	}
	
	public String getContacts() {
		return contacts;
	}
	
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	
	public String getContactPhone() {
		return contactPhone;
	}
	
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getOrderCount() {
		return orderCount;
	}
	
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	
	public double getStoreOrderAmount() {
		return storeOrderAmount;
	}
	
	public void setStoreOrderAmount(double storeOrderAmount) {
		this.storeOrderAmount = storeOrderAmount;
	}
	
	public List<StoreOrderDetailEntity> getStoreGoodsDetailList() {
		return storeGoodsDetailList;
	}
	
	public void setStoreGoodsDetailList(List<StoreOrderDetailEntity> storeGoodsDetailList) {
		this.storeGoodsDetailList = storeGoodsDetailList;
	}
	
	/**
	 * Alias storeOrderList differs from the datas alias used by StoreOrderManageEntity, which
	 * holds these entities.
	 */
	@Override
	public String getAliases() {
		return "storeOrderList";
	}

}
