/*
 * Adapter for an employee list that uses the same scheme of either one placeholder row or one row
 * per item. It keeps its own dataState, overriding the base getter and setter, and refreshes on
 * every state change. Each employee row shows an avatar, the service categories in a nested grid,
 * the name and the address. Tapping the row starts EmployeeInfoActivity for a result, passing the
 * entity, while tapping the name or phone asks through a dialog before dialling that employee.
 */
package com.prilalor.business.ui.adapter;

import android.app.Activity;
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
import com.prilalor.business.ui.activity.EmployeeInfoActivity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.ui.widget.VNoScrollGridView;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AptEmployee extends AptPullToBaseAdapter<EmployeeInfoEntity> {
    /**
     * This field replaces the base adapter's state for getItemCount and getItemView. It starts as
     * DEFAULT, so the loading row shows until a state is set.
     */
    private Constant.DataState dataState = Constant.DataState.DEFAULT;

    public AptEmployee(Context ctx, List<EmployeeInfoEntity> data) {
        super(ctx, data);
        init();
    }

    private LoadingLinearLayout loadingLinearLayout;

    private VCustomDialog mVDialog;
    private int phoneClickIndex;//表示点击的是哪个位置的电话
    /**
     * The row's tag is the entity itself, not a position. The cast means the adapter must be built
     * with an Activity context; the result returns to that Activity with request code 2.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmployeeInfoEntity employeeInfoEntity = (EmployeeInfoEntity) v.getTag();
            Intent intent = new Intent(context, EmployeeInfoActivity.class);
            intent.putExtra("employeeInfoEntity", employeeInfoEntity);
            ((Activity) context).startActivityForResult(intent, 2);
        }
    };
    private View.OnClickListener mOnClickListenerTwo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name and phone views carry the position, which is stored so that dialogClick can
            // find the same employee after the user confirms.
            phoneClickIndex = Integer.parseInt(v.getTag().toString());
            EmployeeInfoEntity employeeInfoEntity = getByPosition(phoneClickIndex);
            mVDialog = new VCustomDialog(context, dialogClick);
            mVDialog.setCusContent(res.getString(R.string.phone_tip_info, employeeInfoEntity.getName()));
            mVDialog.setOkTitle(context.getString(R.string.comm_dial_lbl));
            mVDialog.show();
        }
    };

    /**
     * Notifying at once swaps between placeholder and data rows without the caller needing to
     * refresh.
     */
    @Override
    public void setDataState(Constant.DataState state) {
        dataState = state;
        notifyDataSetChanged();
    }

    @Override
    public Constant.DataState getDataState() {
        return dataState;
    }

    @Override
    public int getItemCount() {
        if (dataState == Constant.DataState.SUCCESS && getDataCount() > 0) {
            return getDataCount();
        }
        return 1;
    }


    private void init() {
        loadingLinearLayout = new LoadingLinearLayout(context);
        // The 150 dp top padding moves the shared loading indicator down from the top of the list.
        loadingLinearLayout.setPadding(0, Utils.dip2px(150), 0, 0);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Hidden at the start of every call, so the loading view is visible only in the LOADING or
        // DEFAULT branch.
        loadingLinearLayout.hide();
        ViewHolder viewHolder;
        // Each placeholder is returned directly, without touching convertView. The empty-list row
        // passes 0 where the error row passes an image resource.
        if (dataState == Constant.DataState.NULL) {
            TipInfoLinearLayout layout = new TipInfoLinearLayout(mContext,
                    0, R.string.employee_no_data_tip,
                    R.string.employee_no_data_tip_info, 0);
            ImageView img = layout.getTipImageView();
            img.setPadding(img.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
                    img.getPaddingRight(), img.getPaddingBottom());
            layout.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            return layout;
        } else if (dataState == Constant.DataState.LOADING || dataState == Constant.DataState.DEFAULT) {
            loadingLinearLayout.show();
            return loadingLinearLayout;
        } else if (dataState == Constant.DataState.ERROR) {
            TipInfoLinearLayout layout = new TipInfoLinearLayout(mContext,
                    R.drawable.page_nodd, R.string.comm_network_toast_tip,
                    R.string.comm_dropdown_tip_info, 0);
            ImageView img = layout.getTipImageView();
            img.setPadding(img.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
                    img.getPaddingRight(), img.getPaddingBottom());
            layout.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            return layout;
        } else if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_employee, null);
            viewHolder.ivOrderCover = (CircleImageView) convertView.findViewById(R.id.ivOrderCover);
            viewHolder.gvServices = (VNoScrollGridView) convertView.findViewById(R.id.gvServices);
            viewHolder.tvOrderName = (TextView) convertView.findViewById(R.id.tvOrderName);
            viewHolder.ivPhone = (ImageView) convertView.findViewById(R.id.ivPhone);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            convertView.setTag(viewHolder);
        }

        EmployeeInfoEntity employeeInfoEntity = getByPosition(position);
        // A new grid adapter is built on every bind from this employee's category list.
        viewHolder.gvServices.setAdapter(new AptServerGridListInfo(context, employeeInfoEntity.getCategoryList()));
        // The avatar URL is the server image prefix with the stored path appended, and ImageLoader
        // fills the circle view with it.
        ImageLoader.getInstance().displayImage(new StringBuilder(String.valueOf(ServerUtils.imgPrefix))
                .append(employeeInfoEntity.getHeadPortraitPath()).toString(), viewHolder.ivOrderCover, Utils.getDisplayImageOptions(0));
        // The city part and the street address are joined with no separator between them.
        viewHolder.tvAddress.setText(new StringBuilder(String.valueOf(employeeInfoEntity.getCityAddress())).append(employeeInfoEntity.getAddress()).toString());
        viewHolder.tvOrderName.setTag(position);
        viewHolder.tvOrderName.setText(employeeInfoEntity.getName());
        viewHolder.tvOrderName.setOnClickListener(mOnClickListenerTwo);
        viewHolder.ivPhone.setTag(position);
        viewHolder.ivPhone.setOnClickListener(mOnClickListenerTwo);
        // The row's tag is replaced by the entity for mOnClickListener, while the name and phone
        // views keep the position for mOnClickListenerTwo.
        convertView.setTag(employeeInfoEntity);
        convertView.setOnClickListener(mOnClickListener);

        return convertView;
    }

    class ViewHolder {
        private CircleImageView ivOrderCover;
        private VNoScrollGridView gvServices;
        private TextView tvOrderName;
        private ImageView ivPhone;
        private TextView tvAddress;
    }

    /**
     * Confirm dials the phone of the employee at phoneClickIndex through ACTION_CALL and then
     * closes the dialog; cancel does nothing here.
     */
    private VCustomDialog.DialogClick dialogClick = new VCustomDialog.DialogClick() {
        @Override
        public void onClick(View v) {
            EmployeeInfoEntity employeeInfoEntity = getByPosition(phoneClickIndex);
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + employeeInfoEntity.getPhone()));
            context.startActivity(intent);
            mVDialog.dismiss();
        }

        @Override
        public void onCancelClick(View v) {
        }
    };
}
