/*
 * Fills a plain list with one row per order line item. Each row shows a cover image loaded from
 * the server image prefix plus the attachment path, the service name, the quantity, the unit price
 * with its unit, and the line total with a currency label. Rows are reused through a ViewHolder
 * kept in the view's tag, so inflation and view lookups happen only for new rows.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.OrderDetail;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.adapter.AptBase;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单内容
 */
public class AptOrderInfo extends AptBase<OrderDetail> {

	public AptOrderInfo(Context context,List<OrderDetail> ol) {
		super(context,ol);
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
        ViewHolder holder  =  null;
        // The instanceof check keeps a row whose tag holds anything other than a ViewHolder from
        // being reused; such a row is inflated afresh.
        if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder){
            holder = (ViewHolder) convertView.getTag();
        }else{
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_info, null);
            holder.tvOrderName = (TextView) convertView.findViewById(R.id.tvOrderName);
            holder.ivOrderCover = (ImageView) convertView.findViewById(R.id.ivOrderCover);
            holder.tvMultiple = (TextView) convertView.findViewById(R.id.tvMultiple);
            holder.tvOrderPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
            holder.tvOrderSumPrice = (TextView) convertView.findViewById(R.id.tvOrderSumPrice);
            convertView.setTag(holder);
        }
        OrderDetail orderServiceEntity = getByPosition(position);
        ImageLoader.getInstance().displayImage(ServerUtils.imgPrefix + orderServiceEntity.getAttachmentPath(),holder.ivOrderCover, Utils.getDisplayImageOptions(0));
        holder.tvOrderName.setText(orderServiceEntity.getServiceName());
        // The quantity is shown as "X " followed by the number, so 2 becomes "X 2".
        holder.tvMultiple.setText("X " + orderServiceEntity.getNumber());
        // Price and unit are joined with no separator, so a price of 30 with unit "/h" shows
        // "30/h".
        holder.tvOrderPrice.setText(new StringBuilder().append(orderServiceEntity.getPrice()).append(orderServiceEntity.getUnit()).toString());
        holder.tvOrderSumPrice.setText(orderServiceEntity.getTotal() + res.getString(R.string.order_yuan));
		return convertView;
	}

    class ViewHolder{
		private TextView tvOrderName;
		private ImageView ivOrderCover;
        private TextView tvMultiple;
        private TextView tvOrderPrice;
        private TextView tvOrderSumPrice;
	}
}
