package com.zalmevel.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.platform.bean.WebButton;

import java.util.List;

/**
 * 分享面板的按钮（微信、朋友圈、收藏…）
 */
public class WebViewButtonAdapter extends RecyclerView.Adapter<WebViewButtonViewHolder> {
	private Context context;
	private List<WebButton> buttons;
	private WebViewButtonViewHolder.OnItemClickListener onItemClickListener;

	public WebViewButtonAdapter(Context context, List<WebButton> buttons) {
		this.context = context;
		this.buttons = buttons;
	}

	public void setOnItemClickListener(WebViewButtonViewHolder.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public WebViewButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageView image = new ImageView(context);
		layout.addView(image, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
		TextView name = new TextView(context);
		name.setTextColor(Color.parseColor("#666666"));
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		name.setGravity(Gravity.CENTER);
		layout.addView(name);
		return new WebViewButtonViewHolder(layout, image, name, onItemClickListener);
	}

	@Override
	public void onBindViewHolder(WebViewButtonViewHolder holder, int position) {
		WebButton button = buttons.get(position);
		holder.buttonImage.setImageResource(button.getButtonImage());
		holder.buttonName.setText(button.getButtonName());
	}

	@Override
	public int getItemCount() {
		return buttons == null ? 0 : buttons.size();
	}
}
