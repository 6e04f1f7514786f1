/*
 * Base type for serializable server entities; getAliases gives the key an entity is read from and
 * stays null unless a subclass overrides it.
 */
package com.prilalor.lib.bean;

import java.io.Serializable;

/**
 * 实体基类
 * <p>
 * getAliases() names the key under "datas" that ServerUtils reads the entity from.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 服务器返回数据中的别名
	 */
	public String getAliases() {
		return null;
	}
}
