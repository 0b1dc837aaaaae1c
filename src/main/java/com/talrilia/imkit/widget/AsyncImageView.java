package com.talrilia.imkit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 异步加载头像的 ImageView: 图片下载完成前和失败时显示默认图.
 */
public class AsyncImageView extends ImageView {

    private int mDefaultResId;

    // 列表的 adapter 会给头像 setTag(成员 id), 所以图片请求记在 Glide 自己的 tag id 下, 不占用 setTag.
    private final CustomViewTarget<AsyncImageView, Drawable> mTarget = new CustomViewTarget<AsyncImageView, Drawable>(this) {
        @Override
        protected void onResourceLoading(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            view.setImageDrawable(resource);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            view.setImageDrawable(errorDrawable);
        }

        @Override
        protected void onResourceCleared(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }
    };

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
        Glide.with(getContext().getApplicationContext()).clear(mTarget);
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
        Glide.with(getContext().getApplicationContext()).load(url).apply(options).into(mTarget);
    }
}
