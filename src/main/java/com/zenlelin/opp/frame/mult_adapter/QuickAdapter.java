package com.zenlelin.opp.frame.mult_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用Adapter：子类只需实现 convert 绑定一行数据
 *
 * @param <T>
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	protected Context context;
	private int layoutResId;
	private List<T> data;

	public QuickAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	/**
	 * data 会被复制，之后对原列表的修改不影响本Adapter
	 */
	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
	}

	/** 绑定一行数据 */
	protected abstract void convert(BaseAdapterHelper helper, T item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
		convert(helper, getItem(position));
		return helper.getView();
	}

	/** 当前数据（同一个列表） */
	public List<T> getData() {
		return data;
	}

	public void addAll(List<T> list) {
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void remove(T item) {
		data.remove(item);
		notifyDataSetChanged();
	}

	public void replaceAll(List<T> list) {
		data.clear();
		addAll(list);
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
}
