package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Read-only grid of an employee's service categories: icon and name.
 */
public class AptServerGridInfo extends BaseAdapter {

    private Context context;
    private List<ChildrenEntity> childrenEntitys;

    public AptServerGridInfo(Context context, List<ChildrenEntity> childrenEntitys) {
        this.context = context;
        this.childrenEntitys = childrenEntitys;
    }

    @Override
    public int getCount() {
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
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_server_grid, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChildrenEntity childrenEntity = childrenEntitys.get(position);
        StringBuilder strb = new StringBuilder(String.valueOf(ServerUtils.imgPrefix));
        strb.append(childrenEntity.getCategoryPath());
        ImageLoader.getInstance().displayImage(strb.toString(), holder.ivCover,
                Utils.getDisplayImageOptions(0));
        holder.tvName.setText(childrenEntity.getCategoryName());
        return convertView;
    }

    class ViewHolder {
        private ImageView ivCover;
        private TextView tvName;
    }
}
