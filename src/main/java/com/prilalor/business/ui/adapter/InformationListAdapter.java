/*
 * Builds the rows of a pull-to-refresh message list from a data state that callers set. In loading
 * or default state one shared loading view is shown. A null or error state shows a tip panel. Any
 * other state inflates or reuses a message row. getItemCount returns the entry count only in
 * success state with entries, and one otherwise, so a status view always has a slot. Each row
 * compares its entry id with infoId to pick an unread or read icon, so setInfoId should be called
 * before rows are drawn.
 */
package com.prilalor.business.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.InformationEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.MTextView;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.Utils;

import java.util.List;

/**
 * 消息列表适配器,处理不同的状态
 */
public class InformationListAdapter extends AptPullToBaseAdapter<InformationEntity> {

	// #span# 属性定义
	private Constant.DataState dataState = Constant.DataState.DEFAULT;
	/**
	 * Read threshold: an entry whose id is greater than this value gets the unread icon. With the
	 * default of 0, every entry with a positive id counts as unread.
	 */
	private int infoId;

	private int phoneClickIndex;

	// #span# Views 使用到的控件
	private LoadingLinearLayout loadingLinearLayout;

	private VCustomDialog mVDialog;

	/**
	 * 消息列表适配器
	 * 
	 * @param ctx
	 * @param data
	 */
	public InformationListAdapter(Context ctx, List<InformationEntity> data) {
		super(ctx, data);

		// Creates the loading view once; every loading-state row returns this same instance.
		init();

	}

	public int getInfoId() {
		return infoId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	/**
	 * 设置数据的状态
	 * 
	 * @param state
	 */
	@Override
	public void setDataState(Constant.DataState state) {
		this.dataState = state;

		// Redraws at once, because both the item count and the kind of view returned depend on
		// this state.
		notifyDataSetChanged();
	}

	/**
	 * 获取数据状态
	 * 
	 * @return
	 */
	@Override
	public Constant.DataState getDataState() {
		return this.dataState;
	}

	@Override
	public int getItemCount() {
		// Example: SUCCESS with 5 entries gives 5. SUCCESS with 0 entries, or any other state even
		// with entries loaded, gives 1: the single row that holds the status view.
		if (dataState == Constant.DataState.SUCCESS && getDataCount() > 0) {
			return getDataCount();
		} else {
			return 1;
		}
	}

	private void init() {
		loadingLinearLayout = new LoadingLinearLayout(context);
		// Top padding of 150dp, converted to pixels, pushes the loading content down the screen.
		loadingLinearLayout.setPadding(0, Utils.dip2px(150.0F), 0, 0);
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		View view = null;

		// Hidden first on every call, so the shared view is only visible in the branch that
		// returns it.
		loadingLinearLayout.hide();

		// #span# 空的数据的页面数据
		if (dataState == Constant.DataState.NULL) {
			// A new tip panel is built on each call instead of reusing convertView.
			TipInfoLinearLayout tll = new TipInfoLinearLayout(mContext, R.drawable.page_nonews, R.string.info_is_null,
					0, 0);
			ImageView img_view = tll.getTipImageView();
			// Only the top padding changes, to the d_1 dimension; the other sides keep their
			// current values.
			img_view.setPadding(img_view.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
					img_view.getPaddingRight(), img_view.getPaddingBottom());
			tll.setBackgroundColor(res.getColor(R.color.c_eff4f7));
			view = tll;
		} else if (dataState == Constant.DataState.LOADING || dataState == Constant.DataState.DEFAULT) {// #span#
																										// 加载页面
			loadingLinearLayout.show();
			// The same instance is returned for every position while loading.
			view = loadingLinearLayout;
		} else if (dataState == Constant.DataState.ERROR) {// #span#
															// 网络不给力的页面问题
			TipInfoLinearLayout tll = new TipInfoLinearLayout(mContext, R.drawable.page_nodd,
					R.string.comm_network_toast_tip, R.string.comm_dropdown_tip_info, 0);
			ImageView img_view = tll.getTipImageView();
			img_view.setPadding(img_view.getPaddingLeft(), (int) res.getDimension(R.dimen.d_1),
					img_view.getPaddingRight(), img_view.getPaddingBottom());
			tll.setBackgroundColor(res.getColor(R.color.c_eff4f7));
			view = tll;
		} else {
			ViewHolder holder = null;
			// A recycled view is reused only if its tag is a ViewHolder, because convertView may
			// be one of the status panels, which carry no holder.
			if (convertView == null || convertView.getTag() == null
					|| !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.adp_information_item, null);

				holder.cbCheckInfo = (CheckBox) convertView.findViewById(R.id.cb_check_info);
				holder.tvInfoTitle = (TextView) convertView.findViewById(R.id.tv_info_title);
				holder.tvInfoIntroduction = (MTextView) convertView.findViewById(R.id.tv_info_introduction);
				holder.tvInfoDate = (TextView) convertView.findViewById(R.id.tv_info_date);
				holder.rlSelectInfo = (RelativeLayout) convertView.findViewById(R.id.rl_select_info);
				holder.ivInfoIco = (ImageView) convertView.findViewById(R.id.iv_info_ico);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InformationEntity infoEntity = getByPosition(position);
			String type = infoEntity.getType();
			// A null or blank type leaves the title, icon, date and text of a recycled row as they
			// were on its previous use.
			if (type != null && !type.trim().equals("")) {
				// Type 2 maps to system, 1 to order and 3 to activity; types 1 and 3 share the
				// same icons. Any other non-blank type updates only the date and content.
				if (type.trim().equals("2")) {
					holder.tvInfoTitle.setText(mContext.getResources().getString(R.string.system_message));
					// Example: with infoId 40, an entry with id 41 shows the unread icon, and an
					// entry with id 40 or lower shows the read icon.
					if (getInfoId() < infoEntity.getId()) { // 表示未读
						holder.ivInfoIco.setBackgroundResource(R.drawable.news_xitong_weidu);
					} else {
						holder.ivInfoIco.setBackgroundResource(R.drawable.news_xitong);
					}
				} else if (type.trim().equals("1")) {
					holder.tvInfoTitle.setText(mContext.getResources().getString(R.string.order_message));
					if (getInfoId() < infoEntity.getId()) { // 表示未读
						holder.ivInfoIco.setBackgroundResource(R.drawable.news_order_weidu);
					} else {
						holder.ivInfoIco.setBackgroundResource(R.drawable.news_order);
					}
				} else if (type.trim().equals("3")) {
					holder.tvInfoTitle.setText(mContext.getResources().getString(R.string.activity_message));
					if (getInfoId() < infoEntity.getId()) { // 表示未读
						holder.ivInfoIco.setBackgroundResource(R.drawable.news_order_weidu);
					} else {
						holder.ivInfoIco.setBackgroundResource(R.drawable.news_order);
					}
				}
				holder.tvInfoDate.setText(infoEntity.getSendTimeStr());
				holder.tvInfoIntroduction.setMText(StringUtils.toNewline(infoEntity.getContent()));
				holder.tvInfoIntroduction.setTextColor(mContext.getResources().getColor(R.color.c_b5b8be));

				holder.rlSelectInfo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}

			view = convertView;
		}

		return view;
	}

	/**
	 * Keeps the row's child views in the row's tag, so a reused row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private RelativeLayout rlSelectInfo;
		private CheckBox cbCheckInfo;
		private TextView tvInfoTitle;
		private MTextView tvInfoIntroduction;
		private TextView tvInfoDate;
		private ImageView ivInfoIco;
	}

}
