/*
 * A district's id and name, the lowest level of the province, city and district tree.
 */
package com.prilalor.lib.bean;

/**
 * 区
 */
public class DistrictEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
