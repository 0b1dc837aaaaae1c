package com.zalmevel.platform.xmpp;

import android.net.Uri;

import com.zalmevel.platform.util.LogUtils;
import com.talrilia.imkit.RongContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 到消息服务器(Openfire)的XMPP连接（进程内只有一个）。
 * 消息服务器与当前服务地址是同一主机，端口5222，服务名为主机名。
 */
public class XmppConnection {
	private static final int XMPP_PORT = 5222;
	private static XMPPTCPConnection connection;

	public static synchronized XMPPConnection getConnection() {
		return connection;
	}

	public static boolean isConnected() {
		XMPPConnection conn = getConnection();
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/**
	 * 连接当前服务地址所在主机的消息服务器（先关闭旧的连接）
	 */
	static synchronized XMPPTCPConnection openConnection() throws Exception {
		closeConnection();
		String host = Uri.parse(RongContext.getInstance().getCurrentServiceUrl()).getHost();
		ConnectionConfiguration config = new ConnectionConfiguration(host, XMPP_PORT, host);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		config.setSendPresence(true);
		config.setRosterLoadedAtLogin(false);
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.connect();
		connection = conn;
		return conn;
	}

	public static synchronized void closeConnection() {
		if (connection != null) {
			try {
				if (connection.isConnected()) {
					connection.disconnect();
				}
			} catch (Exception e) {
				LogUtils.showErrorLog("xmpp", "closeConnection " + e);
			}
			connection = null;
		}
	}
}
