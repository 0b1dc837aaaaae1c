package com.talrilia.imkit.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.model.EssFile;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/**
 * 文件选择列表的适配器：每行一个图标和名称；多选模式下文件行带勾选框，显示该项是否已勾选。
 */
public class FileListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final boolean mSingleMode;
	private final List<EssFile> mData = new ArrayList<EssFile>();

	public FileListAdapter(Context context, boolean singleMode) {
		mInflater = LayoutInflater.from(context);
		mSingleMode = singleMode;
	}

	public void setListItems(List<EssFile> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public EssFile getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_item, parent, false);
		}
		EssFile item = getItem(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.file_icon);
		TextView name = (TextView) convertView.findViewById(R.id.file_name);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.file_check);
		icon.setImageResource(item.isDirectory() ? R.drawable.file_folder : ActivityUtil.getResoureID(item.getName()));
		name.setText(item.getName());
		if (mSingleMode || item.isDirectory()) {
			check.setVisibility(View.GONE);
		} else {
			check.setVisibility(View.VISIBLE);
			check.setChecked(item.isChecked());
		}
		return convertView;
	}
}
