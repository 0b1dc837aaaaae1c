package com.talrilia.imkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.fragment.MessageListFragment;
import com.talrilia.imkit.widget.adapter.IClickActions;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 多选消息后的“删除”：勾选的消息从本地删除并通知其他终端(delmsg)，列表随 RongIM.deleteMessages 发出的 MessageDeleteEvent2 移除这些行，随后退出多选
 */
public class DeleteClickActions implements IClickActions {

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_select_multi_delete);
    }

    @Override
    public void onClick(Fragment fragment) {
        MessageListFragment messageListFragment = (MessageListFragment) fragment;
        List<String> udids = new ArrayList<>();
        String targetId = null;
        for (Message message : messageListFragment.getAdapter().getCheckedMessage()) {
            String udid = MessageUtils.getMessageUdid(message.getContent());
            if (StringUtil.isNotEmpty(udid)) {
                udids.add(udid);
                targetId = message.getTargetId();
            }
        }
        if (!udids.isEmpty()) {
            RongIM.getInstance().deleteMessages(targetId, udids.toArray(new String[udids.size()]), null);
            for (String udid : udids) {
                MessageUtils.sendConversationOperation(targetId, "delmsg", udid);
            }
        }
        messageListFragment.resetMoreActionState();
    }
}
