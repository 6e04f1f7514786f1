/*
 * Adds a footer row to a pageable list adapter. Subclasses supply the data rows through
 * getItemCount and getItemView, and this class appends one extra position that shows the
 * pull-to-load state. getCount and getView agree that this position exists only while the list is
 * non-empty and the state is not INVISIBLE. setState changes the footer's icon, text and spin
 * animation, and setGroupLoading toggles a view inside it; both show once the list redraws.
 * getBottomLayout returns the footer built most recently.
 */
package com.prilalor.lib.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilalor.lib.R;
import com.prilalor.lib.common.Constant;

import java.util.List;

/**
 * 底部处理
 * 
 * 可分页的PullToRefreshListView的Adapter
 * <p>
 * 子类需实现getItemCount()和getItemView(int, View, ViewGroup)
 * 
 * @param <T>
 */
public abstract class AptPullToBaseAdapter<T> extends AptBase<T> {
	protected Context mContext;
	public Resources res;
	
	/**
	 * pulltoLinhtView的tag标识
	 */
	public static final int TAG_VALUE = 1048577;
	
	/**
	 * Loaded on the first REFRESHING footer and reused afterwards.
	 */
	private Animation mRotateAnim;
	
	private PullState mState = PullState.NORMAL;
	/**
	 * 正在加载底部数据加载状态
	 */
	public boolean mIsGroupLoading = false;
	
	/**
	 * PullToRefresh的底部View
	 */
	private View mBottomLayout;
	
	public Constant.DataState dataState = Constant.DataState.DEFAULT;//默认状态
	
	/**
	 * PullToFreshListView的数据状态
	 *
	 */
	public static enum PullState {
		/**
		 * 正常状态
		 */
		NORMAL,
		/**
		 * 刷新状态
		 */
		REFRESHING,
		/**
		 * 禁用状态
		 */
		DESIABLE,
		
		/**
		 * 隐藏状态
		 */
		INVISIBLE
	}
	
	/**
	 * 
	 * @param context activity上下文
	 */
	public AptPullToBaseAdapter(Context context) {
		super(context);
		mContext = context;
		res = mContext.getResources();
	}
	public void setDataState(Constant.DataState dataState) {
		this.dataState = dataState;
		// Always redraws, unlike setState.
		notifyDataSetChanged();
	}
	public Constant.DataState getDataState() {
		return dataState;
	}
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文对象
	 * @param list
	 *            数据集合
	 */
	public AptPullToBaseAdapter(Context context, List<T> list) {
		super(context, list);
		mContext = context;
		this.list = list;
		res = mContext.getResources();
	}
	
	/**
	 * 设置状态
	 * 
	 * @param state PullState
	 */
	public void setState(PullState state) {
		mState = state;		
		// Skips the redraw when the list is null or empty, since no footer row is shown then.
		if(null != list && list.size()>0){
			notifyDataSetChanged();
		}
	}
	public void setGroupLoading(boolean isGroupLoading){
		// Triggers no redraw, so a visible footer keeps its old emptyView visibility until the
		// list next redraws.
		mIsGroupLoading = isGroupLoading;
	}
	
	/**
	 * 获得状态
	 * 
	 * @return state PullState
	 */
	public PullState getState() {
		return mState;
	}

	/**
	 * 获得数据集正常的数量
	 */
	public abstract int getItemCount();
	/**
	 * 填充列表正常数据项
	 * @param position 
	 * @param convertView
	 * @param viewGroup 父View
	 * @return
	 */
	public abstract View getItemView(int position, View convertView, ViewGroup viewGroup);
	
	@Override
	public int getCount() {
		int count = getItemCount();		
		// For example, with getItemCount 10, ten list entries and state NORMAL the result is 11:
		// positions 0–9 are data and 10 is the footer. With INVISIBLE or an empty list it stays
		// 10.
		if (null == list || list.size() == 0 || mState == PullState.INVISIBLE) {
			return count;
		}
		return count + 1;// 最后一个显示的是footer，所以需加一个
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so nothing can fetch row data through getItem.
		return null;//不需要实现该方法
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = getCount();	
		// The footer is chosen only for the last position of getCount, the slot getCount added.
		if (list.size() != 0 &&
			position == (count - 1) &&
			mState != PullState.INVISIBLE) {
			//显示底部footer
			return getLastItemView(convertView);
		} else if (list.size() != 0 &&
				position == count  &&
				mState != PullState.INVISIBLE) {
			//显示1像素的空View
			return getLastEmptyView(convertView);
		} else {
			return getItemView(position, convertView, parent);
		}
	}
	
	/**
	 * 填充最后一行UI
	 * @param convertView
	 * @return
	 */
	public View getLastItemView(View convertView) {
		ViewHolder viewHolderTtwo = new ViewHolder();
		// Inflates a new footer on every call; the passed convertView is replaced, not reused.
		convertView = LayoutInflater.from(mContext).inflate( R.layout.pull_to_refresh_footer, null);
		viewHolderTtwo.refreshImageView = (ImageView) convertView .findViewById(R.id.refreshImageView);
		viewHolderTtwo.refreshProgressBar = (ProgressBar) convertView .findViewById(R.id.refreshProgressBar);
		viewHolderTtwo.refreshTextView = (TextView) convertView .findViewById(R.id.refreshTextView);
		viewHolderTtwo.emptyView = convertView.findViewById(R.id.emptyView);
		// mIsGroupLoading decides whether the footer's emptyView shows.
		if(mIsGroupLoading){
			viewHolderTtwo.emptyView.setVisibility(View.VISIBLE);
		}else{
			viewHolderTtwo.emptyView.setVisibility(View.GONE);
		}
		
		switch (mState) {
		case NORMAL:
			viewHolderTtwo.refreshImageView.setVisibility(View.VISIBLE);
			viewHolderTtwo.refreshProgressBar.setVisibility(View.GONE);
			viewHolderTtwo.refreshImageView.setBackgroundResource(R.drawable.songkaijiantou);
			viewHolderTtwo.refreshTextView.setText( mContext.getString(R.string.pull_to_refresh_from_bottom_pull_label));
			// Stops any spin left over from an earlier REFRESHING footer.
			viewHolderTtwo.refreshImageView.clearAnimation();
			break;
		case REFRESHING:
			viewHolderTtwo.refreshImageView.setVisibility(View.VISIBLE);
			viewHolderTtwo.refreshProgressBar.setVisibility(View.GONE);
			viewHolderTtwo.refreshImageView.setBackgroundResource(R.drawable.loading1);
			viewHolderTtwo.refreshTextView.setText(mContext.getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
			if(null == mRotateAnim){
				mRotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
			}
			// The linear interpolator gives the loading icon a steady spin.
			mRotateAnim.setInterpolator(new LinearInterpolator());
			viewHolderTtwo.refreshImageView.setAnimation(mRotateAnim);
			break;
		case DESIABLE:
			viewHolderTtwo.refreshImageView.setVisibility(View.VISIBLE);
			viewHolderTtwo.refreshProgressBar.setVisibility(View.GONE);
			viewHolderTtwo.refreshImageView.setBackgroundResource(R.drawable.warning);
			viewHolderTtwo.refreshTextView.setText(mContext.getString(R.string.pull_to_refresh_from_bottom_no_data_label));
			viewHolderTtwo.refreshImageView.clearAnimation();
			break;
		// INVISIBLE leaves the layout defaults; getView never asks for a footer in that state.
		default:
			break;
		}
		// Remembered so getBottomLayout returns the latest footer, tagged with TAG_VALUE like the
		// empty row.
		mBottomLayout = convertView;
		mBottomLayout.setTag(TAG_VALUE);
		return convertView;
	}
	
	/**
	 * 填充空的View,填充一个1像素的TextView
	 * @param convertView
	 * @return
	 */
	public View getLastEmptyView(View convertView) {
		// Builds a TextView only 1 pixel high, carrying the same tag as the footer.
		TextView textView = new TextView(mContext);
		textView.setHeight(1);
		textView.setTag(TAG_VALUE);
		return textView;
	}
	
	/**
	 * 当获取更多时RefresHListView的底部View
	 * @return
	 */
	public View getBottomLayout() {
		return mBottomLayout;
	}
	
	/**
	 * Created anew on each getLastItemView call; it only groups the view lookups and is never
	 * stored as a tag.
	 */
	private class ViewHolder{
		ImageView refreshImageView;
		ProgressBar refreshProgressBar;
		TextView refreshTextView;
		View emptyView;
	}
}
