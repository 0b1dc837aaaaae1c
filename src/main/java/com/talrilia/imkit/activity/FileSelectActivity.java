package com.talrilia.imkit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.zalmevel.platform.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/**
 * 本机文件选择：宿主 FileListFragment，从外部存储根目录开始，点目录进入下一级（返回键回上一级）。
 * 单选（默认）时点一个允许发送的文件即以 RESULT_OK 返回，data 为该文件的 Uri；
 * 传入 "singleMode" 为 false 时可勾选多个（最多 9 个），"selected_files" 为已选文件的路径。
 */
public class FileSelectActivity extends BaseActivity implements FileListFragment.Callbacks {

    private final List<String> mSelected = new ArrayList<>();
    private boolean mSingleMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.rc_plugins_files));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fr_fragment);
        setContentView(container);
        mSingleMode = getIntent().getBooleanExtra("singleMode", true);
        if (savedInstanceState == null) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fr_fragment, FileListFragment.newInstance(root, mSingleMode))
                    .commit();
        }
    }

    @Override
    public void onSingleFileSelect(File file) {
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int onFileSelectedSize() {
        return mSelected.size();
    }

    @Override
    public void onFileSelected(File file, boolean selected) {
        if (selected) {
            mSelected.add(file.getAbsolutePath());
        } else {
            mSelected.remove(file.getAbsolutePath());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("selected_files", new ArrayList<>(mSelected));
        setResult(RESULT_OK, data);
    }

    @Override
    public void onDirectorySelected(File directory) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fr_fragment, FileListFragment.newInstance(directory.getAbsolutePath(), mSingleMode))
                .addToBackStack(directory.getAbsolutePath())
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
