/*
 * A province with its id, its name and its cities; it is the root of the address tree that
 * AddressDataBaseHelper loads.
 */
package com.prilalor.lib.bean;

import java.util.List;

/**
 * 省
 */
public class ProvinceEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<CityEntity> cityList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<CityEntity> getCityList() {
		return cityList;
	}
}
