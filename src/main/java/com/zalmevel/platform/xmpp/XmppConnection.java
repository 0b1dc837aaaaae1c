package com.zalmevel.platform.xmpp;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.platform.util.LogUtils;
import com.talrilia.imkit.RongContext;

import org.apache.commons.lang3.math.NumberUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 到消息服务器(Openfire)的XMPP连接（进程内只有一个）。
 * 消息服务器的主机、端口和服务名由服务器在取消息令牌时下发（xmpp_host、xmpp_port、xmpp_domain，
 * 和消息账号一起存在 RongContext 的 sharedPreferences 里）；没有下发时为当前服务地址的主机、端口5222、服务名为主机名。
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
		SharedPreferences pref = RongContext.getInstance().sharedPreferences;
		String host = pref.getString("xmpp_host", "");
		if (TextUtils.isEmpty(host)) {
			host = Uri.parse(RongContext.getInstance().getCurrentServiceUrl()).getHost();
		}
		int port = NumberUtils.toInt(pref.getString("xmpp_port", ""), XMPP_PORT);
		String domain = pref.getString("xmpp_domain", "");
		if (TextUtils.isEmpty(domain)) {
			domain = host;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setReconnectionAllowed(false);
		config.setSendPresence(true);
		config.setRosterLoadedAtLogin(false);
		XMPPTCPConnection conn = new XMPPTCPConnection(config);
		conn.connect();
		connection = conn;
		return conn;
	}

	/**
	 * 关闭 conn，仅当它仍是当前连接时（之后的登录已打开的连接不动）
	 */
	static synchronized void closeConnection(XMPPConnection conn) {
		if (conn != null && conn == connection) {
			closeConnection();
		}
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
