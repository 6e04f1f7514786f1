/*
 * Backs an order list that shows one row with a spinner, an empty-orders tip or a network-error
 * tip while the inherited data state is not SUCCESS. Once the state is SUCCESS it shows one row
 * per order with its title, visit time, address, remark and list of services. The first order is
 * styled apart from the rest: only it gets a pressable background, a visible state label and a row
 * click handler. Both the row click and the state label go to the listener passed in by the
 * caller, which finds the order from the view's Integer tag.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.OrderEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.Utils;

import java.util.List;

/**
 * 进行中订单列表
 */
public class AptNoCompleteOrder extends AptPullToBaseAdapter<OrderEntity> {
    private LoadingLinearLayout loadingLinearLayout;
    /**
     * Supplied by the caller and shared by the first row and every state label; it receives the
     * tapped view, whose tag holds the position.
     */
    private View.OnClickListener mOnClickListener;

	public AptNoCompleteOrder(Context context,List<OrderEntity> ol,View.OnClickListener mOnClickListener) {
		super(context,ol);

        this.mOnClickListener = mOnClickListener;
        init();
	}

    private void init() {
        loadingLinearLayout = new LoadingLinearLayout(context);
        // The 100dp top padding places the spinner below the top edge of the list.
        loadingLinearLayout.setPadding(0, Utils.dip2px(100), 0, 0);
    }

	@Override
	public int getItemCount() {
        // States other than SUCCESS give exactly one row for the spinner or a tip; in SUCCESS the
        // order count is used, so 3 orders give 3 rows.
        int count = 1;
        if(dataState == Constant.DataState.SUCCESS){
            if(getDataCount() > 0){
                count = getDataCount();
            }
        }
        return count;
	}

	@Override
	public View getItemView(int position, View convertView,ViewGroup parent) {
        View view = null;
        // The shared loading view is hidden first and shown again only in the LOADING or DEFAULT
        // branch.
        loadingLinearLayout.hide();
        if(dataState == Constant.DataState.NULL){
            TipInfoLinearLayout ltl = new TipInfoLinearLayout(mContext, R.drawable.page_nodd, R.string.order_info_is_null, R.string.order_info_is_null_tip, 0);
            ImageView iv = ltl.getTipImageView();
            iv.setPadding(iv.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1), iv.getPaddingRight(), iv.getPaddingBottom());
            ltl.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            view = ltl;
        }else if(dataState == Constant.DataState.LOADING || dataState == Constant.DataState.DEFAULT){
            loadingLinearLayout.show();
            view = loadingLinearLayout;
        }else if(dataState == Constant.DataState.ERROR){
            TipInfoLinearLayout ltl = new TipInfoLinearLayout(mContext, R.drawable.page_nodd, R.string.comm_network_toast_tip, R.string.comm_dropdown_tip_info, 0);
            ImageView iv = ltl.getTipImageView();
            iv.setPadding(iv.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1), iv.getPaddingRight(), iv.getPaddingBottom());
            ltl.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            view = ltl;
        }else{
            ViewHolder holder  =  null;
            if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder){
                holder = (ViewHolder) convertView.getTag();
            }else{
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.tem_order_no_complete, null);
                holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                holder.tv_order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
                holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.tv_order_address = (TextView) convertView.findViewById(R.id.tv_order_address);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.lineView = convertView.findViewById(R.id.lineView);
                convertView.setTag(holder);
            }
            OrderEntity orderEntity = getByPosition(position);
            holder.tv_order_title.setText(orderEntity.getSecondCategoryName());
            holder.tv_order_time.setText(orderEntity.getComeTime());
            holder.tv_order_address.setText(orderEntity.getAddress());
            String remark = orderEntity.getRemark();
            // An empty remark is replaced by a placeholder string so the remark field is never
            // blank.
            if(StringUtils.isEmpty(remark)){
                remark = res.getString(R.string.order_no_remark_lbl);
            }
            holder.tv_remark.setText(remark);
            // Each branch sets every toggled property because rows are reused: a row that showed
            // the first order can come back at another position and must lose its background,
            // state label and click handler.
            if(position == 0){
                convertView.setBackgroundResource(R.drawable.item_custom_bg_selector);
                holder.lineView.setVisibility(View.GONE);
                holder.tv_order_state.setVisibility(View.VISIBLE);
                // The tag becomes the Integer position for the caller's listener; this row then no
                // longer carries its ViewHolder tag, so a later call inflates a new row in its
                // place.
                convertView.setTag(position);
                convertView.setOnClickListener(mOnClickListener);

            }else{
                holder.lineView.setVisibility(View.VISIBLE);
                holder.tv_order_state.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setOnClickListener(null);
            }
            String serviceName = orderEntity.getServiceName();
            // Commas become line breaks only when the first comma sits after index 0: "A,B"
            // becomes "A" and "B" on two lines, ",B" is left unchanged, and a null name skips this
            // step.
            if(serviceName != null && serviceName.indexOf(",") > 0 ){
                serviceName = serviceName.replaceAll(",", "\n");
            }
            holder.tv_number.setText(StringUtils.getHtmlStrBlack(res.getString(R.string.order_service_info_lbl), serviceName));
            // The state label is tagged and wired on every row, although only the first row's
            // label is visible.
            holder.tv_order_state.setTag(position);
            holder.tv_order_state.setOnClickListener(mOnClickListener);
            view = convertView;
        }
		return view;
	}

	class ViewHolder{
        private TextView tv_order_state;
        private TextView tv_order_title;
        private TextView tv_order_time;
        private TextView tv_order_address;
        private TextView tv_number;
        private TextView tv_remark;
        private View     lineView;
	}

}
