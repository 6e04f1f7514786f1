/*
 * Shows a list of ChildrenEntity items as a grid through an AptServerGrid adapter. The list is
 * handed in through the constructor, and is saved to and restored from instance state under the
 * key "childrenEntitys" when the system recreates the fragment.
 */
package com.prilalor.business.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.prilalor.business.R;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.business.ui.adapter.AptServerGrid;
import com.prilalor.lib.common.FBase;

import java.io.Serializable;
import java.util.List;

public class ServerGridFragment extends FBase {
    private GridView mGridView;
    private List<ChildrenEntity> childrenEntitys;

    /** The system recreates the fragment through this constructor; the children come from its saved state. */
    public ServerGridFragment() {
    }

    /**
     * The list is kept by reference and is first read in onCreateView, when it is handed to the
     * adapter.
     */
    public ServerGridFragment(List<ChildrenEntity> childrenEntitys) {
        this.childrenEntitys = childrenEntitys;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_server_grid, container, false);
        mGridView = (GridView) view.findViewById(R.id.gvServices);
        // A restored list replaces whatever the constructor set, so after recreation the grid
        // shows the saved children.
        if (savedInstanceState != null) {
            childrenEntitys = (List<ChildrenEntity>) savedInstanceState.getSerializable("childrenEntitys");
        }
        mGridView.setAdapter(new AptServerGrid(getActivity(), childrenEntitys));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list must be a Serializable implementation such as ArrayList, or this cast throws
        // ClassCastException.
        outState.putSerializable("childrenEntitys", (Serializable) childrenEntitys);
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

}
