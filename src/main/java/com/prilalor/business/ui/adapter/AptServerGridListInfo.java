/*
 * Adapter that shows one text cell per category, with its name, for a small grid inside an
 * employee row. It has no icons and no selection handling.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.ChildrenEntity;

import java.util.List;

/**
 * Service category names of one employee, shown small inside an employee list row.
 */
public class AptServerGridListInfo extends BaseAdapter {

    private Context context;
    private List<ChildrenEntity> childrenEntitys;

    public AptServerGridListInfo(Context context, List<ChildrenEntity> childrenEntitys) {
        this.context = context;
        this.childrenEntitys = childrenEntitys;
    }

    @Override
    public int getCount() {
        // The list must not be null, since size is called on it directly, unlike in
        // CompanyCategoryAdapter.
        return childrenEntitys.size();
    }

    @Override
    public Object getItem(int position) {
        return childrenEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view is reused only when its tag is this ViewHolder; any other view is
        // inflated again, so the cast below always succeeds.
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the item root's layout parameters, and the grid
            // applies its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apt_server_grid_list_info, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(childrenEntitys.get(position).getCategoryName());
        return convertView;
    }

    class ViewHolder {
        private TextView tvName;
    }
}
