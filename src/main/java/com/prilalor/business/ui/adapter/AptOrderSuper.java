/*
 * Feeds a pull-to-refresh list of store orders, showing either one status row or one row per
 * order, depending on the data state. The owner calls setDataState after each load, which stores
 * the state and redraws, and both getItemCount and getItemView branch on that state. Each order
 * row embeds an AptOrdersGridListInfo that shows at most three goods images. Every clickable part
 * of a row, including the grid cells, gets the single listener passed to the constructor, with the
 * row position as its tag.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.StoreOrderEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.VNoScrollGridView;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.Utils;

import java.util.List;

public class AptOrderSuper extends AptPullToBaseAdapter<StoreOrderEntity> {

    /**
     * One loading view is built in init and reused for every loading row; getItemView hides it
     * first and shows it only in the LOADING or DEFAULT branch.
     */
    private LoadingLinearLayout loadingLinearLayout;
    /**
     * Starts as DEFAULT, so the list shows the loading view until the owner reports a result.
     */
    private Constant.DataState dataState = Constant.DataState.DEFAULT;
    /**
     * Shared by the refresh button, the order row and its parts; each order view it receives
     * carries its row position as tag.
     */
    private View.OnClickListener mOnClickListener;

    public AptOrderSuper(Context context, List<StoreOrderEntity> list,
            View.OnClickListener onClickListener) {
        super(context, list);
        mOnClickListener = onClickListener;
        init();
    }

    @Override
    public void setDataState(Constant.DataState dataState) {
        this.dataState = dataState;
        notifyDataSetChanged();
    }

    @Override
    public Constant.DataState getDataState() {
        return dataState;
    }

    @Override
    public int getItemCount() {
        return this.dataState == Constant.DataState.SUCCESS && getDataCount() > 0 ? getDataCount() : 1;
    }

    private void init() {
        loadingLinearLayout = new LoadingLinearLayout(context);
        // Pushes the spinner 150 dp, converted to pixels, down from the top of the list.
        loadingLinearLayout.setPadding(0, Utils.dip2px(150), 0, 0);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Hidden first so the shared loading view is not left showing when another view is
        // returned.
        loadingLinearLayout.hide();
        // The empty tip wires its refresh button to the shared listener so the owner can reload.
        if (dataState == Constant.DataState.NULL) {// 空 数据提示
            TipInfoLinearLayout tll = new TipInfoLinearLayout(mContext,
                    R.drawable.page_dd_wu, R.string.order_nodata_tip,
                    R.string.comm_dropdown_tip_info, 0);
            ImageView iv = tll.getTipImageView();
            iv.setPadding(iv.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
                    iv.getPaddingRight(), iv.getPaddingBottom());
            tll.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            tll.getRefreshButton().setOnClickListener(mOnClickListener);
            return tll;
        } else if (dataState == Constant.DataState.LOADING || dataState == Constant.DataState.DEFAULT) {// 未加载
            loadingLinearLayout.show();
            return loadingLinearLayout;
        } else if (dataState == Constant.DataState.ERROR) {// 错误
            TipInfoLinearLayout tll = new TipInfoLinearLayout(mContext,
                    R.drawable.page_nodd, R.string.comm_network_toast_tip,
                    R.string.comm_dropdown_tip_info, 0);
            ImageView iv = tll.getTipImageView();
            iv.setPadding(iv.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
                    iv.getPaddingRight(), iv.getPaddingBottom());
            tll.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            return tll;
        }
        ViewHolder holder = null;
        // Inflates anew unless the recycled view is tagged with a ViewHolder, which rules out
        // reusing views of other kinds as order rows.
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_super, null);
            holder.lineView = convertView.findViewById(R.id.lineView);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tvTime);
            holder.gvOrderItems = (VNoScrollGridView) convertView.findViewById(R.id.gvOrderItems);
            holder.ivOrderMoreState = convertView.findViewById(R.id.ivOrderMoreState);
            holder.tvOrderSum = (TextView) convertView.findViewById(R.id.tvOrderSum);
            holder.tvPay = (TextView) convertView.findViewById(R.id.tvPay);
            holder.llorderItems = (LinearLayout) convertView.findViewById(R.id.llorderItems);
            holder.tvPeopleInfo = (TextView) convertView.findViewById(R.id.tvPeopleInfo);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row hides lineView.
        if (position == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        StoreOrderEntity superOrderEntity = getByPosition(position);
        int state = superOrderEntity.getOrderState();
        // A new grid adapter is made on every bind and given this row's position, so tapping any
        // goods image reports this order.
        AptOrdersGridListInfo aptOrdersGridListInfo = new AptOrdersGridListInfo(context,
                superOrderEntity.getStoreGoodsDetailList(), position, mOnClickListener);
        holder.gvOrderItems.setAdapter(aptOrdersGridListInfo);
        holder.llorderItems.setTag(position);
        holder.llorderItems.setOnClickListener(mOnClickListener);
        holder.tvTime.setText(superOrderEntity.getSendDescription());
        // The grid is capped at three cells, so more than three goods means some are hidden; e.g.
        // 5 goods show 3 images plus the more-state view.
        if (superOrderEntity.getStoreGoodsDetailList().size() > 3) {
            holder.ivOrderMoreState.setVisibility(View.VISIBLE);
        } else {
            holder.ivOrderMoreState.setVisibility(View.GONE);
        }
        holder.tvOrderSum.setText(res.getString(R.string.order_count_number_lbl,
                superOrderEntity.getOrderCount()));
        holder.tvPay.setText(getOrderStateLabel(state));
        // States 4 and above get c_ffc108 text with no background; 3 and below get c_ffffff text
        // on the blue button selector.
        if (state > 3) {
            holder.tvPay.setTextColor(res.getColor(R.color.c_ffc108));
            holder.tvPay.setBackgroundDrawable(null);
        } else {
            holder.tvPay.setTextColor(res.getColor(R.color.c_ffffff));
            holder.tvPay.setBackgroundResource(R.drawable.btn_blue_bg_selector);
        }
        holder.tvPay.setTag(position);
        holder.tvPay.setOnClickListener(mOnClickListener);

        holder.tvPeopleInfo.setTag(position);
        holder.tvPeopleInfo.setOnClickListener(mOnClickListener);
        // Joins the label, the contact name, two spaces and the phone into one line.
        String orderContact = res.getString(R.string.order_store_ordercontact_information_lbl);
        StringBuilder builder = new StringBuilder(orderContact);
        builder.append(superOrderEntity.getContacts()).append(
                "  ").append(superOrderEntity.getContactPhone());
        holder.tvPeopleInfo.setText(builder.toString());
        holder.tvAddress.setText(superOrderEntity.getAddress());
        String remark = superOrderEntity.getRemark();
        // A remark that StringUtils.isEmpty rejects is replaced by order_no_remark_lbl.
        if (StringUtils.isEmpty(remark)) {
            remark = res.getString(R.string.order_no_remark_lbl);
        }
        holder.tvRemark.setText(remark);
        // Tags the whole row with its position for the shared listener.
        convertView.setTag(position);
        convertView.setOnClickListener(mOnClickListener);

        return convertView;
    }

    /**
     * Maps the order state code to a string resource id for tvPay; code 2 and any code outside 2–7
     * share order_start_go_lbl.
     */
    private int getOrderStateLabel(int state) {
        switch (state) {
        case 2:
            return R.string.order_start_go_lbl;
        case 3:
            return R.string.order_goed_lbl;
        case 4:
            return R.string.order_state_finish_lbl;
        case 5:
            return R.string.order_state_cancel_lbl;
        case 6:
            return R.string.order_state_refunding_lbl;
        case 7:
            return R.string.order_state_refunded_lbl;
        default:
            return R.string.order_start_go_lbl;
        }
    }

    /**
     * Caches the row's child views so a reused row skips findViewById.
     */
    class ViewHolder {
        private View lineView;
        private TextView tvTime;
        private VNoScrollGridView gvOrderItems;
        private View ivOrderMoreState;
        private TextView tvOrderSum;
        private TextView tvPay;
        private LinearLayout llorderItems;
        private TextView tvPeopleInfo;
        private TextView tvAddress;
        private TextView tvRemark;
    }
}
