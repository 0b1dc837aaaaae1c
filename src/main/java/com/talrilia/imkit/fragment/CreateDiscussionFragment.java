package com.talrilia.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.talrilia.common.CameraTool;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.RoundText;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.ChangeGroupIconIQ;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Node;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.util.LanguageUtil;

/**
 * 建群界面: 群头像, 群名称, 成员(来自 HrmManager)以及加人/减人按钮.
 * 加人/减人交给 RongContext 中的 CreateGroupSettingListener(即所在的建群界面)处理,
 * 选人结果回来后由它调用 {@link #notifyDataFromHrm}; 群头像上传后由它调用 {@link #updateChatIcon}.
 */
public class CreateDiscussionFragment extends Fragment {

    private static final int REQUEST_ALBUM = 188;
    private static final int REQUEST_REMOVE = 2020;

    private final LinkedHashMap<String, Node> mMembers = new LinkedHashMap<>();
    private final List<Node> mShown = new ArrayList<>();
    private MemberAdapter mAdapter;
    private ImageView mIcon;
    private EditText mName;
    private String mIconMediaId;

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(15), dp(15), dp(15), dp(15));

        LinearLayout head = new LinearLayout(context);
        head.setGravity(Gravity.CENTER_VERTICAL);
        mIcon = new ImageView(context);
        mIcon.setBackgroundColor(Color.parseColor("#E5E5E5"));
        mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseIcon();
            }
        });
        head.addView(mIcon, new LinearLayout.LayoutParams(dp(56), dp(56)));
        mName = new EditText(context);
        mName.setSingleLine(true);
        mName.setHint(LanguageUtil.getText(context, "group_name"));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = dp(10);
        head.addView(mName, nameParams);
        root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setVerticalSpacing(dp(10));
        mAdapter = new MemberAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.CreateGroupSettingListener listener = RongContext.getInstance().getmCreateGroupSettingListener();
                if (listener == null) {
                    return;
                }
                if (position == mShown.size()) {
                    listener.onCreateGroupAddMemberClick(getActivity(), new LinkedHashMap<>(mMembers));
                } else if (position == mShown.size() + 1) {
                    listener.onCreateGroupRemoveMemberClick(getActivity(), new LinkedHashMap<>(mMembers));
                }
            }
        });
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        gridParams.topMargin = dp(15);
        root.addView(grid, gridParams);

        Button create = new Button(context);
        create.setText(LanguageUtil.getText(context, "create_group"));
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDiscussion();
            }
        });
        root.addView(create, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        notifyDataFromHrm(null, true);
        return root;
    }

    /**
     * 刷新成员.
     *
     * @param members 新的成员, 为 null 时取 HrmManager 中已选的人.
     * @param refresh 是否立即刷新界面.
     */
    public void notifyDataFromHrm(Map<String, Node> members, boolean refresh) {
        mMembers.clear();
        mMembers.putAll(members != null ? members : HrmManager.getManager().getData());
        mShown.clear();
        mShown.addAll(mMembers.values());
        if (refresh && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 群头像已上传.
     *
     * @param mediaId 上传后的 media_id.
     * @param path    本地图片路径, 用于显示.
     * @param type    头像类型, 0 为自定义图片.
     */
    public void updateChatIcon(String mediaId, String path, int type) {
        mIconMediaId = mediaId;
        if (mIcon != null && !TextUtils.isEmpty(path)) {
            Glide.with(this).load(new File(path)).into(mIcon);
        }
    }

    private void chooseIcon() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String[] items = {LanguageUtil.getText(activity, "taking_pictures"), LanguageUtil.getText(activity, "album")};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both results go to the hosting screen (105 camera, 188 album), which uploads the
                // picture and then calls updateChatIcon.
                if (which == 0) {
                    CameraTool cameraTool = CameraTool.getInstance(activity);
                    cameraTool.setUseTimeName(true);
                    cameraTool.takePicture();
                } else {
                    PictureSelector.create(activity)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(PictureConfig.SINGLE)
                            .forResult(REQUEST_ALBUM);
                }
            }
        }).show();
    }

    private String nodeName(Node node) {
        String name = node.name;
        if (TextUtils.isEmpty(name) && node instanceof PersonNode) {
            name = ((PersonNode) node).baseUserName;
        }
        return name == null ? "" : name;
    }

    private void createDiscussion() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SharedPreferences sp = RongContext.getInstance().sharedPreferences;
        String ryudid = sp.getString("ryudid", "");
        String myId = null;
        try {
            myId = WeaverApplication.config.contacts.userId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Node node : mMembers.values()) {
            if (node.id == null || node.id.equals(myId)) {
                continue;
            }
            ids.add(node.id + "|" + ryudid);
            names.add(nodeName(node));
        }
        if (ids.isEmpty()) {
            Toast.makeText(activity, LanguageUtil.getText(activity, "no_selected_people"), Toast.LENGTH_SHORT).show();
            return;
        }
        String name = mName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // Without a typed name, the group is named after its first members.
            name = TextUtils.join(",", names.size() > 3 ? names.subList(0, 3) : names);
        }
        final String groupName = name;
        RongIM.getInstance().createDiscussion(groupName, ids, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                if (!TextUtils.isEmpty(mIconMediaId)) {
                    sendGroupIcon(discussionId, mIconMediaId);
                }
                HrmManager.getManager().clear();
                RongIM.getInstance().startDiscussionChat(activity, discussionId, groupName);
                activity.finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Toast.makeText(activity, LanguageUtil.getText(activity, "create_group_failure"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 新群建好后设置上传的群头像(头像以 media_id 保存).
     */
    private void sendGroupIcon(final String groupId, final String mediaId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XMPPConnection connection = XmppConnection.getConnection();
                    if (connection != null && connection.isConnected()) {
                        ChangeGroupIconIQ iq = new ChangeGroupIconIQ(groupId, mediaId);
                        iq.setType(IQ.Type.SET);
                        connection.sendPacket(iq);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REMOVE && resultCode == Activity.RESULT_OK) {
            notifyDataFromHrm(null, true);
        }
    }

    /**
     * 成员格子, 末尾是加人和减人两个按钮.
     */
    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mShown.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            return position < mShown.size() ? mShown.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            RoundText avatar = new RoundText(context);
            avatar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            if (position < mShown.size()) {
                Node node = mShown.get(position);
                String text = nodeName(node);
                avatar.setText(text.length() > 2 ? text.substring(text.length() - 2) : text);
                avatar.setBackgroundColor(node.show_color);
                name.setText(text);
            } else {
                avatar.setText(position == mShown.size() ? "+" : "-");
                avatar.setBackgroundColor(Color.parseColor("#BBBBBB"));
            }
            item.addView(avatar, new LinearLayout.LayoutParams(dp(44), dp(44)));
            item.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return item;
        }
    }
}
