package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.FileSelectActivity;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * "+" 面板中的文件: 在本机文件选择（FileSelectActivity）中选一个允许发送的文件, 作为文件消息发到当前会话.
 * 会话不允许收发文件时, RongContext 不会把它放进插件列表.
 */
public class FileInputProvider extends InputProvider.ExtendProvider {

    private static final int REQUEST_FILE = 1002;

    public FileInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        return "" + R.drawable.group_file;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.rc_plugins_files);
    }

    @Override
    public void onPluginClick(View view) {
        startActivityForResult(new Intent(mContext, FileSelectActivity.class), REQUEST_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FILE || resultCode != Activity.RESULT_OK || data == null || getCurrentConversation() == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        String path = FileUtils.getPath(mContext, uri);
        if (!TextUtils.isEmpty(path)) {
            MessageUtils.sendFileMessage(path, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId());
        }
    }
}
