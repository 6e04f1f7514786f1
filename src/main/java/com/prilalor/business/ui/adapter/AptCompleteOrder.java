/*
 * Adapter for a list of completed orders that shows either a single placeholder row (empty,
 * loading or error) or one row per order, depending on the data state. Tapping an order row opens
 * OrderInfoActivity with that order's id. Tapping the worker name or phone icon opens a
 * confirmation dialog and records the tapped position in phoneClickIndex, so the dialog's confirm
 * callback can dial that order's receiver phone. Positions pass from getItemView to the listeners
 * as view tags.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.OrderEntity;
import com.prilalor.business.ui.activity.OrderInfoActivity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.Utils;

import java.util.List;

public class AptCompleteOrder extends AptPullToBaseAdapter<OrderEntity> {
    private VCustomDialog mVDialog;
    private LoadingLinearLayout loadingLinearLayout;
    /**
     * Written by mOnClickListenerTwo and read by dialogClick; only one position is held at a time,
     * so a later tap replaces the earlier one.
     */
    private int phoneClickIndex;//表示点击的是哪个位置的电话
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in getItemView; it is parsed back from its string form
            // to look up the order.
            int tag = Integer.parseInt(v.getTag().toString());
            OrderEntity orderEntity = getByPosition(tag);
            Intent intent = new Intent(context, OrderInfoActivity.class);
            intent.putExtra("orderId", orderEntity.getOrderId());
            context.startActivity(intent);
        }
    };
    private View.OnClickListener mOnClickListenerTwo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phoneClickIndex = Integer.parseInt(v.getTag().toString());
            OrderEntity orderEntity = getByPosition(phoneClickIndex);
            mVDialog = new VCustomDialog(context, dialogClick);
            mVDialog.setCusContent(res.getString(R.string.phone_tip_info, orderEntity.getReceiveMan()));
            mVDialog.setOkTitle(context.getString(R.string.comm_dial_lbl));
            mVDialog.show();
        }
    };

    public AptCompleteOrder(Context ctx, List<OrderEntity> data) {
        super(ctx, data);
        init();
    }

    private void init() {
        // A single loading view is built once and reused as the loading row; the 100 dp top
        // padding moves the indicator down from the top.
        loadingLinearLayout = new LoadingLinearLayout(context);
        loadingLinearLayout.setPadding(0, Utils.dip2px(100), 0, 0);
    }

    @Override
    public int getItemCount() {
        // Any state other than SUCCESS with data reports exactly one row, which gives the
        // placeholder view a slot to fill.
        if (dataState == Constant.DataState.SUCCESS && getDataCount() > 0) {
            return getDataCount();
        }
        return 1;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        ViewHolder viewHolder;
        // Hidden at the start of every call, so the shared loading view is visible only while the
        // state is LOADING or DEFAULT.
        loadingLinearLayout.hide();
        // Placeholder rows are built fresh on each call and returned without a ViewHolder.
        if (dataState == Constant.DataState.NULL) {
            TipInfoLinearLayout layout = new TipInfoLinearLayout(mContext,
                    R.drawable.page_nodd, R.string.order_info_is_null,
                    R.string.order_info_is_null_tip, 0);
            ImageView img = layout.getTipImageView();
            img.setPadding(img.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
                    img.getPaddingRight(), img.getPaddingBottom());
            layout.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            itemView = layout;
        } else if (dataState == Constant.DataState.LOADING || dataState == Constant.DataState.DEFAULT) {
            loadingLinearLayout.show();
            itemView = loadingLinearLayout;
        } else if (dataState == Constant.DataState.ERROR) {
            TipInfoLinearLayout layout = new TipInfoLinearLayout(mContext,
                    R.drawable.page_nodd, R.string.comm_network_toast_tip,
                    R.string.comm_dropdown_tip_info, 0);
            ImageView img = layout.getTipImageView();
            img.setPadding(img.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
                    img.getPaddingRight(), img.getPaddingBottom());
            layout.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            itemView = layout;
        } else {
            // A recycled row is reused only when its tag is a ViewHolder; otherwise the item
            // layout is inflated and its views are looked up once.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.tem_order_complete, null);
                viewHolder.lineView = convertView.findViewById(R.id.lineView);
                viewHolder.tv_order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
                viewHolder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                viewHolder.tv_order_worker_name = (TextView) convertView.findViewById(R.id.tv_order_worker_name);
                viewHolder.iv_order_worker_phone = (ImageView) convertView.findViewById(R.id.iv_order_worker_phone);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                viewHolder.tv_services_time = (TextView) convertView.findViewById(R.id.tv_services_time);
                convertView.setTag(viewHolder);
            }
            //对控件赋值
            OrderEntity orderEntity = getByPosition(position);
            viewHolder.tv_order_title.setText(orderEntity.getSecondCategoryName());
            viewHolder.tv_address.setText(orderEntity.getAddress());
            // StringUtils maps the order state to a string resource id, which is resolved to text
            // here.
            viewHolder.tv_order_state.setText(res.getString(StringUtils.getOrderStateBusiness(orderEntity.getState())));
            // The divider is hidden above the first row, so the list does not start with a line.
            if (position == 0) {
                viewHolder.lineView.setVisibility(View.GONE);
            } else {
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_services_time.setText(StringUtils.getHtmlStr(R.string.order_services_time, orderEntity.getComeTime()));
            convertView.setBackgroundResource(R.drawable.item_custom_bg_selector);
            // The row, the phone icon and the name all carry the position, which lets the shared
            // listeners find the order.
            convertView.setTag(position);
            convertView.setOnClickListener(mOnClickListener);
            viewHolder.iv_order_worker_phone.setTag(position);
            viewHolder.iv_order_worker_phone.setOnClickListener(mOnClickListenerTwo);
            viewHolder.tv_order_worker_name.setTag(position);
            viewHolder.tv_order_worker_name.setOnClickListener(mOnClickListenerTwo);
            viewHolder.tv_order_worker_name.setText(orderEntity.getReceiveMan());
            itemView = convertView;
        }
        return itemView;
    }

    /**
     * Confirm dials the receiver phone of the order at phoneClickIndex through ACTION_CALL and
     * then closes the dialog; cancel does nothing here.
     */
    private VCustomDialog.DialogClick dialogClick = new VCustomDialog.DialogClick() {
        @Override
        public void onClick(View v) {
            OrderEntity orderEntity = getByPosition(phoneClickIndex);
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + orderEntity.getReceivePhone()));
            context.startActivity(intent);
            mVDialog.dismiss();
        }

        @Override
        public void onCancelClick(View v) {
        }
    };

    /**
     * Caches an order row's child views, so binding avoids repeated findViewById calls.
     */
    class ViewHolder {
        private View lineView;
        private TextView tv_order_title;//维修工小订单的标题，即服务类型
        private TextView tv_order_state;//订单状态
        private TextView tv_order_worker_name;//维修工的姓名
        private ImageView iv_order_worker_phone;//维修工电话
        private TextView tv_address;//维修工地址
        private TextView tv_services_time;//维修工服务时间
    }
}
