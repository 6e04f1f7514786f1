/*
 * Read-only bean for a top-level category: its id, its name and its second-level categories, with
 * getAliases returning a fixed name.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

import java.util.List;

/**
 * A top-level category with its child categories.
 */
public class CategoryEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String categoryName;
	private List<ChildrenEntity> childList;//二级类目

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * May be null; ViewMiddle checks for that before it lists the children.
	 */
	public List<ChildrenEntity> getChildList() {
		return childList;
	}

	@Override
	public String getAliases() {
		return "shopCategoryList";
	}

}
