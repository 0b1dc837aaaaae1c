package com.talrilia.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.fragment.MessageListFragment;
import com.talrilia.imkit.widget.OptionsPopupDialog;
import com.talrilia.imkit.widget.adapter.IClickActions;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 多选消息后的“转发”：选逐条转发或合并转发，勾选的消息交给 ResendListActivity 选择接收的会话，随后退出多选
 */
public class ResendClickActions implements IClickActions {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_select_multi_forward);
    }

    @Override
    public void onClick(Fragment fragment) {
        final MessageListFragment messageListFragment = (MessageListFragment) fragment;
        final Context context = fragment.getActivity();
        String[] items = {LanguageUtil.getText(context, "one_by_one_forward"), LanguageUtil.getText(context, "unite_forward")};
        OptionsPopupDialog.newInstance(context, items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int which) {
                RongContext.getInstance().setCheckedMessages(messageListFragment.getAdapter().getCheckedMessage());
                Intent intent = new Intent(context, ResendListActivity.class);
                intent.putExtra("unite", true);
                // 1 逐条转发，2 合并为一条聊天记录
                intent.putExtra("unite_type", which + 1);
                context.startActivity(intent);
                messageListFragment.resetMoreActionState();
            }
        }).show();
    }
}
