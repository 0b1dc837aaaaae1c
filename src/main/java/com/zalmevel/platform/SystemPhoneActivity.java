package com.zalmevel.platform;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevel.platform.adapter.PhoneContactsAdapter;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.util.GetSysContactHelper;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.util.LanguageUtil;

/**
 * 手机通讯录：列出手机里的联系人，点击后在拨号盘填入号码。标题来自intent的title
 */
public class SystemPhoneActivity extends BaseActivity {
	private PhoneContactsAdapter adapter = new PhoneContactsAdapter();
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		TextView back = new TextView(this);
		back.setText("<");
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		back.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
		TextView title = new TextView(this);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(Color.BLACK);
		title.setText(getIntent().getStringExtra("title"));
		head.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (48 * density)));
		head.addView(title);
		root.addView(head, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(LanguageUtil.getText(this, "no_data_show"));
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * density)));

		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo info = (UserInfo) adapter.getItem(position);
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.getPhoneNumber()));
				startActivity(intent);
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		GetSysContactHelper.getInstance().setOnGetContactListener(new GetSysContactHelper.OnGetContactListener() {
			@Override
			public void complte(List<UserInfo> listdata) {
				adapter.setData(listdata).setLetter(new ArrayList<String>(), null);
				emptyView.setVisibility(listdata.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void error() {
				emptyView.setVisibility(View.VISIBLE);
			}
		}).getSystemContacts(this);
	}
}
