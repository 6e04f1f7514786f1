/*
 * Feeds a pull-to-refresh list of finance records, showing one status row until data arrives and
 * then one row per record. The owner reports each load result through setDataState, which stores
 * the state and redraws. getItemCount and getItemView branch on that state in the same way as the
 * order list adapter. Record rows show time, category name, staff name and amount on alternating
 * background colours.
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
import com.prilalor.business.bean.OrderFinanceEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.utils.Utils;

import java.util.List;

public class FinancManageAdapter extends AptPullToBaseAdapter<OrderFinanceEntity> {
	
	private int phoneClickIndex;
	private VCustomDialog mVDialog; 
	/**
	 * A single loading view reused for every loading row; it is hidden at the start of each
	 * getItemView.
	 */
	private LoadingLinearLayout loadingLinearLayout;
    /**
     * Starts as DEFAULT, so the loading view shows before the first result.
     */
    private Constant.DataState dataState = Constant.DataState.DEFAULT;
	
	/**
     * 已传入数据
     */
    public FinancManageAdapter(Context context, List<OrderFinanceEntity> list) {
        super(context, list);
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
        // Places the spinner 150 dp, converted to pixels, below the top.
        loadingLinearLayout.setPadding(0, Utils.dip2px(150), 0, 0);
    }
    

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        loadingLinearLayout.hide();
        // The empty tip passes 0 for its button text and attaches no listener, while the error tip
        // passes comm_dropdown_tip_info.
        if (dataState == Constant.DataState.NULL) {// 空 数据提示
            TipInfoLinearLayout tll = new TipInfoLinearLayout(mContext,
                    R.drawable.page_nodd, R.string.order_info_is_null,
                    0, 0);
            ImageView iv = tll.getTipImageView();
            iv.setPadding(iv.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1), iv.getPaddingRight(),
                    iv.getPaddingBottom());
            tll.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            return tll;
        } else if (dataState == Constant.DataState.LOADING || dataState == Constant.DataState.DEFAULT) {// 未加载
            // Only the LOADING and DEFAULT states make the shared loading view visible again after
            // the hide above.
            loadingLinearLayout.show();
            return loadingLinearLayout;
        } else if (dataState == Constant.DataState.ERROR) {// 错误
            TipInfoLinearLayout tll = new TipInfoLinearLayout(mContext,
                    R.drawable.page_nodd, R.string.comm_network_toast_tip, R.string.comm_dropdown_tip_info, 0);
            ImageView iv = tll.getTipImageView();
            iv.setPadding(iv.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1), iv.getPaddingRight(),
                    iv.getPaddingBottom());
            tll.setBackgroundColor(res.getColor(R.color.c_eff4f7));
            return tll;
        }

        ViewHolder holder = null;
		// Inflates only when the recycled view is not tagged with a ViewHolder, which excludes
		// placeholder views.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.adp_financmanage_item, null);
			
			holder.lyFMItem = (LinearLayout) convertView.findViewById(R.id.ly_fm_item);
			holder.tvFMTime = (TextView) convertView.findViewById(R.id.tv_fm_time);
			holder.tvFMCategory = (TextView) convertView.findViewById(R.id.tv_fm_category);
			holder.tvFMUname = (TextView) convertView.findViewById(R.id.tv_fm_uname);
			holder.tvFMMoney = (TextView) convertView.findViewById(R.id.tv_fm_money);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//布局颜色
		if(position%2==0){
			// Even positions get c_ffffff and odd ones c_f6f6f6; e.g. position 3 is odd, so
			// c_f6f6f6. It is set on every bind because a reused row may carry the other colour.
			holder.lyFMItem.setBackgroundResource(R.color.c_ffffff);
		}else{
			holder.lyFMItem.setBackgroundResource(R.color.c_f6f6f6);
		}
		// Fields are copied from the entity as returned, with no formatting here.
		OrderFinanceEntity ofe = getByPosition(position);
		holder.tvFMTime.setText(ofe.getComeTime()); 
		holder.tvFMCategory.setText(ofe.getCategoryName());
		holder.tvFMUname.setText(ofe.getStaffName());
		holder.tvFMMoney.setText(ofe.getAmount());
		
        return convertView;
    }

    /**
     * Caches the row's children so reused rows skip findViewById.
     */
    class ViewHolder {
		private LinearLayout lyFMItem;
		private TextView tvFMTime;
		private TextView tvFMCategory;
		private TextView tvFMUname;
		private TextView tvFMMoney;
	}

}
