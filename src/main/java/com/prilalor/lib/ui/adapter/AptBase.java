/*
 * Keeps a List<T> as the adapter's data and maps BaseAdapter's count, item and id queries onto it,
 * with each position also serving as the item id. The mutators change the list and then call
 * notifyDataSetChanged so that attached lists redraw.
 */
package com.prilalor.lib.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类，持有数据集合list
 * <p>
 * 子类需实现getView(int, View, ViewGroup)
 * 
 * @param <T>
 */
public abstract class AptBase<T> extends BaseAdapter {
	protected Context context;
	protected Resources res;
	protected List<T> list;

	public AptBase(Context context) {
		this(context, new ArrayList<T>());
	}

	public AptBase(Context context, List<T> list) {
		this.context = context;
		this.res = context.getResources();
		this.list = list;
	}

	@Override
	public int getCount() {
		return getDataCount();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 数据的条数
	 */
	public int getDataCount() {
		// A null list counts as zero rows, so setData(null) leaves the view empty.
		return list == null ? 0 : list.size();
	}

	public T getByPosition(int position) {
		return list.get(position);
	}

	/**
	 * 替换全部数据
	 */
	public void setData(List<T> data) {
		list = data;
		notifyDataSetChanged();
	}

	/**
	 * 在末尾追加数据
	 */
	public void addData(List<T> data) {
		// addData, add, updateData and delete change the list in place, so the list must be
		// mutable; the constructor without a list supplies an ArrayList.
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void add(T t) {
		list.add(t);
		notifyDataSetChanged();
	}

	public void updateData(int position, T t) {
		list.set(position, t);
		notifyDataSetChanged();
	}

	public void delete(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}
}
