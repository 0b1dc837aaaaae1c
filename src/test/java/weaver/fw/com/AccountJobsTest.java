package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrilia.imkit.RongIM;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.XmppConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import standin.StandInServer;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Accounts and sessions, run from
 * MainActivity's Me tab and its settings against the server stand-in, the way a user gets there.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A relaunch while logged in goes straight to MainActivity; once logged out, to the login screen. Log out
     * from the Me tab. The account history on the server screen: pick, delete. A relaunch with a session the
     * server has ended: 42001 logs out.
     */
    @Test
    public void meTabLogoutKeepsTheAccountHistoryAndARelaunchFindsTheSessionEnded() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");

            // The launcher again while MainActivity runs: the splash closes at once.
            Activity splash = AppStartTest.open(launcher());
            assertTrue(splash.isFinishing());
            main.finish();
            main = (MainActivity) LoggedIn.followTo(AppStartTest.open(launcher()), MainActivity.class);

            Activity serverScreen = logOutFromMeTab(main);
            assertNull(OkHttpHelper.getInstance(main).getAccess_token());

            // The account just used is offered on the server screen; picking it fills the address.
            EditText address = (EditText) serverScreen.findViewById(R.id.server_edit);
            address.setText("");
            ListView rows = history(serverScreen);
            assertEquals(1, rows.getAdapter().getCount());
            rows.performItemClick(null, 0, 0);
            assertEquals(server.serverUrl().replace("/emp", ""), address.getText().toString());
            serverScreen.findViewById(R.id.btn_login).performClick();
            LoginActivity login = (LoginActivity) LoggedIn.followTo(serverScreen, LoginActivity.class);
            assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_username)).getText().toString());

            LoggedIn.typeAndLogin(login, "lisi", "ls123456");
            main = (MainActivity) LoggedIn.followTo(login, MainActivity.class);
            serverScreen = logOutFromMeTab(main);
            rows = history(serverScreen);
            assertEquals(2, rows.getAdapter().getCount());
            View newest = rows.getAdapter().getView(0, null, rows);
            assertEquals("lisi", ((TextView) newest.findViewById(R.id.user_name)).getText().toString());
            LoggedIn.idle();
            Steps.touch(rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.delete_server));
            final ListView shown = rows;
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return shown.getAdapter().getCount() == 1;
                }
            });
            assertEquals(1, rows.getAdapter().getCount());
            assertEquals("lisi", accounts(server).get(0).get("kogh"));

            // Logging out from the Me tab leaves the app's own logged-in state: the next launch opens MainActivity,
            // whose requests the server refuses (42001), and the app logs out to the login screen.
            main = (MainActivity) LoggedIn.followTo(AppStartTest.open(launcher()), MainActivity.class);
            Steps.waitForToast("登录已过期，请重新登录:42001");
            LoggedIn.followTo(main, LoginActivity.class);
            assertTrue(main.isFinishing());
            assertTrue(WeaverApplication.mPref.getBoolean("isLogOut", false));
            // The refused requests return: no task of the app's pool is left waiting after the notice.
            final java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return tasks.getActiveCount() == 0;
                }
            });
            assertEquals(0, tasks.getActiveCount());

            // Logged out with the server kept: the next launch checks that server and opens the login screen.
            LoggedIn.followTo(AppStartTest.open(launcher()), LoginActivity.class);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Log out from settings. Switch to the current account, to one without and one with a saved password,
     * then log out to add another.
     */
    @Test
    public void switchingAccountsFromSettings() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "lisi", "ls123456");
            SettingActivity settings = settings(main);
            settings.findViewById(R.id.logout_layout).performClick();
            Steps.tapInDialog("退出登录");
            LoginActivity login = (LoginActivity) LoggedIn.followTo(settings, LoginActivity.class);
            assertTrue(WeaverApplication.mPref.getBoolean("isLogOut", false));
            assertNull(OkHttpHelper.getInstance(login).getAccess_token());

            Steps.touch(login.findViewById(R.id.save_password_layout));
            LoggedIn.typeAndLogin(login, "zhangsan", "zs123456");
            main = (MainActivity) LoggedIn.followTo(login, MainActivity.class);

            SwitchAccountActivity switcher = switcher(main);
            ListView rows = (ListView) switcher.findViewById(R.id.list_view);
            assertEquals(2, rows.getAdapter().getCount());
            rows.performItemClick(null, 0, 0);
            Steps.waitForToast("已经是当前账号");

            // lisi's password was not saved: the app logs out and asks for it on the login screen.
            rows.performItemClick(null, 1, 1);
            Steps.tapInDialog("确定");
            Steps.waitForToast(WeaverApplication.application.getString(R.string.no_password_to_login));
            login = (LoginActivity) LoggedIn.followTo(switcher, LoginActivity.class);
            assertEquals("lisi", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
            assertEquals("", ((EditText) login.findViewById(R.id.et_userpassword)).getText().toString());
            LoggedIn.typeAndLogin(login, "lisi", "ls123456");
            main = (MainActivity) LoggedIn.followTo(login, MainActivity.class);
            assertEquals("1002", WeaverApplication.config.contacts.userId);

            // zhangsan's was: the switch logs in at once.
            switcher = switcher(main);
            rows = (ListView) switcher.findViewById(R.id.list_view);
            int zhangsan = "zhangsan".equals(row(rows, 0)) ? 0 : 1;
            rows.performItemClick(null, zhangsan, zhangsan);
            Steps.tapInDialog("确定");
            main = (MainActivity) LoggedIn.followTo(switcher, MainActivity.class);
            assertEquals("1001", WeaverApplication.config.contacts.userId);
            assertEquals("zhangsan", WeaverApplication.config.contacts.loginId);

            // The header's "+": log out to the server screen, to add another account.
            switcher = switcher(main);
            ViewGroup header = (ViewGroup) switcher.findViewById(R.id.head_layout);
            header.getChildAt(header.getChildCount() - 1).performClick();
            LoggedIn.followTo(switcher, ServerActivity.class);
            assertTrue(WeaverApplication.mPref.getBoolean("isLogOut", false));
            assertNull(OkHttpHelper.getInstance(main).getAccess_token());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** Clearing all data (after first cancelling the sheet) removes the accounts and returns to the login screen. */
    @Test
    public void clearingAllDataReturnsToLoginWithoutTheAccounts() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            SettingActivity settings = settings(main);
            settings.findViewById(R.id.ll_clear).performClick();
            Steps.tapInDialog("取消");
            assertEquals(1, accounts(server).size());

            settings.findViewById(R.id.ll_clear).performClick();
            Steps.tapInDialog("清空");
            LoggedIn.followTo(settings, LoginActivity.class);
            Steps.waitForToast("全部缓存已清除");
            assertEquals(0, accounts(server).size());
            assertTrue(WeaverApplication.mPref.getBoolean("isLogOut", false));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * The same account logging in on another device ends the app's message connection; the prompt offers to log in
     * again (which takes the connection back) or to stay offline. It shows on the screen in front, here the main window
     * after a visit to Settings (the closed Settings screen must not take it).
     */
    @Test
    public void anotherDeviceTakingTheAccountOffersToLogInAgain() throws Exception {
        StandInServer server = LoggedIn.server();
        List<XMPPTCPConnection> others = new ArrayList<>();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            waitForMessageService(server);
            SettingActivity settings = settings(main);
            settings.onBackPressed();
            ResultScreens.resume(main);
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(settings);

            others.add(otherDevice(server, "zhangsan", "zs123456"));
            Steps.waitForDialog("账号已在其他设备登录，请重新登录");
            Steps.tapInDialog("重新登录");
            waitForMessageService(server);

            others.add(otherDevice(server, "zhangsan", "zs123456"));
            Steps.tapInDialog("取消");
            assertNull(Steps.dialogText("重新登录"));
            assertTrue(!XmppConnection.isConnected());
            assertEquals(MainActivity.class, Steps.current().getClass());
            assertTrue(!main.isFinishing());
        } finally {
            for (XMPPTCPConnection other : others) {
                if (other.isConnected()) {
                    other.disconnect();
                }
            }
            LoggedIn.stop(server);
        }
    }

    /**
     * The server offers a newer client. MainActivity asks at once (declined), the settings' update check asks again,
     * and confirming downloads the package and hands it to the installer.
     */
    @Test
    public void updateCheckOffersTheServersNewerClientAndInstallsIt() throws Exception {
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                Steps.settings(data).addProperty("update_check_android", "1");
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            Steps.tapInDialog(main.getString(android.R.string.cancel));

            final SettingActivity settings = settings(main);
            settings.findViewById(R.id.ll_update).performClick();
            Steps.tapInDialog(main.getString(android.R.string.ok));
            final Intent[] install = new Intent[1];
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    Intent next = shadowOf(settings).getNextStartedActivity();
                    if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                        install[0] = next;
                    }
                    return install[0] != null;
                }
            });
            assertTrue("the package goes to the installer", install[0] != null);
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            File apk = new File(Environment.getExternalStorageDirectory(), install[0].getData().getLastPathSegment());
            assertTrue(apk.getName(), apk.getName().endsWith("_7.0.1.apk"));
            try (ZipFile zip = new ZipFile(apk)) {
                assertTrue(new String(readAll(zip.getInputStream(zip.getEntry("version.txt"))), "UTF-8").startsWith("7.0.1"));
            }
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Switching to the user of another login reply (the helper has no caller in the app; it takes what a login
     * answered): a good reply opens MainActivity as that user, a failed one goes to the login screen.
     */
    @Test
    public void switchUserTakesTheUserOfALoginReply() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            Steps.settle();
            JSONObject lisi = WeaverUtil.Login(main, server.serverUrl() + "/passport/login", "lisi", "ls123456", "", "");
            ActivityUtil.switchUser(main, lisi);
            Steps.waitForToast("切换账号成功");
            main = (MainActivity) LoggedIn.followTo(main, MainActivity.class);
            assertEquals("1002", WeaverApplication.config.contacts.userId);
            assertEquals("1002", WeaverApplication.application.getBaseUserId());
            assertEquals(lisi.getString("access_token"), OkHttpHelper.getInstance(main).getAccess_token());

            Steps.settle();
            JSONObject refused = WeaverUtil.Login(main, server.serverUrl() + "/passport/login", "wangwu", "wrong", "", "");
            ActivityUtil.switchUser(main, refused);
            LoggedIn.followTo(main, LoginActivity.class);
            assertTrue(WeaverApplication.mPref.getBoolean("isLogOut", false));
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------ steps

    /** The launcher's intent for the app, as a user taps its icon again. */
    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static SettingActivity settings(MainActivity main) throws Exception {
        Steps.settle();
        LoggedIn.tab(main, "我的").performClick();
        LoggedIn.idle();
        Steps.touch(main.findViewById(R.id.ll_myfragment_setting));
        return (SettingActivity) LoggedIn.followTo(main, SettingActivity.class);
    }

    static SwitchAccountActivity switcher(MainActivity main) throws Exception {
        SettingActivity settings = settings(main);
        settings.findViewById(R.id.ll_switch_account).performClick();
        final SwitchAccountActivity switcher = (SwitchAccountActivity) LoggedIn.followTo(settings, SwitchAccountActivity.class);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return ((ListView) switcher.findViewById(R.id.list_view)).getAdapter() != null;
            }
        });
        return switcher;
    }

    static String row(ListView rows, int position) {
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.user_name)).getText().toString();
    }

    static Activity logOutFromMeTab(MainActivity main) throws Exception {
        Steps.settle();
        LoggedIn.tab(main, "我的").performClick();
        LoggedIn.idle();
        Steps.touch(main.findViewById(R.id.exit));
        return LoggedIn.followTo(main, ServerActivity.class);
    }

    /** The server screen's account history, opened from its drop-down button once the rows have loaded. */
    static ListView history(final Activity serverScreen) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return serverScreen.findViewById(R.id.selectButton).getVisibility() == View.VISIBLE;
            }
        });
        serverScreen.findViewById(R.id.selectButton).performClick();
        PopupWindow pop = ReflectionHelpers.getField(serverScreen, "pop");
        assertTrue(pop.isShowing());
        return (ListView) pop.getContentView().findViewById(R.id.poplist);
    }

    /** The AcountHistory rows of the stand-in's address. */
    static List<Map<String, String>> accounts(StandInServer server) {
        return CommonSqlHelper.getHelper().queryBySql(RuntimeEnvironment.getApplication(),
                "select * from AcountHistory where dpue = '" + server.serverUrl().replace("/emp", "") + "' order by recoderId desc");
    }

    /** Runs the looper until the app is logged in to this stand-in's message service. */
    static void waitForMessageService(final StandInServer server) throws Exception {
        LoggedIn.Check connected = new LoggedIn.Check() {
            @Override
            public boolean ok() {
                XMPPConnection connection = XmppConnection.getConnection();
                return connection != null && connection.isAuthenticated()
                        && ((Socket) ReflectionHelpers.getField(connection, "socket")).getPort() == server.xmppPort()
                        && RongIM.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED;
            }
        };
        LoggedIn.waitFor(connected);
        assertTrue("logged in to the message service", connected.ok());
    }

    /** The user logged in from another phone: the server's login, then its message service with the token handed out. */
    static XMPPTCPConnection otherDevice(StandInServer server, String user, String password) throws Exception {
        okhttp3.Response reply = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.serverUrl() + "/passport/login")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        new JSONObject().put("loginid", user).put("password", password).toString()))
                .build()).execute();
        JSONObject login = new JSONObject(reply.body().string());
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.xmppPort(), server.xmppDomain());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        connection.login(login.getString("msg_userid"), login.getString("access_token"), "Android");
        return connection;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
