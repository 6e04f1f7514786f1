/*
 * Second-level category bean holding an id, name and icon path from the server, plus a selected
 * flag kept only on the client. The name also has a setter, which ViewMiddle uses to build its
 * "全部" entry.
 */
package com.prilalor.business.bean;

import com.prilalor.lib.bean.BaseEntity;

/**
 * A child category (second level). The selected flag is kept on the client only; the server does
 * not send it.
 */
public class ChildrenEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String categoryName;
	private String categoryPath;//类目图标路径
	/**
	 * Starts false, and only setSelected changes it.
	 */
	private boolean selected;//是否选中

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryPath() {
		return categoryPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String getAliases() {
		return "childList";
	}

}
