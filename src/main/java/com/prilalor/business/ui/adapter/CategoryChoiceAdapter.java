package com.prilalor.business.ui.adapter;

import android.content.Context;

import com.prilalor.business.bean.ChildrenEntity;

import java.util.List;

/**
 * Read-only grid of the child categories the merchant serves: icon and name.
 */
public class CategoryChoiceAdapter extends CompanyCategoryAdapter {

    /**
     * Adds nothing to CompanyCategoryAdapter: a null list shows no cells, and each cell loads the
     * icon at ServerUtils.imgPrefix plus the category path.
     */
    public CategoryChoiceAdapter(Context context, List<ChildrenEntity> childrenEntitys) {
        super(context, childrenEntitys);
    }
}
