/*
 * Backs a selectable employee list whose single row shows a loading spinner, an empty-list tip or
 * a network-error tip until the data state becomes SUCCESS. After that, each row shows an
 * employee's portrait, name and completed-order count, with a tick on the selected row. Tapping a
 * row stores its position in selectIndex and redraws, so one tick moves between rows; callers read
 * the choice with getSelectIndex. Tapping the phone icon or the name saves that position in
 * phoneClickIndex and opens a confirmation dialog whose OK button calls that employee's phone
 * number. Positions travel through view tags that the click listeners parse back to ints.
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
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AptEmployeeChoose extends AptPullToBaseAdapter<EmployeeInfoEntity> {
    /**
     * One loading view is built once and reused for every loading row; getItemView hides it at the
     * start of each call and shows it only in the LOADING or DEFAULT branch.
     */
    private LoadingLinearLayout loadingLinearLayout;
    private Constant.DataState dataState = Constant.DataState.DEFAULT;

    public AptEmployeeChoose(Context context,List<EmployeeInfoEntity> ol) {
        super(context,ol);
        init();
    }

    private void init() {
        loadingLinearLayout = new LoadingLinearLayout(context);
        // The 150dp top padding places the spinner well below the top edge of the list.
        loadingLinearLayout.setPadding(0, Utils.dip2px(150), 0, 0);
    }

    /**
     * Defaults to 0, so the first employee shows the tick before any tap; only mOnClickListener
     * changes it.
     */
    private int selectIndex;

    public int getSelectIndex(){
        return selectIndex;
    }

    @Override
    public void setDataState(Constant.DataState dataState) {
        // The list is redrawn on every state change because getItemCount and getItemView both
        // branch on this value.
        this.dataState = dataState;
        notifyDataSetChanged();
    }

    @Override
    public Constant.DataState getDataState() {
        return this.dataState;
    }

    @Override
    public int getItemCount() {
        // Any state other than SUCCESS yields a single row that holds the spinner or a tip; for
        // example, SUCCESS with 4 employees gives 4 rows, while LOADING gives 1.
        int count = 1;
        if(dataState == Constant.DataState.SUCCESS){
            if(getDataCount() > 0){
                count = getDataCount();
            }
        }
        return count;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        loadingLinearLayout.hide();
        if(dataState == Constant.DataState.NULL){
            TipInfoLinearLayout ltl = new TipInfoLinearLayout(mContext, 0, R.string.employee_no_data_tip, R.string.employee_no_data_tip_info, 0);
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
            //1、判断是否存在
            if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder){
                holder = (ViewHolder) convertView.getTag();
            }else{
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_employee_choose, null);
                holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                holder.tv_order_pricelbl = (TextView) convertView.findViewById(R.id.tv_order_pricelbl);
                holder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
                holder.iv_order_name = (TextView) convertView.findViewById(R.id.iv_order_name);
                holder.iv_order_cover = (CircleImageView) convertView.findViewById(R.id.iv_order_cover);
                convertView.setTag(holder);
            }
            // Both branches are needed because rows are reused: without the GONE branch, a
            // recycled row could keep the tick from an earlier position.
            if(selectIndex == position){
                holder.iv_selected.setVisibility(View.VISIBLE);
            }else{
                holder.iv_selected.setVisibility(View.GONE);
            }

            EmployeeInfoEntity chargeEmployee = getByPosition(position);

            ImageLoader.getInstance().displayImage(ServerUtils.imgPrefix + chargeEmployee.getHeadPortraitPath(), holder.iv_order_cover, Utils.getDisplayImageOptions(0));

            // The row's tag is replaced by its Integer position, which mOnClickListener parses to
            // learn which row was tapped; the ViewHolder tag set above is no longer on this row
            // afterwards.
            convertView.setTag(position);
            convertView.setOnClickListener(mOnClickListener);
            holder.iv_order_name.setText(chargeEmployee.getName());
            // The phone icon and the name carry the position too, so mOnClickListenerTwo can look
            // up the employee.
            holder.iv_phone.setTag(position);
            holder.iv_order_name.setTag(position);
            holder.tv_order_pricelbl.setText(StringUtils.getHtmlStr(R.string.order_complete_number, chargeEmployee.getCompletedOrderCount()+""));
            holder.iv_phone.setOnClickListener(mOnClickListenerTwo);
            holder.iv_order_name.setOnClickListener(mOnClickListenerTwo);
            view = convertView;
        }
        return view;
    }

    private View.OnClickListener mOnClickListenerTwo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = Integer.parseInt(view.getTag().toString());
            // The index is saved before the dialog opens because the dialog's OK handler receives
            // only its own button view and reads the employee through phoneClickIndex.
            phoneClickIndex = index;
            EmployeeInfoEntity chargeEmployee = getByPosition(index);
            // A new dialog is built on each tap and replaces mVDialog, which the OK handler later
            // dismisses.
            mVDialog = new VCustomDialog(context, dialogClick);
            mVDialog.setCusContent(res.getString(R.string.phone_tip_info, chargeEmployee.getName()));
            mVDialog.setOkTitle(context.getString(R.string.comm_dial_lbl));
            mVDialog.show();
        }
    };

    private int phoneClickIndex;
    private VCustomDialog mVDialog;

    private VCustomDialog.DialogClick dialogClick = new VCustomDialog.DialogClick() {
        @Override
        public void onClick(View view) {
            EmployeeInfoEntity chargeEmployee = getByPosition(phoneClickIndex);
            // ACTION_CALL places the call directly instead of opening the dialer, so the dialog
            // above is the only step before dialing.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(
                    "tel:"+chargeEmployee.getPhone()));
            context.startActivity(intent);
            mVDialog.dismiss();
        }

        @Override
        public void onCancelClick(View view) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = Integer.parseInt(view.getTag().toString());

            // Only the index changes here; notifyDataSetChanged redraws the visible rows so the
            // old tick disappears and the new one appears.
            selectIndex = index;
            notifyDataSetChanged();
        }
    };

    class ViewHolder{
        private CircleImageView iv_order_cover;
        private TextView        iv_order_name;
        private TextView        tv_order_pricelbl;
        private ImageView       iv_phone;
        private ImageView       iv_selected;
    }
}
