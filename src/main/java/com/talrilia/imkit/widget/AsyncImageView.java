package com.talrilia.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 异步加载头像的 ImageView: 图片下载完成前和失败时显示默认图.
 */
public class AsyncImageView extends ImageView {

    private int mDefaultResId;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param imageUri     头像地址, 为空时直接显示默认图.
     * @param defaultResId 默认图, 0 表示没有默认图.
     */
    public void setAvatar(String imageUri, int defaultResId) {
        mDefaultResId = defaultResId;
        if (TextUtils.isEmpty(imageUri)) {
            showDefault();
            return;
        }
        load(imageUri);
    }

    public void setAvatar(Uri imageUri) {
        if (imageUri == null) {
            showDefault();
            return;
        }
        load(imageUri.toString());
    }

    private void showDefault() {
        Glide.with(getContext().getApplicationContext()).clear(this);
        if (mDefaultResId != 0) {
            setImageResource(mDefaultResId);
        } else {
            setImageDrawable(null);
        }
    }

    private void load(String url) {
        RequestOptions options = new RequestOptions();
        if (mDefaultResId != 0) {
            options = options.placeholder(mDefaultResId).error(mDefaultResId);
        }
        Glide.with(getContext().getApplicationContext()).load(url).apply(options).into(this);
    }
}
