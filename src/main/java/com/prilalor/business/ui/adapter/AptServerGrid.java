/*
 * Shows a grid of category children, each with a cover image, a name and a selection mark, and
 * lets the user toggle selection by tapping. The adapter owns its click listener: a tap reads the
 * cell position from the view tag, flips that child's selected flag in the shared list and
 * redraws. getView then paints the flag as a visible mark and a name colour. Callers read the
 * resulting choices through getChildrenEntitys, which returns the same list the adapter changes.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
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

public class AptServerGrid extends BaseAdapter {

    private Context context;
    private Resources res;
    private List<ChildrenEntity> childrenEntitys;

    public AptServerGrid(Context context, List<ChildrenEntity> childrenEntitys) {
        this.context = context;
        res = context.getResources();
        this.childrenEntitys = childrenEntitys;
    }

    @Override
    public int getCount() {
        return childrenEntitys.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Returns the live list, so selections made by tapping are visible to the caller directly.
     */
    public List<ChildrenEntity> getChildrenEntitys() {
        return childrenEntitys;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_server_grid, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.ivCoverSelect = (ImageView) convertView.findViewById(R.id.ivCoverSelect);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChildrenEntity childrenEntity = childrenEntitys.get(position);
        // The cover URL is the server image prefix followed by the child's category path.
        StringBuilder strb = new StringBuilder(String.valueOf(ServerUtils.imgPrefix));
        strb.append(childrenEntity.getCategoryPath());
        ImageLoader.getInstance().displayImage(strb.toString(), holder.ivCover,
                Utils.getDisplayImageOptions(0));
        // Selected children show ivCoverSelect and the c_1a9ef2 name colour; others hide the mark
        // and use c_b5bbbe. Both branches run on every bind, so a reused cell never keeps a stale
        // look.
        if (childrenEntity.isSelected()) {
            holder.ivCoverSelect.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(res.getColor(R.color.c_1a9ef2));
        } else {
            holder.ivCoverSelect.setVisibility(View.GONE);
            holder.tvName.setTextColor(res.getColor(R.color.c_b5bbbe));
        }
        holder.tvName.setText(childrenEntity.getCategoryName());
        // Stores the position that the listener parses back into a list index.
        convertView.setTag(position);
        convertView.setOnClickListener(mOnClickListener);
        return convertView;

    }

    /**
     * Field initializers run during construction, so this listener exists before any getView call
     * even though it is declared below.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the Integer set in getView; toString then parseInt turns it back into the
            // index, e.g. tag 2 selects childrenEntitys.get(2).
            int index = Integer.parseInt(v.getTag().toString());
            ChildrenEntity childrenEntity = childrenEntitys.get(index);
            if (childrenEntity.isSelected()) {
                childrenEntity.setSelected(false);
            } else {
                childrenEntity.setSelected(true);
            }
            // Redraws all cells so the flipped flag is painted.
            notifyDataSetChanged();
        }
    };

    class ViewHolder {
        private ImageView ivCoverSelect;
        private ImageView ivCover;
        private TextView tvName;
    }
}
