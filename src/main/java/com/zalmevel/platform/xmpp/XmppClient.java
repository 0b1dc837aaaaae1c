package com.zalmevel.platform.xmpp;

import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.iq.CreateVoiceIQ;
import com.zalmevel.platform.xmpp.iq.GetBiDaMessageCountIQ;
import com.zalmevel.platform.xmpp.iq.GetConversationIQ;
import com.zalmevel.platform.xmpp.iq.GetDiscussionByMemberIdsIQ;
import com.zalmevel.platform.xmpp.iq.GetDiscussionFlagIQ;
import com.zalmevel.platform.xmpp.iq.GetGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.GetHistoryMessagesIQ;
import com.zalmevel.platform.xmpp.iq.GetMessageByTypeIQ;
import com.zalmevel.platform.xmpp.iq.GetMessageReadInfoIQ;
import com.zalmevel.platform.xmpp.iq.GetMyConversationAllIQ;
import com.zalmevel.platform.xmpp.iq.GetNoticesIQ;
import com.zalmevel.platform.xmpp.iq.GetUniteMessageIQ;
import com.zalmevel.platform.xmpp.iq.GetUserOnLineStatusIQ;
import com.zalmevel.platform.xmpp.iq.PCLoginMsgIQ;
import com.zalmevel.platform.xmpp.iq.RequestAllHistoryMessageIQ;
import com.zalmevel.platform.xmpp.iq.SaveUniteMessageIQ;
import com.zalmevel.platform.xmpp.iq.SearchMessageContainsIQ;
import com.zalmevel.platform.xmpp.iq.SearchMessageIQ;
import com.zalmevel.platform.xmpp.iq.SetAppPushIQ;
import com.zalmevel.platform.xmpp.iq.SetNoticeIQ;
import com.zalmevel.platform.xmpp.iq.requestGroupPerssmionIQ;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 通过XMPP向消息服务器发请求：每个方法发出对应的IQ（com.zalmevel.platform.xmpp.iq），
 * 在后台线程等服务器按包ID回复，把回复里的JSON交给回调。
 * 服务器的回复是 type=result 的IQ，子元素里是JSON文本；type=error或超时算失败。
 * 发送聊天消息时，服务器用同一包ID的回执消息（带urn:xmpp:time发送时间）表示已收到。
 */
public class XmppClient {
	private static final String TAG = "xmpp";
	private static XmppClient instance;
	private ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized XmppClient getInstance() {
		if (instance == null) {
			instance = new XmppClient();
		}
		return instance;
	}

	// ------------------------------------------------------------ 聊天消息

	/**
	 * 单聊消息，targetId为对方的 "用户id|ryudid"
	 */
	public void sendSingleMessage(String targetId, MessageContent content, OnMessageSendStatueCallBack callBack) {
		sendChatMessage(targetId, org.jivesoftware.smack.packet.Message.Type.chat, content, callBack);
	}

	/**
	 * 群（讨论组）消息，targetId为群id
	 */
	public void sendMulMessage(String targetId, MessageContent content, OnMessageSendStatueCallBack callBack) {
		sendChatMessage(targetId, org.jivesoftware.smack.packet.Message.Type.groupchat, content, callBack);
	}

	private void sendChatMessage(final String targetId, final org.jivesoftware.smack.packet.Message.Type type,
			final MessageContent content, final OnMessageSendStatueCallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String packetId = StringUtil.getUid();
				try {
					XMPPConnection connection = connection();
					org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
					message.setPacketID(packetId);
					message.setType(type);
					message.setTo(targetId + "@" + connection.getServiceName());
					JSONObject body = new JSONObject(new String(content.encode(), "UTF-8"));
					MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
					if (tag != null) {
						body.put("objectName", tag.value());
					}
					message.setBody(body.toString());
					Packet reply = sendAndWait(connection, message);
					if (reply instanceof org.jivesoftware.smack.packet.Message
							&& ((org.jivesoftware.smack.packet.Message) reply).getType() != org.jivesoftware.smack.packet.Message.Type.error) {
						callBack(callBack, true, packetId, reply);
					} else {
						callBack(callBack, false, packetId, reply);
					}
				} catch (Exception e) {
					LogUtils.showErrorLog(TAG, "send message failed " + e);
					callBack(callBack, false, packetId, e);
				}
			}
		});
	}

	// ------------------------------------------------------------ 请求

	/**
	 * 发起语音沟通（服务器向userList推送alert）
	 */
	public void CreateVoice(String alert, List<String> userList, OnMessageSendStatueCallBack callBack) {
		request(new CreateVoiceIQ(alert, userList), IQ.Type.SET, callBack);
	}

	public void getConversationFromOpenfire(String pageSize, String lasttime, OnMessageSendStatueCallBack callBack) {
		request(new GetConversationIQ(pageSize, lasttime), IQ.Type.GET, callBack);
	}

	/**
	 * 查找由这些成员组成的群
	 */
	public void getDiscussionByIds(List<String> memberIds, OnMessageSendStatueCallBack callBack) {
		request(new GetDiscussionByMemberIdsIQ(memberIds), IQ.Type.GET, callBack);
	}

	public void getDiscussionFlag(String groupId, OnMessageSendStatueCallBack callBack) {
		request(new GetDiscussionFlagIQ(groupId), IQ.Type.GET, callBack);
	}

	/**
	 * 群的信息和成员
	 */
	public void getGroupMembers(String groupId, OnMessageSendStatueCallBack callBack) {
		request(new GetGroupMembersIQ(groupId), IQ.Type.GET, callBack);
	}

	/**
	 * 必达（ding）相关请求：确认、回复、查询，type由调用方给出
	 */
	public void getMessageNewReadCountFromOpenFire(OnMessageSendStatueCallBack callBack, Map<String, String> params, IQ.Type type) {
		request(new GetBiDaMessageCountIQ(params), type, callBack);
	}

	/**
	 * 消息的已读/未读人员
	 */
	public void getMessageUnreadInfoData(List<String> msgIds, OnMessageSendStatueCallBack callBack) {
		request(new GetMessageReadInfoIQ(msgIds), IQ.Type.GET, callBack);
	}

	public void getMessagesByObjectName(String targetType, String fromUserId, String targetId, long endTime, int pageSize,
			int pageNumber, String msgType, OnMessageSendStatueCallBack callBack) {
		request(new GetMessageByTypeIQ(targetType, fromUserId, targetId, endTime, pageSize, pageNumber, msgType), IQ.Type.GET, callBack);
	}

	/**
	 * 我的群组（可按群名搜索，分页）：每页 pageSize 个，第 pageNumber 页
	 */
	public void getMyConversationDataForAddress(String groupName, int pageSize, int pageNumber, OnMessageSendStatueCallBack callBack) {
		request(new GetMyConversationAllIQ(groupName, pageSize, pageNumber), IQ.Type.GET, callBack);
	}

	/**
	 * 服务器的功能开关（建群、群标签、必达、新成员可看的历史条数等）
	 */
	public void getServerFunction(OnMessageSendStatueCallBack callBack) {
		request(new requestGroupPerssmionIQ(), IQ.Type.GET, callBack);
	}

	/**
	 * 群公告列表
	 */
	public void getNoticesById(String groupId, OnMessageSendStatueCallBack callBack) {
		request(new GetNoticesIQ(groupId), IQ.Type.GET, callBack);
	}

	public void getRecentHistoryMessage(String targetType, String fromUserId, String targetId, long lastTime, String pageSize,
			OnMessageSendStatueCallBack callBack) {
		request(new GetHistoryMessagesIQ(targetType, fromUserId, targetId, lastTime, pageSize), IQ.Type.GET, callBack);
	}

	public void getSearchHistoryMessage(String keyword, String targetType, String fromUserId, String targetId, long startTime,
			int pageSize, int pageNumber, OnMessageSendStatueCallBack callBack) {
		request(new SearchMessageIQ(targetType, fromUserId, targetId, startTime, pageSize, pageNumber, keyword), IQ.Type.GET, callBack);
	}

	/**
	 * 搜索包含关键字的聊天记录（调用方依次给出关键字、自己的用户id、每页条数、页码）
	 */
	public void getSearchMessageContains(String keyword, String userId, int pageSize, int pageNumber, OnMessageSendStatueCallBack callBack) {
		request(new SearchMessageContainsIQ(keyword, userId, pageSize, pageNumber), IQ.Type.GET, callBack);
	}

	public void getUserOnLineStatus(List<String> userIds, OnMessageSendStatueCallBack callBack) {
		request(new GetUserOnLineStatusIQ(userIds), IQ.Type.GET, callBack);
	}

	public void requestAllHistoryMessage(String keyword, String targetType, String fromUserId, String targetId, long endTime,
			int pageSize, int pageNumber, OnMessageSendStatueCallBack callBack) {
		request(new RequestAllHistoryMessageIQ(targetType, fromUserId, targetId, endTime, pageSize, pageNumber, keyword), IQ.Type.GET,
				callBack);
	}

	/**
	 * 保存合并转发的消息，服务器返回合并后的id
	 */
	public void saveUniteMessage(List<String> msgIds, OnMessageSendStatueCallBack callBack) {
		request(new SaveUniteMessageIQ(msgIds), IQ.Type.SET, callBack);
	}

	/**
	 * 合并转发的聊天记录：服务器返回其中的各条消息（history）
	 */
	public void getUniteMessage(String uniteMsgId, OnMessageSendStatueCallBack callBack) {
		request(new GetUniteMessageIQ(uniteMsgId), IQ.Type.GET, callBack);
	}

	/**
	 * 手机是否接收推送
	 */
	public void setAppMessagePushSetting(String isPush, OnMessageSendStatueCallBack callBack) {
		request(new SetAppPushIQ(isPush), IQ.Type.SET, callBack);
	}

	/**
	 * 保存群公告
	 */
	public void setNoticeToServer(JSONObject data, OnMessageSendStatueCallBack callBack) {
		request(new SetNoticeIQ(data), IQ.Type.SET, callBack);
	}

	/**
	 * PC端登录状态：login查询，close让PC端下线
	 */
	public void setPCloginstatus(String key, OnMessageSendStatueCallBack callBack) {
		request(new PCLoginMsgIQ(key), IQ.Type.SET, callBack);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private void request(final IQ iq, final IQ.Type type, final OnMessageSendStatueCallBack callBack) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String packetId = iq.getPacketID();
				try {
					iq.setType(type);
					Packet reply = sendAndWait(connection(), iq);
					if (reply instanceof IQ && ((IQ) reply).getType() == IQ.Type.RESULT) {
						callBack(callBack, true, packetId, parseJson((IQ) reply));
					} else {
						callBack(callBack, false, packetId, reply);
					}
				} catch (Exception e) {
					LogUtils.showErrorLog(TAG, "request failed " + e);
					callBack(callBack, false, packetId, e);
				}
			}
		});
	}

	private static XMPPConnection connection() throws Exception {
		XMPPConnection connection = XmppConnection.getConnection();
		if (connection == null || !connection.isConnected()) {
			throw new Exception("xmpp not connected");
		}
		return connection;
	}

	/**
	 * 发出后等待同一包ID的回复；超时没有回复或回复出错时抛出异常
	 */
	private static Packet sendAndWait(XMPPConnection connection, Packet packet) throws Exception {
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			connection.sendPacket(packet);
			return collector.nextResultOrThrow(SmackConfiguration.getDefaultPacketReplyTimeout());
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 回复子元素里的JSON：JSONObject，或JSONArray（如在线状态）；没有JSON时为空的JSONObject
	 */
	private static Object parseJson(IQ reply) throws Exception {
		CharSequence xml = reply.getChildElementXML();
		String text = xml == null ? "" : unescape(xml.toString());
		int objStart = text.indexOf('{');
		int arrStart = text.indexOf('[');
		if (arrStart >= 0 && (objStart < 0 || arrStart < objStart)) {
			int end = text.lastIndexOf(']');
			if (end > arrStart) {
				return new JSONArray(text.substring(arrStart, end + 1));
			}
		}
		int end = text.lastIndexOf('}');
		if (objStart >= 0 && end > objStart) {
			return new JSONObject(text.substring(objStart, end + 1));
		}
		return new JSONObject();
	}

	/** Escapes &, < and > in the text an IQ carries as its XML content; unescape reverses it. */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		return text.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/**
	 * 回调在主线程执行：调用方在回调里直接更新界面
	 */
	private static void callBack(final OnMessageSendStatueCallBack callBack, final boolean success, final String packetId, final Object obj) {
		if (callBack == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callBack.onScuccess(packetId, obj);
				} else {
					callBack.onFailed(packetId, obj);
				}
			}
		});
	}
}
