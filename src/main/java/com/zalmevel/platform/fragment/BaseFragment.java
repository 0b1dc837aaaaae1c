package com.zalmevel.platform.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类：view为子类在onCreateView里加载的根布局，mActivity为最近一次依附的Activity（分离后仍保留）
 */
public class BaseFragment extends Fragment {
	public View view;
	public Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
	}
}
