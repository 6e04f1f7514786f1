/*
 * Lists every goods line of one order in full, unlike the three-image preview grid, reading
 * entries through AptBase's getByPosition. Each row loads the goods image from the server image
 * prefix plus the attachment path. It also shows the goods name, the count prefixed with "X ", and
 * the goods price and goods amount, each prefixed with "￥ ".
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.StoreOrderDetailEntity;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.adapter.AptBase;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AptSuperOrderInfo extends AptBase<StoreOrderDetailEntity> {

    public AptSuperOrderInfo(Context context, List<StoreOrderDetailEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates only when the recycled view lacks a ViewHolder tag; otherwise the cached
        // children are reused.
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_super_order_info, null);
            holder.ivOrderCover = (ImageView) convertView.findViewById(R.id.ivOrderCover);
            holder.tvOrderName = (TextView) convertView
                    .findViewById(R.id.tvOrderName);
            holder.tvMultiple = (TextView) convertView.findViewById(R.id.tvMultiple);
            holder.tvOrderPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
            holder.tvOrderSumPrice = (TextView) convertView.findViewById(R.id.tvOrderSumPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StoreOrderDetailEntity storeOrderDetailEntity = getByPosition(position);
        StringBuilder strb = new StringBuilder(String.valueOf(ServerUtils.imgPrefix));
        strb.append(storeOrderDetailEntity.getAttachmentPath());
        // ImageLoader loads the URL asynchronously into the row's cover view with the options from
        // Utils.
        ImageLoader.getInstance().displayImage(strb.toString(), holder.ivOrderCover, Utils.getDisplayImageOptions(0));
        holder.tvOrderName.setText(storeOrderDetailEntity.getGoodsName());
        // Values are joined as the entity returns them, with no number formatting here; e.g. count
        // 2 shows "X 2".
        holder.tvMultiple.setText("X " + storeOrderDetailEntity.getGoodsCount());
        holder.tvOrderPrice.setText("￥ " + storeOrderDetailEntity.getGoodsPrice());
        holder.tvOrderSumPrice.setText("￥ " + storeOrderDetailEntity.getGoodsAmount());
        return convertView;
    }

    /**
     * Caches the row's children so a reused row skips findViewById.
     */
    class ViewHolder {
        private ImageView ivOrderCover;
        private TextView tvOrderName;
        private TextView tvMultiple;
        private TextView tvOrderPrice;
        private TextView tvOrderSumPrice;
    }
}
