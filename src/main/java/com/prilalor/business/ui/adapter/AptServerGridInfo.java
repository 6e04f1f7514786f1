/*
 * Adds nothing to CompanyCategoryAdapter, so a null list shows an empty grid and each cell loads
 * its icon from ServerUtils.imgPrefix plus the category path.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;

import com.prilalor.business.bean.ChildrenEntity;

import java.util.List;

/**
 * Read-only grid of an employee's service categories: icon and name.
 */
public class AptServerGridInfo extends CompanyCategoryAdapter {

    public AptServerGridInfo(Context context, List<ChildrenEntity> childrenEntitys) {
        super(context, childrenEntitys);
    }
}
