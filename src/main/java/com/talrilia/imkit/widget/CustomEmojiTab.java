package com.talrilia.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.adapter.EmoticonTabAdapter;
import com.talrilia.message.ImageMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 服务器下发的自定义表情包(Constants.emojiData 中的一项).
 * 表情是图片地址, 点击后作为图片消息直接发到当前会话.
 * 表情包格式: {"name": 标签文字, "icon": 标签图标地址, "list": [图片地址 或 {"url": 图片地址}]}.
 */
public class CustomEmojiTab implements EmoticonTabAdapter.IEmoticonTab {

    private final String mName;
    private final String mIcon;
    private final List<String> mUrls = new ArrayList<>();
    private final Conversation.ConversationType mConversationType;
    private final String mTargetId;

    public CustomEmojiTab(JSONObject data, Conversation.ConversationType conversationType, String targetId) {
        mConversationType = conversationType;
        mTargetId = targetId;
        mName = data.optString("name");
        mIcon = data.optString("icon");
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                String url = item != null ? item.optString("url") : list.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    mUrls.add(url);
                }
            }
        }
    }

    @Override
    public View obtainTabIcon(Context context) {
        if (!TextUtils.isEmpty(mIcon)) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context.getApplicationContext()).load(mIcon).into(icon);
            return icon;
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setText(mName);
        return text;
    }

    @Override
    public View obtainTabPager(final Context context) {
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public Object getItem(int position) {
                return mUrls.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(context);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                Glide.with(context.getApplicationContext()).load(mUrls.get(position)).into(imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendEmoji(mUrls.get(position));
            }
        });
        return gridView;
    }

    private void sendEmoji(String url) {
        ImageMessage imageMessage = ImageMessage.obtain();
        imageMessage.setRemoteUri(Uri.parse(url));
        imageMessage.setThumUri(Uri.parse(url));
        RongIM.getInstance().sendMessage(mConversationType, mTargetId, imageMessage, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
            }

            @Override
            public void onSuccess(Integer messageId) {
            }
        });
    }
}
