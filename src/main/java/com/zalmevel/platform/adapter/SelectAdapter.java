package com.zalmevel.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 单选对话框的选项：显示name，selected为"1"的一项打勾
 */
public class SelectAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> datas;

	public SelectAdapter(Context context, List<HashMap<String, String>> datas) {
		this.context = context;
		this.datas = datas;
	}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		TextView check;
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
			layout.setMinimumHeight((int) (48 * density));
			name = new TextView(context);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			name.setTextColor(Color.parseColor("#333333"));
			check = new TextView(context);
			check.setText("\u2713");
			check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			check.setTextColor(Color.parseColor("#017afd"));
			layout.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			layout.addView(check);
			layout.setTag(new TextView[] { name, check });
			convertView = layout;
		}
		TextView[] views = (TextView[]) convertView.getTag();
		name = views[0];
		check = views[1];
		HashMap<String, String> item = datas.get(position);
		name.setText(item.get("name"));
		check.setVisibility("1".equals(item.get("selected")) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
