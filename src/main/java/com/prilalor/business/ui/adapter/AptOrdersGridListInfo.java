/*
 * Fills the small goods-image grid inside an order row, showing at most the first three details of
 * one order. Each cell loads its image from the server image prefix plus the detail's attachment
 * path. Clicks go to the listener given by the outer list, tagged with the outer order position
 * rather than the cell position.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilalor.business.R;
import com.prilalor.business.bean.StoreOrderDetailEntity;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AptOrdersGridListInfo extends BaseAdapter {

    private Context context;
    private List<StoreOrderDetailEntity> superOrderInfoEntitys;
    /**
     * Row position of the owning order; the two-argument constructor leaves it 0 and leaves the
     * listener null.
     */
    private int clickIndex;
    private View.OnClickListener mOnClickListener;

    public AptOrdersGridListInfo(Context context,
            List<StoreOrderDetailEntity> superOrderInfoEntitys) {
        super();
        this.context = context;
        this.superOrderInfoEntitys = superOrderInfoEntitys;
    }

    public AptOrdersGridListInfo(Context context,
            List<StoreOrderDetailEntity> superOrderInfoEntitys, int position,
            View.OnClickListener onClickListener) {
        super();
        this.context = context;
        this.superOrderInfoEntitys = superOrderInfoEntitys;
        this.clickIndex = position;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        int count = superOrderInfoEntitys.size();
        // Caps the cell count at three; e.g. 5 details give 3 cells, 2 give 2.
        count = count > 3 ? 3 : count;// 最多显示 3 个
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_orders, null);
            holder.ivOrderImg = (ImageView) convertView.findViewById(R.id.ivOrderImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreOrderDetailEntity superOrderInfoEntity = superOrderInfoEntitys.get(position);
        // The URL is the image prefix followed by the attachment path; ImageLoader loads it
        // asynchronously into the reused ImageView.
        StringBuilder strb = new StringBuilder(String.valueOf(ServerUtils.imgPrefix));
        strb.append(superOrderInfoEntity.getAttachmentPath());
        ImageLoader.getInstance().displayImage(strb.toString(), holder.ivOrderImg,
                Utils.getDisplayImageOptions(0));

        // Every cell carries the same order position, so a tap anywhere in the grid reads as a tap
        // on that order.
        convertView.setTag(clickIndex);
        convertView.setOnClickListener(mOnClickListener);

        return convertView;
    }

    class ViewHolder {
        private ImageView ivOrderImg;
    }
}
