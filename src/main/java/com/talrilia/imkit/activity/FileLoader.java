package com.talrilia.imkit.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.talrilia.imkit.model.EssFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在后台列出一个目录的内容：目录在前、文件在后，各自按名称排序（不分大小写），以“.”开头的隐藏项不列出。
 * 目录不存在或不可读时结果为空列表。
 */
public class FileLoader extends AsyncTaskLoader<List<EssFile>> {
	private final String mPath;
	private List<EssFile> mData;

	public FileLoader(Context context, String path) {
		super(context);
		mPath = path;
	}

	@Override
	public List<EssFile> loadInBackground() {
		List<EssFile> dirs = new ArrayList<EssFile>();
		List<EssFile> files = new ArrayList<EssFile>();
		File[] list = mPath == null ? null : new File(mPath).listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.getName().startsWith(".")) {
					continue;
				}
				if (file.isDirectory()) {
					dirs.add(new EssFile(file));
				} else {
					files.add(new EssFile(file));
				}
			}
		}
		Comparator<EssFile> byName = new Comparator<EssFile>() {
			@Override
			public int compare(EssFile a, EssFile b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		Collections.sort(dirs, byName);
		Collections.sort(files, byName);
		dirs.addAll(files);
		return dirs;
	}

	@Override
	public void deliverResult(List<EssFile> data) {
		if (isReset()) {
			return;
		}
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		mData = null;
	}
}
