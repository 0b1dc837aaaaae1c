package com.zalmevel.platform.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 分享面板上的一个按钮（图标+名称）
 */
public class WebViewButtonViewHolder extends RecyclerView.ViewHolder {
	ImageView buttonImage;
	TextView buttonName;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public WebViewButtonViewHolder(View itemView, ImageView buttonImage, TextView buttonName, final OnItemClickListener listener) {
		super(itemView);
		this.buttonImage = buttonImage;
		this.buttonName = buttonName;
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				if (listener != null && position != RecyclerView.NO_POSITION) {
					listener.onItemClick(position);
				}
			}
		});
	}
}
