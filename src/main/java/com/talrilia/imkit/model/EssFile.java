package com.talrilia.imkit.model;

import java.io.File;

/**
 * 文件选择列表中的一项：一个文件或目录，以及它在多选时是否已勾选。
 */
public class EssFile {
	private final File mFile;
	private boolean mChecked;

	public EssFile(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	public String getAbsolutePath() {
		return mFile.getAbsolutePath();
	}

	public String getName() {
		return mFile.getName();
	}

	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
