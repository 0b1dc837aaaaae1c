/*
 * Shows the entries of one directory in a list and reports the user's choices to the host activity
 * through Callbacks. The path and single mode come from the arguments set by newInstance. Without
 * arguments it falls back to the external storage root in multi-select mode. onActivityCreated
 * starts a FileLoader for mPath, and onLoadFinished fills the adapter. A click on a directory is
 * forwarded. A file must first pass the configured extension list, then it is either sent at once
 * in single mode or toggled in a multi-selection capped at nine.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.model.EssFile;

import java.io.File;
import java.util.List;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class FileListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<List<EssFile>> {
	private static final int LOADER_ID = 0;

	private Callbacks mListener;
	private FileListAdapter mAdapter;
	private String mPath;
	private boolean singleMode;

	public static FileListFragment newInstance(String path, boolean singleMode) {
		FileListFragment fileListFragment = new FileListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putBoolean("singleMode", singleMode);
		fileListFragment.setArguments(bundle);
		return fileListFragment;
	}

	/**
	 * The fragment's container Activity MUST implement this interface in order
	 * to receive event callbacks.
	 */
	public interface Callbacks {
		public void onSingleFileSelect(File file);

		public int onFileSelectedSize();

		public void onFileSelected(File file, boolean selected);

		public void onDirectorySelected(File directory);
	}

	/** {@inheritDoc} */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement Callbacks fails here with a message naming it,
			// instead of failing later on the first click.
			mListener = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FileListFragment.Callbacks");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		if (bundle != null) {
			mPath = bundle.getString("path");
			singleMode = bundle.getBoolean("singleMode");
		} else {
			mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			singleMode = false;
		}

		// The adapter must exist before onActivityCreated attaches it, so it is built here with
		// the mode just read.
		mAdapter = new FileListAdapter(getActivity(), singleMode);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setEmptyText(getString(R.string.empty_directory));
		setListAdapter(mAdapter);
		// The list stays hidden, showing progress, until the loader delivers its result.
		setListShown(false);
		// initLoader reuses a loader that already exists under this id, so onCreateLoader runs
		// only when none exists yet.
		getLoaderManager().initLoader(LOADER_ID, null, this);
		super.onActivityCreated(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		FileListAdapter adapter = (FileListAdapter) listView.getAdapter();
		if (adapter != null) {

			EssFile item = adapter.getItem(position);

			// mPath is overwritten before the directory check, so this happens for files too.
			// onCreateLoader reads it whenever a new loader is created.
			mPath = item.getAbsolutePath();

			if (item.isDirectory()) {
				mListener.onDirectorySelected(item.getFile());
			} else {
				if (singleMode) {
					// Check the file extension against the allowed extensions, if configured
					boolean isok = false;
					if (WeaverApplication.config != null
							&& StringUtil.isNotEmpty(WeaverApplication.config.msg_file_allow_exts)) {
						// For the list "doc,pdf", the name "a.pdf" passes because it ends with
						// ".pdf". The match is case-sensitive and entries are not trimmed, so
						// "A.PDF" fails, and in "doc, pdf" the second entry is " pdf".
						String[] exts = WeaverApplication.config.msg_file_allow_exts
								.split(",");
						for (int i = 0; i < exts.length; i++) {
							try {
								String ext = exts[i];
								if (item.getName().endsWith("." + ext)) {
									isok = true;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception during the check counts as allowed.
								isok = true;
							}
						}
					} else {
						// With no config or an empty list, every file passes.
						isok = true;
					}
					if (isok) {
						mListener.onSingleFileSelect(item.getFile());
					} else {
						ActivityUtil.DisplayToast(getActivity(), "不允许发送此类型文件");
					}
				} else {
					// The cap allows at most nine files. With 8 selected, one more can be added to
					// reach 9. At 9, this branch is skipped.
					if (mListener.onFileSelectedSize() < 9) {
						// Check the file extension against the allowed extensions, if configured
						boolean isok = false;
						if (WeaverApplication.config != null
								&& StringUtil.isNotEmpty(WeaverApplication.config.msg_file_allow_exts)) {
							String[] exts = WeaverApplication.config.msg_file_allow_exts
									.split(",");
							for (int i = 0; i < exts.length; i++) {
								try {
									String ext = exts[i];
									if (item.getName().endsWith("." + ext)) {
										isok = true;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
									isok = true;
								}
							}
						} else {
							isok = true;
						}
						if (isok) {
							boolean selected = item.isChecked();
							// The host learns the new state before the item's flag flips, and the
							// notify call redraws the check mark.
							mListener.onFileSelected(item.getFile(), !selected);
							item.setChecked(!selected);
							mAdapter.notifyDataSetChanged();
						} else {
							ActivityUtil.DisplayToast(getActivity(),
									"不允许发送此类型文件");
						}
					} else {
						// At the cap, an already checked file can still be unchecked, but an
						// unchecked one only gets a toast.
						boolean selected = item.isChecked();
						if (selected) {
							mListener.onFileSelected(item.getFile(), !selected);
							item.setChecked(!selected);
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(
									getActivity(),
									LanguageUtil.getText(getActivity(),
											"out_max_count"),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public Loader<List<EssFile>> onCreateLoader(int id, Bundle args) {
		return new FileLoader(getActivity(), mPath);
	}

	/** {@inheritDoc} */
	@Override
	public void onLoadFinished(Loader<List<EssFile>> loader,
			List<EssFile> items) {
		mAdapter.setListItems(items);
		// The list is animated in only when the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onLoaderReset(Loader<List<EssFile>> loader) {
		// The adapter is emptied so it does not keep rows from a discarded loader.
		mAdapter.clear();
	}
}
