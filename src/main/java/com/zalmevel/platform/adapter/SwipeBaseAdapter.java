package com.zalmevel.platform.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 可侧滑列表的基类Adapter：数据放在datas里，子类只需实现getView
 */
public abstract class SwipeBaseAdapter extends BaseAdapter {
	protected List datas;

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
