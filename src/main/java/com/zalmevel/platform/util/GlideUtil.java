package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * 图片加载（Glide）。placeholder小于等于0表示没有占位图
 */
public class GlideUtil {
	private static GlideUtil instance;

	public static synchronized GlideUtil getInstance() {
		if (instance == null) {
			instance = new GlideUtil();
		}
		return instance;
	}

	private boolean canLoad(Context context) {
		if (context == null) {
			return false;
		}
		if (context instanceof Activity) {
			// Glide不能给已销毁的页面加载
			return !(android.os.Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed());
		}
		return true;
	}

	private RequestOptions options(int placeholder) {
		RequestOptions options = new RequestOptions();
		if (placeholder > 0) {
			options = options.placeholder(placeholder).error(placeholder);
		}
		return options;
	}

	public void load(Context context, ImageView imageView, String url, int placeholder) {
		if (!canLoad(context)) {
			return;
		}
		Glide.with(context).load(url).apply(options(placeholder)).into(imageView);
	}

	/**
	 * skipCache为true时不用缓存，每次都重新下载（服务器上可能被替换的图片）
	 */
	public void load(Context context, ImageView imageView, String url, int placeholder, boolean skipCache) {
		if (!canLoad(context)) {
			return;
		}
		RequestOptions options = options(placeholder);
		if (skipCache) {
			options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
		}
		Glide.with(context).load(url).apply(options).into(imageView);
	}

	public void load(Context context, ImageView imageView, String url, int placeholder, RequestListener<Drawable> listener) {
		if (!canLoad(context)) {
			return;
		}
		Glide.with(context).load(url).apply(options(placeholder)).listener(listener).into(imageView);
	}

	/**
	 * 加载为圆形
	 */
	public void loadCicle(Context context, ImageView imageView, String url, int placeholder) {
		if (!canLoad(context)) {
			return;
		}
		Glide.with(context).load(url).apply(options(placeholder).circleCrop()).into(imageView);
	}

	/**
	 * 本地文件加载为圆形
	 */
	public void loadFileRound(Context context, ImageView imageView, File file, int placeholder) {
		if (!canLoad(context)) {
			return;
		}
		Glide.with(context).load(file).apply(options(placeholder).circleCrop()).into(imageView);
	}

	/**
	 * 只下载到缓存，得到本地文件
	 */
	public void downLoadOnly(Context context, String url, SimpleTarget<File> target) {
		if (!canLoad(context)) {
			return;
		}
		RequestBuilder<File> builder = Glide.with(context).downloadOnly().load(url);
		builder.into(target);
	}
}
