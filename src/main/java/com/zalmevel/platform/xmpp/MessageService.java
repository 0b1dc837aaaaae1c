package com.zalmevel.platform.xmpp;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ConnectCallBack;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.xmpp.iq.PushRegisterIQ;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.message.ConversationOperationMessage;
import com.talrilia.message.MsgStatusTagMessage;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import io.rong.imlib.MessageTag;
import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import weaver.fw.com.librarydemo.MessageUtils;

/**
 * 消息服务：在登录线程里连接并登录消息服务器，登录后注册推送，
 * 并接收服务器推来的聊天消息（存入本地消息库、通知界面、必要时发通知）。
 *
 * 消息格式：body为消息体JSON（消息内容的JSON加上objectName），
 * 单聊 type=chat，from为对方的 "用户id|ryudid"；群聊 type=groupchat，from为 "群id@服务名/发送人的 用户id|ryudid"。
 * 服务器给消息加 urn:xmpp:time 扩展（stamp为UTC发送时间）。
 */
public class MessageService {
	private static final String TAG = "xmpp";
	private static MessageService instance;

	private ConnectCallBack connectCallBack;
	private Thread loginThread;
	private boolean hasConnectedOnce = false;
	private PacketListener messageListener;

	public static synchronized MessageService getInstance() {
		if (instance == null) {
			instance = new MessageService();
		}
		return instance;
	}

	public void setConnectCallBack(ConnectCallBack callBack) {
		this.connectCallBack = callBack;
	}

	/**
	 * 是否已经成功登录过（登录页重置为false）
	 */
	public void setHasConnectedOnce(boolean hasConnectedOnce) {
		this.hasConnectedOnce = hasConnectedOnce;
	}

	/**
	 * 开始登录（在新线程里），结果交给ConnectCallBack
	 */
	public synchronized void start(final String userName, final String password) {
		destoryLoginThread();
		// 新的登录：电脑端是否在线要重新问（会话列表问）
		Constants.hasPCLoginStatus = false;
		final ConnectCallBack callBack = connectCallBack;
		loginThread = new Thread("xmpp-login") {
			@Override
			public void run() {
				XMPPTCPConnection connection = null;
				try {
					connection = XmppConnection.openConnection();
					if (isInterrupted()) {
						XmppConnection.closeConnection(connection);
						return;
					}
					addListeners(connection);
					connection.login(userName, password, "Android");
					hasConnectedOnce = true;
					LogUtils.showErrorLog(TAG, "login success " + userName);
					registerPush(connection);
					loadServerFunction();
					if (callBack != null && !isInterrupted()) {
						callBack.onConnected();
					}
				} catch (Exception e) {
					LogUtils.showErrorLog(TAG, "login failed " + e);
					XmppConnection.closeConnection(connection);
					if (callBack != null && !isInterrupted()) {
						callBack.onFailed(e);
					}
				}
			}
		};
		loginThread.start();
	}

	/**
	 * 停止登录线程并断开连接（退出登录、切换账号/服务器时）
	 */
	public synchronized void destoryLoginThread() {
		if (loginThread != null) {
			loginThread.interrupt();
			loginThread = null;
		}
		XMPPConnection connection = XmppConnection.getConnection();
		if (connection != null && messageListener != null) {
			connection.removePacketListener(messageListener);
		}
		messageListener = null;
		XmppConnection.closeConnection();
	}

	private void addListeners(XMPPConnection connection) {
		messageListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				try {
					onMessage((org.jivesoftware.smack.packet.Message) packet);
				} catch (Exception e) {
					LogUtils.showErrorLog(TAG, "bad message " + e);
				}
			}
		};
		connection.addPacketListener(messageListener, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		connection.addConnectionListener(new ConnectionListener() {
			@Override
			public void connected(XMPPConnection connection) {
			}

			@Override
			public void authenticated(XMPPConnection connection) {
			}

			@Override
			public void connectionClosed() {
				RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				LogUtils.showErrorLog(TAG, "connection closed on error " + e);
				// 同一账号在别的设备登录：服务器以 <conflict/> 流错误断开本连接
				if (e instanceof XMPPException.StreamErrorException
						&& "conflict".equals(((XMPPException.StreamErrorException) e).getStreamError().getCode())) {
					RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
					return;
				}
				RongIMClient.getInstance().setConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}
		});
	}

	/**
	 * 登录后向消息服务器注册推送（设备、厂商推送token、语言）
	 */
	private void registerPush(XMPPConnection connection) {
		try {
			connection.sendPacket(new PushRegisterIQ(RongContext.getInstance()));
		} catch (Exception e) {
			LogUtils.showErrorLog(TAG, "push register failed " + e);
		}
	}

	/**
	 * 登录后取服务器的功能开关存入Constants："1"为开，数量和文字原样保存
	 */
	private void loadServerFunction() {
		XmppClient.getInstance().getServerFunction(new OnMessageSendStatueCallBack() {
			@Override
			public void onScuccess(String packetId, Object data) {
				JSONObject fun = (JSONObject) data;
				Constants.create_group = "1".equals(fun.optString("create_group"));
				Constants.create_chat = "1".equals(fun.optString("create_chat"));
				Constants.group_limit = fun.optString("group_limit");
				Constants.ding_chat = "1".equals(fun.optString("ding_chat"));
				Constants.ding_func = fun.optString("ding_func");
				Constants.msg_favorite = "1".equals(fun.optString("msg_favorite"));
				Constants.revoke_limit = fun.optString("revoke_limit");
				Constants.del_msg = "1".equals(fun.optString("del_msg"));
				Constants.has_phrase = "1".equals(fun.optString("has_phrase"));
				Constants.group_share = "1".equals(fun.optString("group_share"));
				Constants.private_chat = "1".equals(fun.optString("private_chat"));
				Constants.group_tag = "1".equals(fun.optString("group_tag"));
				Constants.group_chat_disabled = "1".equals(fun.optString("group_chat_disabled"));
				Constants.see_history = fun.optString("see_history");
				Constants.read_state = "1".equals(fun.optString("read_state"));
				Constants.online_state = "1".equals(fun.optString("online_state"));
				Constants.can_shake = "1".equals(fun.optString("can_shake"));
				Constants.can_unite_forward = "1".equals(fun.optString("can_unite_forward"));
				Constants.unite_count = fun.optInt("unite_count");
				Constants.sensitive_word_filter = "1".equals(fun.optString("sensitive_word_filter"));
				Constants.sensitive_word_content = fun.optString("sensitive_word_content");
				Constants.sensitive_word_dealtype = fun.optInt("sensitive_word_dealtype");
			}

			@Override
			public void onFailed(String packetId, Object data) {
				LogUtils.showErrorLog(TAG, "server functions failed " + data);
			}
		});
	}

	/**
	 * 服务器的通知（headline：subject为类别，body为JSON）。
	 * ding：一条必达（发给接收人，也发给发送人自己），记入本地必达表DingWork（必达列表读它）；
	 * ding_reply：必达的一条回复，记入DingReply，并广播Ding_Reply_Update_Tag让打开着的必达详情刷新。
	 */
	private void onNotice(String subject, JSONObject data) {
		SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
		if (db == null) {
			return;
		}
		if ("ding".equals(subject)) {
			String dingId = data.optString("dingId");
			db.delete("DingWork", "service_ding_msgId = ?", new String[]{dingId});
			Map<String, String> row = new HashMap<String, String>();
			row.put("service_ding_msgId", dingId);
			row.put("ding_sendId", data.optString("sendId"));
			row.put("ding_content", data.optString("content"));
			row.put("ding_time", data.optString("operateDate"));
			row.put("ding_reciver", data.optString("unConfirmUserIds"));
			row.put("ding_confirm", data.optString("unConfirmCount"));
			EM_DBHelper.getEMDBHelper().insert("DingWork", row);
		} else if ("ding_reply".equals(subject)) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("servicer_dingId", data.optString("dingId"));
			row.put("reply_user_id", data.optString("userId"));
			row.put("reply_date", data.optString("operateDate"));
			row.put("reply_content", data.optString("content"));
			EM_DBHelper.getEMDBHelper().insert("DingReply", row);
			Intent intent = new Intent("Ding_Reply_Update_Tag");
			intent.putExtra("service_ding_id", data.optString("dingId"));
			intent.setPackage(RongContext.getInstance().getPackageName());
			RongContext.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * 收到服务器推来的消息。没有body的是发送回执（由发送方按包ID处理），这里不管。
	 */
	private void onMessage(org.jivesoftware.smack.packet.Message packet) throws Exception {
		String body = packet.getBody();
		if (TextUtils.isEmpty(body) || packet.getType() == org.jivesoftware.smack.packet.Message.Type.error) {
			return;
		}
		if (packet.getType() == org.jivesoftware.smack.packet.Message.Type.headline) {
			onNotice(packet.getSubject(), new JSONObject(body));
			return;
		}
		JSONObject opBody = new JSONObject(body);
		String objectName = opBody.optString("objectName");
		Message message = new Message();
		MessageContent content = NativeClient.getNativeInstance().renderMessageContent(objectName, body.getBytes("UTF-8"), message);
		String from = packet.getFrom();
		if (packet.getType() == org.jivesoftware.smack.packet.Message.Type.groupchat) {
			message.setConversationType(Conversation.ConversationType.DISCUSSION);
			message.setTargetId(StringUtils.parseName(from));
			message.setSenderUserId(StringUtils.parseResource(from));
		} else {
			message.setConversationType(Conversation.ConversationType.PRIVATE);
			message.setTargetId(StringUtils.parseName(from));
			message.setSenderUserId(StringUtils.parseName(from));
		}
		message.setContent(content);
		message.setObjectName(objectName);
		message.setMessageDirection(Message.MessageDirection.RECEIVE);
		message.setSentStatus(Message.SentStatus.RECEIVED);
		message.setReceivedStatus(new Message.ReceivedStatus(0));
		long sendTime = MessageUtils.getESendTime(packet);
		message.setSentTime(sendTime != 0 ? sendTime : System.currentTimeMillis());
		message.setReceivedTime(System.currentTimeMillis());
		message.setServerMessage(true);
		String extra = opBody.optString("extra");
		if (!TextUtils.isEmpty(extra)) {
			try {
				message.setUId(new JSONObject(extra).optString("msg_id"));
			} catch (Exception e) {
				LogUtils.showErrorLog(TAG, "extra is not json");
			}
		}
		// extra 中没有 msg_id 时，服务器以包ID为消息id
		if (TextUtils.isEmpty(message.getUId())) {
			message.setUId(TextUtils.isEmpty(opBody.optString("msgid")) ? packet.getPacketID() : opBody.optString("msgid"));
		}
		if (content instanceof ConversationOperationMessage) {
			onConversationOperation((ConversationOperationMessage) content);
		}
		// 对方读了我发的消息（content为消息id）：向服务器取这条消息的已读情况，消息行随 Msg_Read_Status_Change 更新
		if (content instanceof MsgStatusTagMessage && !TextUtils.isEmpty(opBody.optString("content"))) {
			ArrayList<String> msgIds = new ArrayList<String>();
			msgIds.add(opBody.optString("content"));
			MessageUtils.getAndInsertMessageReadCountData(message.getTargetId(), msgIds);
		}
		// 指令消息（flag为NONE）不存储
		MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
		if (tag == null || tag.flag() != MessageTag.NONE) {
			RongIMClient client = RongIMClient.getInstance();
			if (TextUtils.isEmpty(client.getCurrentUserId())) {
				client.connect(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""));
			}
			client.insertMessage(message);
		}
		RongContext.getInstance().getEventBus().post(message);
		String text = opBody.optString("content");
		if (TextUtils.isEmpty(text)) {
			text = "[新消息]";
		}
		PushManager.getInstance().pushMessage(RongContext.getInstance(), text, message);
	}

	/**
	 * 自己的终端发来的会话操作（extra为 {targetid, optype, opvalue}）：delmsg 删除本地的该条消息，打开的会话界面移除该行
	 */
	private void onConversationOperation(ConversationOperationMessage operation) {
		try {
			JSONObject op = new JSONObject(operation.getExtra());
			if (!"delmsg".equals(op.optString("optype"))) {
				return;
			}
			String targetId = op.optString("targetid");
			String udid = op.optString("opvalue");
			RongIMClient client = RongIMClient.getInstance();
			if (!TextUtils.isEmpty(client.getCurrentUserId())) {
				client.deleteMessagesByUId(targetId, new String[]{udid});
			}
			RongContext.getInstance().getEventBus().post(new Event.OperationMessageDeleEvent(targetId, udid));
		} catch (Exception e) {
			LogUtils.showErrorLog(TAG, "bad conversation operation " + e);
		}
	}

	/**
	 * UTC时间字符串转为本地的毫秒时间，解析失败返回0
	 */
	public static long utc2Local(String utcTime, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(utcTime).getTime();
		} catch (Exception e) {
			LogUtils.showErrorLog(TAG, "utc2Local failed " + utcTime);
			return 0;
		}
	}
}
