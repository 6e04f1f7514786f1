/*
 * A city with its id, its name and the districts under it, readable only through getters once
 * deserialization has filled it.
 */
package com.prilalor.lib.bean;

import java.util.List;

/**
 * 市
 */
public class CityEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<DistrictEntity> districtList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<DistrictEntity> getDistrictList() {
		return districtList;
	}
}
