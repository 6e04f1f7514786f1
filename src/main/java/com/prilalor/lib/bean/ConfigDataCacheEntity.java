/*
 * One cached configuration row holding its id, the query key, the cached data text and a version
 * number. Of these, only the cached data can be read back through this class.
 */
package com.prilalor.lib.bean;

/**
 * 配置数据缓存表(t_minidata_cache)的一行
 */
public class ConfigDataCacheEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private int id;
	private String whereinfo;//查询条件的hashCode
	private String datacache;//缓存的数据
	private long version;//版本信息

	public void setId(int id) {
		this.id = id;
	}

	public void setWhereinfo(String whereinfo) {
		this.whereinfo = whereinfo;
	}

	public void setDatacache(String datacache) {
		this.datacache = datacache;
	}

	public String getDatacache() {
		return datacache;
	}

	public void setVersion(long version) {
		this.version = version;
	}
}
