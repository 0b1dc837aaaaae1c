package weaver.fw.com.request;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.talrilia.imkit.RongContext;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息相关的公共请求
 */
public class CommonMessageRequest {

    /**
     * 请求失败（服务器返回错误、超时或未连接）
     */
    public static final int ERROR_REQUEST_FAILED = -1;

    /**
     * 服务器返回的群信息无法解析
     */
    public static final int ERROR_PARSE = -2;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取讨论组（群）信息。不强制同步且缓存中已有时直接返回缓存，否则通过 XMPP 向服务器查询群信息和成员，
     * 结果写入 RongContext 的讨论组缓存。回调在主线程执行。
     *
     * @param discussionId 群id
     * @param forceSync    是否强制从服务器同步
     */
    public static void getDiscussRequest(final String discussionId, boolean forceSync, final CommonRequestCallback<Discussion, Integer> callback) {
        if (!forceSync) {
            Discussion cache = RongContext.getInstance().getCacheDiscussInfo().get(discussionId);
            if (cache != null) {
                if (callback != null) {
                    callback.onSuccess(cache);
                }
                return;
            }
        }
        XmppClient.getInstance().getGroupMembers(discussionId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String packetId, Object obj) {
                Discussion discussion = null;
                try {
                    discussion = parseDiscussion(discussionId, (JSONObject) obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (discussion == null) {
                    postFail(callback, ERROR_PARSE);
                    return;
                }
                RongContext.getInstance().getCacheDiscussInfo().put(discussionId, discussion);
                // 输入区域按这份缓存判断群是否全员禁言
                RongContext.getInstance().getCacheGroupNoTalk().put(discussionId, discussion.isDisableWords());
                RongContext.getInstance().getCacheSyncDiscussionMember().put(discussionId, System.currentTimeMillis());
                final Discussion result = discussion;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String packetId, Object obj) {
                postFail(callback, ERROR_REQUEST_FAILED);
            }
        });
    }

    /**
     * 发送一个群操作请求（http://zalmevel.com.cn/group 的 IQ，type=set）并等待应答。
     * 应答为 result 且 errcode 为空或 "0" 时成功（回调应答的 JSON），否则失败。回调在主线程执行。
     */
    public static void sendGroupRequest(final IQ iq, final CommonRequestCallback<JSONObject, Integer> callback) {
        RongContext.getInstance().executorBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    XMPPConnection connection = XmppConnection.getConnection();
                    if (connection != null && connection.isConnected()) {
                        iq.setType(IQ.Type.SET);
                        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
                        try {
                            connection.sendPacket(iq);
                            Packet reply = collector.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
                            if (reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.RESULT) {
                                json = parseReply((IQ) reply);
                            }
                        } finally {
                            collector.cancel();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String errcode = json == null ? null : ActivityUtil.getDataFromJson(json, "errcode");
                final JSONObject result = json;
                final boolean success = json != null && ("".equals(errcode) || "0".equals(errcode));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(ERROR_REQUEST_FAILED);
                        }
                    }
                });
            }
        });
    }

    private static JSONObject parseReply(IQ reply) {
        CharSequence xml = reply.getChildElementXML();
        String text = xml == null ? "" : xml.toString().replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        try {
            return start >= 0 && end > start ? new JSONObject(text.substring(start, end + 1)) : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void postFail(final CommonRequestCallback<Discussion, Integer> callback, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(code);
                }
            }
        });
    }

    /**
     * 群信息应答（字段见 ActivityUtil.getXmppCallbackData）：groupId、groupName、members、admins（群主）、
     * createUser（创建人）、groupManagers（管理员，JSON 数组文本）、seeHistoryMsg，以及开关 isDisableWords、
     * isCommonMembersAddGroupUser、isDRCodeAddGroupUser（"1" 为开）
     */
    private static Discussion parseDiscussion(String discussionId, JSONObject json) throws Exception {
        if (json == null) {
            return null;
        }
        String errcode = ActivityUtil.getDataFromJson(json, "errcode");
        if (!"".equals(errcode) && !"0".equals(errcode)) {
            return null;
        }
        Map<String, String> map = ActivityUtil.getXmppCallbackData(json);
        String groupId = map.get("groupId");
        String owner = map.get("admins");
        if (owner == null || owner.length() == 0) {
            owner = map.get("createUser");
        }
        Discussion discussion = new Discussion(groupId == null || groupId.length() == 0 ? discussionId : groupId,
                map.get("groupName"), owner, qualified(toList(map.get("members"))));
        discussion.setAdmins(qualified(toList(map.get("groupManagers"))));
        discussion.setSeeHistoryMsg(map.get("seeHistoryMsg"));
        discussion.setDisableWords(isOn(map.get("isDisableWords")));
        discussion.setCommonMembersAddGroupUser(isOn(map.get("isCommonMembersAddGroupUser")));
        discussion.setDRCodeAddGroupUser(isOn(map.get("isDRCodeAddGroupUser")));
        return discussion;
    }

    private static boolean isOn(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * 成员和管理员在应用里是消息id "用户id|ryudid"（群设置、管理员判断都按这个形式比较），服务器给的纯用户id补上后缀
     */
    private static List<String> qualified(List<String> ids) {
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        List<String> list = new ArrayList<String>();
        for (String id : ids) {
            list.add(id.contains("|") || ryudid.length() == 0 ? id : id + "|" + ryudid);
        }
        return list;
    }

    /**
     * JSON 数组文本（或逗号分隔的文本）转成列表
     */
    private static List<String> toList(String text) {
        List<String> list = new ArrayList<String>();
        if (text == null || text.trim().length() == 0) {
            return list;
        }
        String value = text.trim();
        if (value.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String item : value.split(",")) {
            if (item.trim().length() > 0) {
                list.add(item.trim());
            }
        }
        return list;
    }
}
