package com.zalmevel.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.model.SheetItem;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;

/**
 * iOS风格的底部操作菜单：可选的标题、若干菜单项（点击后关闭并回调该项的ITEM_CODE）、取消按钮
 */
public class IosDialog {
	private Context context;
	private Dialog dialog;
	private TextView titleView;
	private LinearLayout itemLayout;
	private List<SheetItem> sheetItems = new ArrayList<SheetItem>();
	private OnSheetMyItemClickListner listener;
	private float density;

	public IosDialog(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		builder();
	}

	/**
	 * 建好对话框的界面（构造时已调用，再调用会重建）
	 */
	public IosDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(dp(8), 0, dp(8), dp(8));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackground(roundRect(Color.WHITE));
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor("#8f8f8f"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		titleView.setPadding(dp(15), dp(12), dp(15), dp(12));
		titleView.setVisibility(View.GONE);
		content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ScrollView scrollView = new ScrollView(context);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(itemLayout);
		content.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText(LanguageUtil.getText(context, "cancel"));
		cancel.setTextColor(Color.parseColor("#037BFF"));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		cancel.setBackground(roundRect(Color.WHITE));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
		cancelParams.topMargin = dp(8);
		root.addView(cancel, cancelParams);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
				window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
		return this;
	}

	public IosDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public IosDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public IosDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public IosDialog setSheetItems(List<SheetItem> items, OnSheetMyItemClickListner listener) {
		sheetItems.clear();
		if (items != null) {
			sheetItems.addAll(items);
		}
		this.listener = listener;
		return this;
	}

	public void removeAllItem() {
		sheetItems.clear();
		itemLayout.removeAllViews();
	}

	private void setSheetItemViews() {
		itemLayout.removeAllViews();
		boolean hasTitle = titleView.getVisibility() == View.VISIBLE;
		for (int i = 0; i < sheetItems.size(); i++) {
			final SheetItem item = sheetItems.get(i);
			if (i > 0 || hasTitle) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#e5e5e5"));
				itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setText(item.getStrItemName());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(StringUtil.isNotEmpty(item.getTxt_color()) ? Color.parseColor(item.getTxt_color()) : Color.parseColor("#037BFF"));
			if (item.getItemIcon() != -1) {
				textView.setCompoundDrawablesWithIntrinsicBounds(item.getItemIcon(), 0, 0, 0);
				textView.setCompoundDrawablePadding(dp(8));
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onClickItem(item.getITEM_CODE());
					}
				}
			});
			itemLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
		}
	}

	public void show() {
		setSheetItemViews();
		dialog.show();
	}

	private int dp(int value) {
		return (int) (value * density + 0.5f);
	}

	private GradientDrawable roundRect(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp(10));
		return drawable;
	}
}
