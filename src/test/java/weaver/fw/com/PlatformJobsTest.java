package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.support.api.push.PushReceiver;
import com.zalmevel.platform.PhoneInterceptCustomView;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.fragment.EtMessageFragment;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.widget.WaterMarkWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The in-app browser, notifications, location and the other platform services, each from the app's start against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PlatformJobsTest {

    /**
     * While the phone rings the caller's number shows over other apps, once the app may draw over them; taking the
     * call removes it. The caller lookup reads the business database that the login created; a chat window's shake
     * reaches the colleague.
     */
    @Test
    public void aRingingPhoneShowsTheCallerOnceOverlaysAreAllowed() throws Exception {
        // The chat panel offers the shake with private chats on (server functions).
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                data.getAsJsonObject("server_functions").addProperty("private_chat", "1");
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            Context app = RuntimeEnvironment.getApplication();
            AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
            TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);

            shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800001002");
            LoggedIn.idle();
            assertNull("no overlay without the permission", banner());
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");

            shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800001003");
            LoggedIn.idle();
            PhoneInterceptCustomView banner = banner();
            assertNotNull(banner);
            assertEquals("13800001003", ((TextView) banner.findViewById(R.id.tv_phone_number)).getText().toString());
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800001003");
            LoggedIn.idle();
            assertNull("answering removes it", banner());

            // The lookup reads the business database the login made, with all its tables.
            List<String> tables = new ArrayList<String>();
            for (Map<String, String> row : EM_DBHelper.getEMDBHelper().queryBySql("select name from sqlite_master where type='table'")) {
                tables.add(row.get("name"));
            }
            for (String table : new String[]{"DingWork", "DingReply", "MsgReadStatus", "AtMsgData", "HrmAllUser", "HR_RESOURCE",
                    "HrmResourceRecent", "E_Search_History", "Call_Data"}) {
                assertTrue(table + " in " + tables, tables.contains(table));
            }

            // Shaking lisi's chat window sends him a shake.
            Activity chat = CallJobsTest.openChat(main, "1002|demo");
            chat.findViewById(R.id.new_input_add).performClick();
            CallJobsTest.plugin(chat, LanguageUtil.getText(chat, "window_jitter"));
            CallJobsTest.waitForMessage(server, "1001 1002 FW:ShakeMsg", "");
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * The theme's web tabs load their page (or the built-in one when the theme names none) with an auth
     * code the server can check, under the watermark the server asks for.
     */
    @Test
    public void theWebTabsCarryTheAuthCodeUnderTheWatermark() throws Exception {
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                JsonArray nav = data.getAsJsonObject("theme").getAsJsonArray("navlist");
                nav.add(new JsonParser().parse("{\"nav_id\":\"4\",\"nav_func\":\"1\",\"nav_name\":\"工作台\",\"isdefault\":\"0\",\"top_title\":\"工作台\","
                        + "\"agent\":{\"agentid\":\"a1\",\"corpid\":\"c1\",\"home_url\":\"/spa/portal/index.html%3Fportal%3D1\"}}"));
                nav.add(new JsonParser().parse("{\"nav_id\":\"5\",\"nav_func\":\"1\",\"nav_name\":\"协作\",\"isdefault\":\"0\",\"top_title\":\"协作\",\"agent\":{}}"));
                JsonObject water = data.getAsJsonObject("init").getAsJsonObject("watermark_setting");
                water.addProperty("version", "2");
                water.addProperty("enable_webview_default", "1");
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            String base = WeaverApplication.application.getServerAddressNoEmp();
            WebView portal = webTab(main, "工作台");
            String url = shadowOf(portal).getLastLoadedUrl();
            assertTrue(url, url.startsWith(base + "/spa/portal/index.html?portal=1&em_auth_code="));
            checkAuthCode(url);
            url = shadowOf(webTab(main, "协作")).getLastLoadedUrl();
            assertTrue("no page in the theme: the built-in one: " + url,
                    url.startsWith(base + "/spa/cowork/static4mobile/index.html#/home?moduleid=673261726&hideNavegation=1&em_auth_code="));
            checkAuthCode(url);

            WaterMarkWebView marked = (WaterMarkWebView) portal;
            assertTrue(marked.isShowWaterMark);
            Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
            marked.layout(0, 0, 720, 1280);
            marked.draw(canvas);
            ShadowCanvas drawn = Shadow.extract(canvas);
            Calendar now = Calendar.getInstance();
            String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + " ";
            assertTrue(drawn.getTextHistoryCount() > 1);
            assertTrue(drawn.getDrawnTextEvent(0).text.toString(), drawn.getDrawnTextEvent(0).text.toString().startsWith(today));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Codes scanned from the Me tab: a plugin path opens on the server, a web address as it is, both in the
     * browser; a text that is no address is only shown.
     */
    @Test
    public void scannedCodesOpenInTheBrowser() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            LoggedIn.tab(main, "我的").performClick();
            LoggedIn.idle();

            // Without the camera the app says so and asks for it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
            main.findViewById(R.id.scan_mode).performClick();
            toastShown(main.getString(R.string.no_cammer_permission));
            assertEquals(android.Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

            WebViewActivity page = (WebViewActivity) scan(main, "/mobile/plugin/plan.jsp?id=3", WebViewActivity.class);
            assertEquals(WeaverApplication.application.getServerAddress() + "/mobile/plugin/plan.jsp?id=3", page.getIntent().getStringExtra("url"));
            assertEquals(LanguageUtil.getText(page, "scan"), page.getIntent().getStringExtra("title"));
            page = (WebViewActivity) scan(main, "https://news.example/item?id=7", WebViewActivity.class);
            assertEquals("https://news.example/item?id=7", page.getIntent().getStringExtra("url"));

            scan(main, "会议室A", null);
            toastShown(LanguageUtil.getText(main, "scan") + ":会议室A");

            // The package name of an app on the phone opens that app.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.meetingroom");
            android.content.pm.ResolveInfo meetingRoom = new android.content.pm.ResolveInfo();
            meetingRoom.activityInfo = new android.content.pm.ActivityInfo();
            meetingRoom.activityInfo.packageName = "com.example.meetingroom";
            meetingRoom.activityInfo.name = "com.example.meetingroom.MainActivity";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, meetingRoom);
            scan(main, "com.example.meetingroom", null);
            final Intent[] started = new Intent[1];
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (next != null && next.getComponent() != null && "com.example.meetingroom".equals(next.getComponent().getPackageName())) {
                        started[0] = next;
                    }
                    return started[0] != null;
                }
            });
            assertNotNull("the app was opened", started[0]);

            // The scanner's result goes to the callback it was started with: closing with OK and nothing scanned (the
            // camera was just allowed) starts the scan again.
            main.findViewById(R.id.scan_mode).performClick();
            ScanningActivity scanner = (ScanningActivity) CallJobsTest.opened(ScanningActivity.class);
            shadowOf(main).receiveResult(scanner.getIntent(), Activity.RESULT_OK, null);
            CallJobsTest.opened(ScanningActivity.class);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * A location task of the server, with Baidu location chosen in the settings: on the app's next start
     * the phone has no position yet (the code's message); once it has one, the task's service reports it, and the
     * server's answer (close the app) closes every screen.
     */
    @Test
    public void aServerTaskReportsTheLocation() throws Exception {
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                // The app checks for updates on the company's server, which has none to offer.
                data.getAsJsonObject("settings").addProperty("update_check_android", "1");
                data.remove("client");
                data.getAsJsonObject("init").add("task_info", new JsonParser().parse("{\"errcode\":0,\"errmsg\":\"\",\"version\":\"1\","
                        + "\"main_task_cycle\":60,\"tasklist\":[{\"task_id\":\"loc1\",\"task_type\":2,\"task_cycle\":60,\"task_time_type\":1,"
                        + "\"task_starttime\":\"\",\"task_endtime\":\"\",\"enable_login\":1,\"enable_timimg\":1,"
                        + "\"report_action\":{\"action_type\":1}}]}"));
            }
        });
        try {
            android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            LoggedIn.tab(main, "我的").performClick();
            LoggedIn.idle();
            Steps.touch(main.findViewById(R.id.ll_myfragment_setting));
            Activity settings = CallJobsTest.opened(SettingActivity.class);
            settings.findViewById(R.id.location_setting).performClick();
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(choice).clickOnItem(1);
            assertEquals(1, WeaverApplication.mPref.getInt("locationSDK", 0));

            // The next start: no position yet.
            Activity again = AppStartTest.start();
            assertEquals(MainActivity.class, again.getClass());
            toastShown(LanguageUtil.getText(again, "app_name") + "没有定位权限");
            assertTrue(server.taskReports().isEmpty());

            // The phone has a position; the task's service reports it.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2304);
            fix.setLongitude(121.4737);
            fix.setAccuracy(12f);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) again.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(EService.class.getName(), service.getComponent().getClassName());
            Robolectric.buildService(EService.class, service).create().startCommand(0, 1);
            final StandInServer s = server;
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !s.taskReports().isEmpty();
                }
            });
            JsonObject report = new JsonParser().parse(server.taskReports().get(0)).getAsJsonObject();
            assertEquals("loc1", report.get("client_id").getAsString());
            assertEquals("the device's id", "9774d56d682e549c", report.get("device_id").getAsString());
            JsonObject where = report.getAsJsonObject("location_info");
            assertEquals(31.2304, where.get("latitude").getAsDouble(), 1e-6);
            assertEquals(121.4737, where.get("longitude").getAsDouble(), 1e-6);
            final Activity last = again;
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return last.isFinishing();
                }
            });
            assertTrue("the server's answer closed the app", again.isFinishing());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * On a Huawei phone the push service hands the app its token. A link push shows a notification that
     * opens its chat; a notification click with a broken payload opens nothing; one for lisi's chat opens it when the
     * app comes up, and the app's start clears the pushes shown.
     */
    @Test
    public void pushTokenNotificationsAndWhatTheyOpen() throws Exception {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1.0");
        StandInServer server = LoggedIn.server();
        try {
            LoggedIn.main(server, "zhangsan", "zs123456");
            final Context app = RuntimeEnvironment.getApplication();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !app.getSharedPreferences("pushSharePreferences", 0).getString("huawei_push_token", "").isEmpty();
                }
            });
            String token = app.getSharedPreferences("pushSharePreferences", 0).getString("huawei_push_token", "");
            assertEquals(40, token.length());
            assertEquals(token, PushManager.getInstance().huaWeiToken);

            // With the app's own message server (Constants.config.isOpenfireModule) the push service's message pushes
            // are not shown (the app gets them itself); a link push is.
            app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                    .putExtra("msg_data", "{\"content\":\"李四：你好\",\"targetId\":\"1002\",\"targetType\":\"1\"}".getBytes("UTF-8")));
            LoggedIn.idle();
            assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
            // A link push: its notification opens wangwu's chat.
            app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                    .putExtra("msg_data", "王五：明天的会改到十点".getBytes("UTF-8"))
                    .putExtra("pushMsg", "[{\"targetId\":\"1003\",\"targetType\":\"1\"}]"));
            final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !shadowOf(notifications).getAllNotifications().isEmpty();
                }
            });
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("王五：明天的会改到十点", shadowOf(shown).getContentText().toString());
            shown.contentIntent.send();
            Activity chat = CallJobsTest.opened(ConversationActivity.class);
            assertEquals("1003|demo", chat.getIntent().getData().getQueryParameter("targetId"));

            // A click whose payload is broken leaves nothing to open; a good one opens lisi's chat as the app comes up.
            app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).setPackage(app.getPackageName()).putExtra("pushMsg", "{broken"));
            LoggedIn.idle();
            assertNull(com.talrilia.push.PushActionManager.getInstance().getPushAction());
            app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).setPackage(app.getPackageName())
                    .putExtra("pushMsg", "[{\"targetId\":\"1002\",\"targetType\":\"1\"}]"));
            LoggedIn.idle();
            Activity opened = AppStartTest.start();
            assertEquals(ConversationActivity.class, opened.getClass());
            assertEquals("1002|demo", opened.getIntent().getData().getQueryParameter("targetId"));
            assertTrue("the start cleared the pushes", shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * A server without the app's messaging makes the messages tab the second IM service's: its login takes the
     * server's IM token and is refused by that service (which can't be reached); refresh does nothing before it.
     */
    @Test
    public void withoutMessagingTheMessagesTabIsTheSecondImService() throws Exception {
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                data.getAsJsonObject("init").getAsJsonObject("config_info").addProperty("enable_msg", "false");
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            EtMessageFragment messages = null;
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof EtMessageFragment) {
                    messages = (EtMessageFragment) fragment;
                }
            }
            assertNotNull("the messages tab is the second IM service's", messages);
            View view = messages.getView();
            view.findViewById(R.id.refresh).performClick();
            view.findViewById(R.id.et_login).performClick();
            toastShown("登录失败IM service not available");
            assertTrue("the login form stays", view.findViewById(R.id.login_layout).isShown());
            view.findViewById(R.id.et_login).performClick();
            toastShown("登录失败IM service not available");
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * The helpers the screens read JSON, URLs, dates, files and secrets with.
     */
    @Test
    public void helpersForJsonUrlsSecretsDatesAndFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        org.json.JSONObject json = new org.json.JSONObject("{\"name\":\"张三\",\"empty\":\"null\",\"n\":7}");
        assertEquals("张三", ActivityUtil.getDataFromJson(json, "name"));
        assertEquals("\"null\" reads as nothing", "", ActivityUtil.getDataFromJson(json, "empty"));
        assertEquals("", ActivityUtil.getDataFromJson(json, "missing"));
        assertEquals("", ActivityUtil.getDataFromJson(null, "name"));
        assertEquals(7, ActivityUtil.getIntegerDataFromJson(json, "n"));
        assertEquals("a//b''c/%d/_e/(f/)", ActivityUtil.transferredString("a/b'c%d_e(f)"));
        assertEquals(ActivityUtil.transferredString("x[1]&y"), WeaverUtil.transferredString("x[1]&y"));
        assertEquals("2", ActivityUtil.getRequestParameter("http://h/p?a=1&b=2&a=3&c", "b"));
        assertEquals("the first of a repeated parameter", "1", ActivityUtil.getRequestParameter("http://h/p?a=1&b=2&a=3&c", "a"));
        assertEquals(2, ActivityUtil.parseRequestQuerys("a=1&b=2&a=3&c").get("a").size());
        assertEquals("http://h/a%20b%7Bc%7D", WeaverUtil.transformUrl("http://h/a b{c}"));
        assertEquals("ABC 123", WeaverUtil.ToDBC("ＡＢＣ　１２３"));

        // Secrets: both helpers share the key and vector, so each decrypts the other's text.
        String secret = ActivityUtil.getEncString("zs123456 密码");
        assertEquals("zs123456 密码", ActivityUtil.getDesString(secret));
        assertEquals("zs123456 密码", WeaverUtil.getDesString(secret));
        assertEquals(secret, WeaverUtil.getEncString("zs123456 密码"));
        weaver.fw.com.util.ConcealManager conceal = weaver.fw.com.util.ConcealManager.getInstance(app);
        String key = "0123456789abcdefghijklmn";
        assertEquals("今天的会议纪要", conceal.decrypt(conceal.encrypt("今天的会议纪要", key), key));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ActivityUtil.md5Hex("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ActivityUtil.shaHex("abc"));

        // Cookies a web page set go with the app's requests to the same server.
        android.webkit.CookieManager.getInstance().setCookie("http://127.0.0.1:8081/emp", "ecology_JSessionid=abc123");
        android.webkit.CookieManager.getInstance().setCookie("http://127.0.0.1:8081/emp", "lang=zh");
        List<okhttp3.Cookie> cookies = new com.zalmevel.platform.OkHttp.WebviewShareCookie().loadForRequest(okhttp3.HttpUrl.parse("http://127.0.0.1:8081/emp/api/msg/gettoken"));
        assertEquals(cookies.toString(), 2, cookies.size());
        assertEquals("ecology_JSessionid", cookies.get(0).name());
        assertEquals("abc123", cookies.get(0).value());
        assertEquals("zh", cookies.get(1).value());

        // Server addresses and media.
        com.talrilia.imkit.RongContext.getInstance().setCurrentServiceUrl("http://127.0.0.1:8081/emp");
        assertEquals("http://127.0.0.1:8081/emp/api/media/get?media_id=m1&groupid=g20001", ActivityUtil.initDownloadFileUrl("m1", "g20001"));
        assertEquals("a private chat's file has no group", "http://127.0.0.1:8081/emp/api/media/get?media_id=m1", ActivityUtil.initDownloadFileUrl("m1", "1002|demo"));
        assertEquals(R.drawable.file_doc, ActivityUtil.getResoureID("周报.DOCX"));
        assertEquals(R.drawable.file_pdf, ActivityUtil.getResoureID("a.pdf"));
        assertEquals("application/pdf", WeaverUtil.fileType("/sdcard/a.pdf"));

        // Friendly dates: today, yesterday, and older ones as they are.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 5);
        assertEquals(app.getString(R.string.today) + " 08:05", ActivityUtil.transTimeStr(app, format.format(day.getTime())));
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(app.getString(R.string.yesterday) + " 08:05", ActivityUtil.transTimeStr(app, format.format(day.getTime())));
        day.add(Calendar.DAY_OF_YEAR, -400);
        assertEquals(format.format(day.getTime()), ActivityUtil.transTimeStr(app, format.format(day.getTime())));

        // File places: on mounted storage under Android/data, ending in a separator; without it in the data directory, with none.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        assertEquals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.fw.message/cache/files/",
                com.zalmevel.platform.util.FileManager.getSaveFilePath());
        assertTrue(com.zalmevel.platform.util.FileManager.getCompresssSaveFilePath().endsWith("/Android/data/com.fw.message/cache/CompressFiles/"));
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        assertEquals(android.os.Environment.getDataDirectory().getAbsolutePath() + "/data/com.fw.message/cache/files",
                com.zalmevel.platform.util.FileManager.getSaveFilePath());

        // The old main screen still opens; its test button names a fixed address and is not pressed.
        Activity save = AppStartTest.open(new Intent(app, MainActivitySave.class));
        assertTrue(save.findViewById(R.id.test).isShown());
    }

    /**
     * With face unlock on (turned on earlier), the app's start takes the face check's licence first; the licence
     * service refuses it, so no face check opens and the app says the request failed.
     */
    @Test
    public void faceUnlockStopsAtTheRefusedLicence() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            LoggedIn.main(server, "zhangsan", "zs123456");
            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", true).commit();
            // The app is quit before it starts again: its open list must not lay out against the restarted kit.
            LoggedIn.closeScreens();
            Activity start = AppStartTest.start();
            assertEquals(WelcomeActivity.class, start.getClass());
            toastShown(LanguageUtil.getText(start, "request_failed"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Sharing a page to WeChat: the sheet offers chat, moments and favourites, and the choice goes to WeChat as a
     * web page with the title, description and thumbnail; a thumbnail that is no picture opens no sheet.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageIsSharedToWeChat() throws Exception {
        Activity page = Robolectric.setupActivity(Activity.class);
        final List<com.tencent.mm.opensdk.modelbase.BaseReq> sent = new ArrayList<com.tencent.mm.opensdk.modelbase.BaseReq>();
        // WeChat as the app sees it through its API: what it is asked to send.
        com.tencent.mm.opensdk.openapi.IWXAPI wechat = (com.tencent.mm.opensdk.openapi.IWXAPI) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.tencent.mm.opensdk.openapi.IWXAPI.class}, new java.lang.reflect.InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        if ("sendReq".equals(method.getName())) {
                            sent.add((com.tencent.mm.opensdk.modelbase.BaseReq) args[0]);
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The page hands its thumbnail as a data URI.
        String thumb = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);

        ActivityUtil.showDialog(page, "https://news.example/item?id=7", "新版本发布", "本周五上线", wechat, "data:image/png;base64,bm90IGEgcGljdHVyZQ==");
        LoggedIn.idle();
        assertNull(Steps.dialogText("朋友圈"));

        ActivityUtil.showDialog(page, "https://news.example/item?id=7", "新版本发布", "本周五上线", wechat, thumb);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return Steps.dialogText("朋友圈") != null;
            }
        });
        ((View) Steps.dialogText("朋友圈").getParent()).performClick();
        assertEquals(1, sent.size());
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = (com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req) sent.get(0);
        assertEquals(com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("新版本发布", req.message.title);
        assertEquals("本周五上线", req.message.description);
        assertEquals("https://news.example/item?id=7", ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** Runs the looper until a toast with the text has shown (others may show after it), then forgets the toasts. */
    static void toastShown(final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return ShadowToast.showedToast(text);
            }
        });
        assertTrue("a toast said " + text, ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** The caller banner shown over other apps, or null. */
    static PhoneInterceptCustomView banner() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof PhoneInterceptCustomView) {
                return (PhoneInterceptCustomView) view;
            }
        }
        return null;
    }

    /** The web view of the main window's tab with the title, once it has loaded a page. */
    private static WebView webTab(final MainActivity main, final String title) throws Exception {
        final WebView[] found = new WebView[1];
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                    if (fragment.getArguments() != null && title.equals(fragment.getArguments().getString("title")) && fragment.getView() != null) {
                        found[0] = (WebView) fragment.getView().findViewById(R.id.wv_webview);
                    }
                }
                return found[0] != null && shadowOf(found[0]).getLastLoadedUrl() != null;
            }
        });
        assertNotNull("the tab " + title + " loaded a page", found[0]);
        return found[0];
    }

    /** em_auth_code = userId_time_SHA1(salt + userId + "_" + time)_language, for the logged-in user. */
    private static void checkAuthCode(String url) throws Exception {
        String code = url.substring(url.indexOf("em_auth_code=") + "em_auth_code=".length());
        String[] parts = code.split("_");
        assertEquals(code, 4, parts.length);
        assertEquals("1001", parts[0]);
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(parts[1])) < 120000);
        byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(("YOUR_TOKEN_SALT_1001_" + parts[1]).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), parts[2]);
    }

    /**
     * Opens the scanner from the Me tab and shows its camera a QR code of the text; returns the screen of the type the
     * app opens then (none when the type is null).
     */
    private static Activity scan(MainActivity main, String text, Class<? extends Activity> type) throws Exception {
        main.findViewById(R.id.scan_mode).performClick();
        ScanningActivity scanner = (ScanningActivity) CallJobsTest.opened(ScanningActivity.class);
        int size = 300;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame, camera);
        camera.release();
        if (type == null) {
            return null;
        }
        Activity opened = CallJobsTest.opened(type);
        assertTrue("the scanner closed", scanner.isFinishing());
        return opened;
    }
}
