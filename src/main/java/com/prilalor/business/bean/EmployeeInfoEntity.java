/*
 * Read-only bean for one staff member: id, contact, address ids and text, portrait, skills and
 * completed order count. Only the name can be changed after creation, through setName.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.List;

/**
 * One staff member. It travels between the employee screens as a Serializable extra.
 */
public class EmployeeInfoEntity extends BaseEntity {
	/**
	 * Fixed version id for Java serialization, which matters because instances are passed between
	 * screens as Serializable extras.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String phone;
	private String provinceId;
	private String cityId;
	private String areaId;
	private String cityAddress;//省市区
	private String address;//详细地址
	private String headPortraitId;//头像附件id
	private String headPortraitPath;
	/**
	 * Uses the same ChildrenEntity type the category grids take, so AptServerGridInfo and
	 * AptServerGridListInfo can show it as it is.
	 */
	private List<ChildrenEntity> categoryList;//员工技能
	private int completedOrderCount;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getCityAddress() {
		return cityAddress;
	}

	public String getAddress() {
		return address;
	}

	public String getHeadPortraitId() {
		return headPortraitId;
	}

	public String getHeadPortraitPath() {
		return headPortraitPath;
	}

	public List<ChildrenEntity> getCategoryList() {
		return categoryList;
	}

	public int getCompletedOrderCount() {
		return completedOrderCount;
	}

	@Override
	public String getAliases() {
		return "staffList";
	}

}
