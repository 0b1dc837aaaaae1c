package com.talrilia.imkit;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.zalmevel.platform.AppClose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.common.IMentionedInputListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * 群聊输入框中的 @ 提及：记录每个会话输入框里 "@名字 " 的位置，
 * 删除时整体删除，输入 "@" 时通知监听者（打开选人界面）。
 */
public class RongMentionManager {

    private static RongMentionManager sInstance;

    private IMentionedInputListener mMentionedInputListener;
    /** 会话 -> 输入框中的 @ 块 */
    private final Map<String, List<MentionBlock>> mBlocks = new HashMap<>();

    private static class MentionBlock {
        String userId;
        String name;
        int start;
        int end;
    }

    public static synchronized RongMentionManager getInstance() {
        if (sInstance == null)
            sInstance = new RongMentionManager();
        return sInstance;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getValue() + ";" + targetId;
    }

    private List<MentionBlock> blocks(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        List<MentionBlock> list = mBlocks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mBlocks.put(key, list);
        }
        return list;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        mMentionedInputListener = listener;
    }

    /**
     * 在当前界面的输入框（android.R.id.edit）光标处插入 "@名字 " 并记录。
     */
    public void mentionMember(Conversation.ConversationType type, String targetId, String userId) {
        if (type == null || TextUtils.isEmpty(targetId) || TextUtils.isEmpty(userId))
            return;
        Activity activity = AppClose.getInstance().getCurrActivity();
        View view = activity == null ? null : activity.findViewById(android.R.id.edit);
        if (!(view instanceof EditText))
            return;
        EditText editText = (EditText) view;
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        String name = userInfo != null && !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName()
                : (userId.contains("|") ? userId.substring(0, userId.indexOf("|")) : userId);

        Editable text = editText.getText();
        int cursor = Math.max(editText.getSelectionStart(), 0);
        // 刚输入的 "@" 由选人结果替换
        boolean replaceAt = cursor > 0 && text.charAt(cursor - 1) == '@';
        int start = replaceAt ? cursor - 1 : cursor;
        String mention = "@" + name + " ";

        MentionBlock block = new MentionBlock();
        block.userId = userId;
        block.name = name;
        block.start = start;
        block.end = start + mention.length();
        // 插入会触发 onTextEdit，先把新块之外的位置交给它调整，再登记新块
        text.replace(start, cursor, mention);
        blocks(type, targetId).add(block);
        editText.setSelection(Math.min(block.end, editText.length()));
    }

    /**
     * 输入框文字变化：start 处新增 count 个字符（count 为负表示在 start 之前删除了 -count 个）。
     * 变化之后的块整体移动，与变化重叠的块失效；新输入 "@" 时通知监听者。
     */
    public void onTextEdit(Conversation.ConversationType type, String targetId, int start, int count, String text) {
        List<MentionBlock> list = blocks(type, targetId);
        int from = count >= 0 ? start : start + count;
        int to = start;
        Iterator<MentionBlock> iterator = list.iterator();
        while (iterator.hasNext()) {
            MentionBlock block = iterator.next();
            if (block.start >= to) {
                block.start += count;
                block.end += count;
            } else if (block.end > from) {
                iterator.remove();
            }
        }
        if (count == 1 && text != null && start < text.length() && text.charAt(start) == '@' && mMentionedInputListener != null)
            mMentionedInputListener.onMentionedInput(type, targetId);
    }

    /**
     * 删除键：光标正好在某个 @ 块末尾时，整块删除（留下一个字符交给系统的删除）。
     */
    public void onDeleteClick(Conversation.ConversationType type, String targetId, EditText editText, int cursorPos) {
        for (MentionBlock block : blocks(type, targetId)) {
            if (block.end == cursorPos && block.start < cursorPos - 1 && block.end <= editText.length()) {
                editText.getText().delete(block.start, cursorPos - 1);
                return;
            }
        }
    }

    /** 输入框中 @ 到的人（逗号分隔的用户 id，不带 ryudid），没有时为 null：发消息时写入 extra 的 msg_at_userid */
    public String getMentionedUserIds(Conversation.ConversationType type, String targetId) {
        List<String> ids = new ArrayList<>();
        for (MentionBlock block : blocks(type, targetId)) {
            String id = block.userId.contains("|") ? block.userId.substring(0, block.userId.indexOf("|")) : block.userId;
            if (!ids.contains(id))
                ids.add(id);
        }
        return ids.isEmpty() ? null : TextUtils.join(",", ids);
    }

    /** 清除会话的 @ 记录（输入框清空时） */
    public void clearMentionBlock(Conversation.ConversationType type, String targetId) {
        mBlocks.remove(key(type, targetId));
    }
}
