package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.luck.picture.lib.PictureSelectorActivity;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.PushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;

import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.NetworkUtil;
import weaver.fw.com.util.NotificationContentUtils;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.SettingInfoUtil;
import weaver.fw.com.util.TextFontUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.view.SwitchButton;
import weaver.fw.com.view.fontsliderbar.FontSliderBar;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.view.patternlockview.PatternView;
import weaver.fw.com.weaverlibrary.R;

/**
 * Settings, profile and the Me tab: each job from MainActivity's
 * Me tab (or the contacts tab, or the login screen) against the stand-in server, the way a user gets there; then the
 * rules the jobs rest on. NFC has NFCActivityTest: no screen of the app opens NFCActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The app's list of open screens and its language texts outlive a test: the next start must find neither this
     * one's MainActivity nor the language it chose.
     */
    @After
    public void closeScreens() {
        AppClose.getInstance().getActivitys().clear();
        LanguageUtil.getMultiLanguageHashMap().clear();
    }

    // ------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTabShowsTheUserEditsTheProfileAndTheQrCardFollows() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = me(server, "zhangsan", "zs123456");
            waitForText(main, "示例集团总部 | 总经理");
            assertEquals("张三", text(mine(main), R.id.userName));
            AppStartTest.print(main, new File("target/me-tab.png"));

            Steps.touch(mine(main).findViewById(R.id.ivQRCordCard));
            Activity qr = next(main, MyQrCodeActivity.class);
            String card = qrContent(qr);
            assertTrue(card, card.startsWith("em-userid:1001\nBEGIN:VCARD\nVERSION:3.0\nN:张三\nTEL;CELL;VOICE:13800001001\n"));
            assertTrue(card, card.contains("\nTITLE:总经理\nORG:示例集团\n"));
            qr.finish();

            // Scanning starts the scanner (the installer granted the camera).
            mine(main).findViewById(R.id.scan_mode).performClick();
            assertEquals(ScanningActivity.class.getName(), nextIntent(main).getComponent().getClassName());

            // The server gives the profile to the native screen (mine_info.enable_update_baseinfo "0").
            mine(main).findViewById(R.id.userName).performClick();
            Intent opened = shadowOf(main).peekNextStartedActivity();
            MyMsgSettingActivity profile = (MyMsgSettingActivity) next(main, MyMsgSettingActivity.class);
            assertEquals("男", text(profile, R.id.sex_name));
            assertEquals("三哥", text(profile, R.id.nick_name));

            Steps.touch(profile.findViewById(R.id.name_layout));
            type("");
            waitForToast("姓名不能为空");
            Steps.touch(profile.findViewById(R.id.name_layout));
            type("张三丰");
            waitForToast("操作成功");

            Steps.touch(profile.findViewById(R.id.sex_layout));
            Dialog select = ShadowDialog.getLatestDialog();
            ListView options = (ListView) select.findViewById(R.id.list_view);
            options.performItemClick(null, 1, 1);
            Steps.touch(select.findViewById(R.id.sure));
            waitForToast("操作成功");
            assertEquals("女", text(profile, R.id.sex_name));

            Steps.touch(profile.findViewById(R.id.email_layout));
            type(" ");
            waitForToast("邮箱不能为空");
            assertEquals("zhangsan@example.com", text(profile, R.id.email_name));

            // A new avatar: picked from the phone's pictures, cropped, uploaded, then saved with the profile.
            Steps.touch(profile.findViewById(R.id.user_head));
            Intent picking = shadowOf(profile).peekNextStartedActivity();
            Activity picker = next(profile, PictureSelectorActivity.class);
            File photo = new File(picker.getFilesDir(), "me.png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
            shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
            LoggedIn.waitFor(picker::isFinishing);
            returnResult(profile, picking, picker);
            waitForToast("操作成功");
            String avatar = new org.json.JSONObject(WeaverApplication.config.contacts.avatar).getString("media_id");
            assertFalse(avatar.isEmpty());

            profile.finish();
            shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
            assertEquals("张三丰", text(mine(main), R.id.userName));
            assertTrue("the header shows the uploaded avatar", mine(main).findViewById(R.id.ivHeader).isShown());
            assertEquals("2", WeaverApplication.config.contacts.gender);

            // The card is made from what the server now holds.
            Steps.touch(mine(main).findViewById(R.id.ivQRCordCard));
            card = qrContent(next(main, MyQrCodeActivity.class));
            assertTrue(card, card.contains("\nN:张三丰\n"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------ (a server with the profile on its own pages)

    @Test
    public void workStatusWalletFeedbackAndTheServersProfilePages() throws Exception {
        StandInServer server = server(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject data) {
                JsonObject config = data.getAsJsonObject("init").getAsJsonObject("config_info");
                config.addProperty("enable_redpacket", "true");
                config.addProperty("zjjt_mine_item_url", "https://feedback.example/form");
                JsonObject mine = data.getAsJsonObject("init").getAsJsonObject("mine_info");
                mine.addProperty("enable_update_baseinfo", "1");
                mine.addProperty("enable_multi_account", "1");
                JsonObject pages = new JsonObject();
                pages.addProperty("1", "https://hr.example/profile");
                data.add("integrate_urls", pages);
            }
        });
        try {
            MainActivity main = me(server, "zhangsan", "zs123456");
            assertEquals("添加工作状态", text(mine(main), R.id.add_work));

            String briefcase = new String(Character.toChars(0x1F4BC));
            setWorkStatus(main, briefcase, "出差中");
            assertEquals(briefcase + " 出差中", text(mine(main), R.id.add_work));
            setWorkStatus(main, null, "在开会");
            assertEquals(new String(Character.toChars(0x1F600)) + " 在开会", text(mine(main), R.id.add_work));
            // An empty status clears it: the prompt comes back.
            setWorkStatus(main, null, "  ");
            assertEquals("添加工作状态", text(mine(main), R.id.add_work));
            assertEquals(null, WeaverApplication.config.contacts.work_status_text);

            // The wallet shows for a server with red packets; it opens with a token from the server.
            Constants.redPacketToken = null;
            assertTrue(mine(main).findViewById(R.id.reb_packet).isShown());
            mine(main).findViewById(R.id.reb_packet).performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return Constants.redPacketToken != null;
                }
            });
            assertEquals(24, Constants.redPacketToken.length());

            Steps.touch(mine(main), "意见反馈");
            Intent feedback = nextIntent(main);
            assertEquals("com.zalmevel.platform.WebViewActivity", feedback.getComponent().getClassName());
            assertEquals("意见反馈", feedback.getStringExtra("title"));
            assertTrue(feedback.getStringExtra("url"), feedback.getStringExtra("url").startsWith("https://feedback.example/form?em_auth_code=1001_"));

            // This server keeps the profile on its own page; it has none for switching accounts.
            mine(main).findViewById(R.id.userName).performClick();
            Intent page = nextIntent(main);
            assertEquals("com.zalmevel.platform.WebViewActivity", page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith("https://hr.example/profile?em_auth_code=1001_"));
            Steps.touch(mine(main), "切换账号");
            waitForToast("未配置集成页面:131");
            assertEquals(null, shadowOf(main).peekNextStartedActivity());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** Sets the work status on its screen (emoji null: the one it starts with) and hands the result back. */
    private static void setWorkStatus(MainActivity main, String emoji, String status) throws Exception {
        mine(main).findViewById(R.id.rl_add_work).performClick();
        Intent opened = shadowOf(main).peekNextStartedActivity();
        Activity screen = next(main, WorkStatusSetActivity.class);
        if (emoji != null) {
            tap(screen.getWindow().getDecorView(), emoji);
        }
        find(screen.getWindow().getDecorView(), EditText.class).setText(status);
        screen.findViewById(R.id.wv_plain_right).performClick();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    // ------------------------------------------------------------

    @Test
    public void changePasswordChecksTheInputsAndTheServerTakesTheNewOne() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = me(server, "lisi", "ls123456");
            mine(main).findViewById(R.id.modify_msg).performClick();
            Activity screen = next(main, ModifyPasswordActivity.class);

            changePassword(screen, "", "abc12345", "abc12345");
            waitForToast("请输入原密码");
            changePassword(screen, "ls123456", "abc12345", "abc12346");
            waitForToast("两次输入的新密码不一致");
            changePassword(screen, "ls000000", "abc12345", "abc12345");
            waitForToast("旧密码错误");
            assertFalse(screen.isFinishing());

            changePassword(screen, "ls123456", "abc12345", "abc12345");
            waitForToast("修改成功");
            assertTrue(screen.isFinishing());
            assertEquals("0", login(server, "lisi", "abc12345"));
            assertEquals("102", login(server, "lisi", "ls123456"));

            // Again, back to the first one.
            mine(main).findViewById(R.id.modify_msg).performClick();
            screen = next(main, ModifyPasswordActivity.class);
            changePassword(screen, "abc12345", "ls123456", "ls123456");
            waitForToast("修改成功");
            assertEquals("0", login(server, "lisi", "ls123456"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    private static void changePassword(Activity screen, String old, String first, String second) {
        ((TextView) screen.findViewById(R.id.old_input)).setText(old);
        ((TextView) screen.findViewById(R.id.first_input)).setText(first);
        ((TextView) screen.findViewById(R.id.second_input)).setText(second);
        screen.findViewById(R.id.btn_rtc).performClick();
    }

    /** The errcode the stand-in answers a login with. */
    private static String login(StandInServer server, String user, String password) throws Exception {
        java.net.URL url = new java.net.URL(server.serverUrl() + "/passport/login?loginid=" + user + "&password=" + password);
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            return new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject().get("errcode").getAsString();
        }
    }

    // ------------------------------------------------------------

    @Test
    public void themePickerSwitchesTheThemeAndTheTabsTakeItsColours() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            final MainActivity main = me(server, "zhangsan", "zs123456");
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return mine(main).findViewById(R.id.changge_theme).isShown();
                }
            });
            assertEquals("1", themeInUse(main));
            mine(main).findViewById(R.id.changge_theme).performClick();
            Activity picker = next(main, LinearLayoutRecyclerActivity.class);
            View root = picker.getWindow().getDecorView();
            assertTrue(AppStartTest.texts(picker).containsAll(Arrays.asList("示例集团", "默认主题", "商务蓝")));
            assertTrue(checkMark(root, "默认主题").isShown());
            assertFalse(checkMark(root, "商务蓝").isShown());

            // Cancelled: nothing changes.
            tap(root, "商务蓝");
            tapInDialog("取消");
            LoggedIn.idle();
            assertEquals("1", themeInUse(main));

            tap(root, "商务蓝");
            tapInDialog("确定");
            MainActivity again = (MainActivity) next(picker, MainActivity.class);
            assertEquals("2", themeInUse(main));
            // The configuration was cached again with the new theme's menus.
            TextView selectedTab = (TextView) LoggedIn.tab(again, "消息").findViewById(R.id.wv_tab_text);
            assertEquals(android.graphics.Color.parseColor("#1d5fa8"), selectedTab.getCurrentTextColor());

            LoggedIn.tab(again, "我的").performClick();
            mine(again).findViewById(R.id.changge_theme).performClick();
            picker = next(again, LinearLayoutRecyclerActivity.class);
            assertTrue(checkMark(picker.getWindow().getDecorView(), "商务蓝").isShown());
            tap(picker.getWindow().getDecorView(), "默认主题");
            tapInDialog("确定");
            again = (MainActivity) next(picker, MainActivity.class);
            assertEquals("1", themeInUse(main));
            selectedTab = (TextView) LoggedIn.tab(again, "消息").findViewById(R.id.wv_tab_text);
            assertEquals(android.graphics.Color.parseColor("#3f88f7"), selectedTab.getCurrentTextColor());
        } finally {
            LoggedIn.stop(server);
        }
    }

    private static String themeInUse(Context context) {
        return com.zalmevel.platform.util.SPUtil.getInstance(context).getCurrentThemeID();
    }

    /** The check mark of the theme row with the name. */
    private static View checkMark(View root, String theme) {
        View row = withText(root, theme);
        while (row.findViewById(R.id.change_theme_isChecked) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.change_theme_isChecked);
    }

    // ------------------------------------------------------------

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsHubAboutEnterToSendAndLocationChoice() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            Activity settings = settings(me(server, "zhangsan", "zs123456"));
            // The server offers languages, so the row shows once its settings arrive.
            waitForText(settings, "多语言");

            AppStartTest.print(settings, new File("target/settings.png"));

            Steps.touch(settings.getWindow().getDecorView(), "关于");
            Activity about = next(settings, SettingAboutActivity.class);
            assertEquals("服务器版本7.0.0", text(about, R.id.server_version));
            assertEquals("当前客户端版本7.0.0", text(about, R.id.setAccount));
            assertFalse("the server keeps the privacy entry off", about.findViewById(R.id.about_privacy).isShown());
            about.finish();

            String key = ActivityUtil.getServerAndUserString() + "enter_send";
            settings.findViewById(R.id.send_style).performClick();
            Activity messages = next(settings, MessageSetActivity.class);
            CheckBox enterSend = (CheckBox) messages.findViewById(R.id.rc_checkbox);
            assertFalse(enterSend.isChecked());
            enterSend.performClick();
            assertTrue(enterSend.isChecked());
            assertTrue(WeaverApplication.mPref.getBoolean(key, false));
            enterSend.performClick();
            assertFalse(enterSend.isChecked());
            assertFalse(WeaverApplication.mPref.getBoolean(key, true));
            messages.finish();

            settings.findViewById(R.id.location_setting).performClick();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(0, choice.getListView().getCheckedItemPosition());
            shadowOf(choice).clickOnItem(1);
            assertEquals(1, WeaverApplication.mPref.getInt("locationSDK", 0));
            choice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settings.findViewById(R.id.location_setting).performClick();
            choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(1, choice.getListView().getCheckedItemPosition());
            shadowOf(choice).clickOnItem(0);
            assertEquals(0, WeaverApplication.mPref.getInt("locationSDK", 1));

            View rows = settings.getWindow().getDecorView();
            Steps.touch(rows, "忘记密码");
            Intent retrieve = nextIntent(settings);
            assertEquals(RegisterActivity.class.getName(), retrieve.getComponent().getClassName());
            assertEquals(RegisterActivity.TYPE_RETRIEVE_PASSWORD, retrieve.getIntExtra("type", 0));
            Steps.touch(rows, "切换主题");
            next(settings, LinearLayoutRecyclerActivity.class).finish();
            Steps.touch(rows, "eteams");
            next(settings, com.zalmevel.teams.im.ettalk.LoginActivity.class).finish();
            Steps.touch(rows, "VPN设置");
            next(settings, VpnSettingActivity.class).finish();
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------ browser and VPN settings

    @Test
    public void browserSettingsPickTheWebKernel() throws Exception {
        StandInServer server = LoggedIn.server();
        // This phone loaded the X5 core, as the X5 init at the start tells WebViewUtil.
        WebViewUtil.getInstance().setUseTbsWebView(true);
        try {
            Activity settings = settings(me(server, "zhangsan", "zs123456"));
            Steps.touch(settings.getWindow().getDecorView(), "浏览器设置");
            View browser = next(settings, BrowserSelectActivity.class).getWindow().getDecorView();
            Steps.touch(browser, "系统内核");
            assertTrue(((RadioButton) withText(browser, "系统内核")).isChecked());
            assertFalse(WebViewUtil.getInstance().isUseTbsWebView());
            Steps.touch(browser, "X5内核");
            assertTrue(WebViewUtil.getInstance().isUseTbsWebView());
        } finally {
            WebViewUtil.getInstance().setUseTbsWebView(false);
            LoggedIn.stop(server);
        }
    }

    @Test
    public void vpnSettingsChooseTheVpnAndTheStartGoesOn() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            Activity settings = settings(me(server, "zhangsan", "zs123456"));
            Steps.touch(settings.getWindow().getDecorView(), "VPN设置");
            Steps.touch(next(settings, VpnSettingActivity.class).getWindow().getDecorView(), "使用VPN");
            assertTrue(TopVPNHelper.isTopVPN());
            // The next start goes on to the main window (the VPN client is not part of this app).
            LoggedIn.lastAppGone();
            LoggedIn.followTo(AppStartTest.start(), MainActivity.class);
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------

    @Test
    public void clearCachesShareLogsAndRefreshCallerId() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            Activity settings = settings(me(server, "zhangsan", "zs123456"));
            File cached = new File(settings.getCacheDir(), "page.tmp");
            Files.write(cached.toPath(), "x".getBytes(StandardCharsets.UTF_8));

            settings.findViewById(R.id.ll_file_clear).performClick();
            tapInDialog("取消");
            assertTrue("cancelled: the cache stays", cached.exists());
            settings.findViewById(R.id.ll_file_clear).performClick();
            tapInDialog("确定");
            waitForToast("文件缓存已清除");
            assertFalse(cached.exists());

            settings.findViewById(R.id.ll_brower_clear).performClick();
            tapInDialog("确定");
            waitForToast("浏览器缓存已清除");

            File logs = new File(android.os.Environment.getExternalStorageDirectory(), "weaverlogcat7");
            logs.mkdirs();
            Files.write(new File(logs, "crash.log").toPath(), "boom".getBytes(StandardCharsets.UTF_8));
            forgetFileProviderRoots();
            Steps.touch(settings.getWindow().getDecorView(), "分享日志");
            Intent view = nextIntent(settings);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("weaver.fw.com.weaverlibrary.fileprovider", view.getData().getAuthority());
            File[] zips = logs.getParentFile().listFiles((dir, name) -> name.startsWith("weaverlogcat7-") && name.endsWith(".zip"));
            assertEquals(1, zips.length);
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zips[0])) {
                assertNotNull(zip.getEntry("weaverlogcat7/crash.log"));
            }

            Steps.touch(settings.getWindow().getDecorView(), "刷新来电识别数据");
            waitForToast("来电识别数据更新中");
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------

    @Test
    public void gestureLockIsSetCheckedAndGivesWayToFaceUnlock() throws Exception {
        StandInServer server = server(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject data) {
                data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("face_hasset", "1");
            }
        });
        try {
            Activity settings = settings(me(server, "zhangsan", "zs123456"));
            settings.findViewById(R.id.ll_gesture_pass).performClick();
            final Activity lock = next(settings, PatternLockActivity.class);
            final SwitchButton gesture = (SwitchButton) lock.findViewById(R.id.switch_button);
            SwitchButton face = (SwitchButton) lock.findViewById(R.id.facswitch_button);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return lock.findViewById(R.id.face_layout).isShown();
                }
            });
            assertTrue("the user has a face on the server", lock.findViewById(R.id.face_layout).isShown());
            assertFalse(gesture.isChecked());

            gesture.performClick();
            Intent setting = shadowOf(lock).peekNextStartedActivity();
            Activity set = next(lock, SetPatternActivity.class);
            draw(set, 0, 1, 2);
            assertEquals("至少连接4个点，请重新绘制", text(set, R.id.wv_pattern_hint));
            draw(set, 0, 1, 2, 5);
            draw(set, 0, 3, 6, 7);
            assertEquals("两次绘制不一致，请重新绘制", text(set, R.id.wv_pattern_hint));
            draw(set, 0, 1, 2, 5);
            draw(set, 0, 1, 2, 5);
            returnResult(lock, setting, set);
            assertTrue(PatternLockUtils.isOpenPattern());
            assertTrue(gesture.isChecked());
            assertTrue(lock.findViewById(R.id.lel_set_psw).isShown());

            // Face unlock on: every stored pattern goes, the gesture switch goes off and asks nothing.
            String faceKey = ActivityUtil.getServerAndUserString() + "isOpenFace";
            face.performClick();
            assertTrue(WeaverApplication.mPref.getBoolean(faceKey, false));
            assertFalse(PatternLockUtils.hasPattern());
            assertFalse(gesture.isChecked());
            assertEquals(null, shadowOf(lock).peekNextStartedActivity());

            // A new pattern turns face unlock off again.
            gesture.performClick();
            setting = shadowOf(lock).peekNextStartedActivity();
            set = next(lock, SetPatternActivity.class);
            draw(set, 2, 4, 6, 7, 8);
            draw(set, 2, 4, 6, 7, 8);
            returnResult(lock, setting, set);
            assertFalse(WeaverApplication.mPref.getBoolean(faceKey, true));
            assertFalse(face.isChecked());

            // Turning the lock off takes the current pattern: a wrong one counts against the user.
            gesture.performClick();
            Intent checking = shadowOf(lock).peekNextStartedActivity();
            Activity check = next(lock, CheckPatternViewActivity.class);
            draw(check, 0, 1, 2, 5);
            assertEquals("手势密码错误，还可以输入4次", text(check, R.id.wv_pattern_hint));
            assertEquals(1, PatternLockUtils.getErrorPswTimes());
            draw(check, 2, 4, 6, 7, 8);
            returnResult(lock, checking, check);
            assertFalse(PatternLockUtils.isOpenPattern());
            assertFalse(PatternLockUtils.hasPattern());
            assertEquals(0, PatternLockUtils.getErrorPswTimes());
            assertFalse(lock.findViewById(R.id.lel_set_psw).isShown());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** Draws the pattern through the cells (0-8, row by row) on the screen's pattern pad. */
    private static void draw(Activity screen, int... cells) {
        PatternView pad = (PatternView) screen.findViewById(R.id.wv_pattern_view);
        float size = pad.getWidth() / 3f;
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, action,
                    size * (cells[i] % 3) + size / 2, size * (cells[i] / 3) + size / 2, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Hands what the finished screen set as its result back to the screen that started it. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    // ------------------------------------------------------------

    @Test
    public void chatFontSizeIsChangedAfterConfirming() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            Activity settings = settings(me(server, "zhangsan", "zs123456"));
            assertEquals(1, TextFontUtil.getCurrentIndex());

            settings.findViewById(R.id.ll_change_textsize).performClick();
            Activity size = next(settings, SetTextSizeActivity.class);
            TextView preview = (TextView) size.findViewById(R.id.tv_chatcontent1);
            float standard = preview.getTextSize();
            slide(size, 2);
            assertEquals(standard * 1.1f, preview.getTextSize(), 0.5f);
            Steps.touch(size.findViewById(R.id.iv_back));
            tapInDialog("取消");
            assertFalse("cancelled: the screen stays", size.isFinishing());
            assertEquals(1, TextFontUtil.getCurrentIndex());
            Steps.touch(size.findViewById(R.id.iv_back));
            tapInDialog("确定");
            assertEquals(2, TextFontUtil.getCurrentIndex());
            assertTrue(PatternLockUtils.isThirdChangeSymb());
            LoggedIn.waitFor(size::isFinishing);
            assertTrue(size.isFinishing());

            settings.findViewById(R.id.ll_change_textsize).performClick();
            size = next(settings, SetTextSizeActivity.class);
            preview = (TextView) size.findViewById(R.id.tv_chatcontent1);
            // Opened again: the screen itself is drawn at the chosen size (BaseActivity), the preview too.
            assertEquals(standard * 1.1f, preview.getTextSize(), 1f);
            slide(size, 0);
            assertEquals(standard * 0.9f, preview.getTextSize(), 1f);
            Steps.touch(size.findViewById(R.id.iv_back));
            tapInDialog("确定");
            assertEquals(0, TextFontUtil.getCurrentIndex());

            // Unchanged: back leaves at once.
            settings.findViewById(R.id.ll_change_textsize).performClick();
            size = next(settings, SetTextSizeActivity.class);
            Steps.touch(size.findViewById(R.id.iv_back));
            assertTrue(size.isFinishing());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** Drags the font slider to the tick. */
    private static void slide(Activity screen, int tick) {
        FontSliderBar bar = (FontSliderBar) screen.findViewById(R.id.fontSliderBar);
        float x = bar.getWidth() * (0.05f + 0.45f * tick);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(tick, bar.getCurrentIndex());
    }

    // ------------------------------------------------------------

    @Test
    public void languageIsChosenFromTheServersListButNotOffline() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            Activity settings = settings(me(server, "zhangsan", "zs123456"));
            waitForText(settings, "多语言");
            settings.findViewById(R.id.ll_muti_language).performClick();
            Activity languages = next(settings, ChangeLanguageFromInternetActivity.class);
            waitForText(languages, "English");
            assertTrue("the language in use is marked", AppStartTest.texts(languages).contains("简体中文  \u2713"));

            ConnectivityManager network = (ConnectivityManager)
                    languages.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            pick(languages, "English");
            waitForToast(LanguageUtil.getText(languages, "change_language_failed"));
            assertEquals("确定", LanguageUtil.getText(languages, "sure"));
            shadowOf(network).setActiveNetworkInfo(online);

            pick(languages, "English");
            MainActivity main = (MainActivity) next(languages, MainActivity.class);
            assertEquals("OK", LanguageUtil.getText(main, "sure"));
            assertEquals("en", SPUtil.getInstance(main).getCurrentLanguageTag());

            // The language in use again: nothing to do, and the texts stay.
            settings = settings(main);
            waitForText(settings, LanguageUtil.getText(settings, "multi_language"));
            settings.findViewById(R.id.ll_muti_language).performClick();
            languages = next(settings, ChangeLanguageFromInternetActivity.class);
            waitForText(languages, "English  \u2713");
            pick(languages, "English  \u2713");
            LoggedIn.idle();
            assertEquals(null, shadowOf(languages).peekNextStartedActivity());
            assertEquals("OK", LanguageUtil.getText(main, "sure"));

            pick(languages, "简体中文");
            main = (MainActivity) next(languages, MainActivity.class);
            assertEquals("确定", LanguageUtil.getText(main, "sure"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** Taps the language in the list. */
    private static void pick(Activity languages, String name) {
        ExpandableListView list = (ExpandableListView) languages.findViewById(R.id.ab_language_switch_listview);
        View row = withText(list, name);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    // ------------------------------------------------------------

    @Test
    public void phoneContactsAreSearchedAndDialled() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            LoggedIn.tab(main, "通讯录").performClick();
            final MainActivity shown = main;
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    View row = shown.findViewById(R.id.phone_contacts);
                    return row != null && row.isShown();
                }
            });
            Steps.touch(main.findViewById(R.id.phone_contacts));
            Activity contacts = next(main, PhoneContactsActivity.class);
            waitForText(contacts, "王小明");
            assertTrue(AppStartTest.texts(contacts).containsAll(Arrays.asList("Alice Chen", "陈静")));

            ((EditText) contacts.findViewById(R.id.condition_text)).setText("nobody");
            waitForText(contacts, LanguageUtil.getText(contacts, "no_data_show"));
            ((EditText) contacts.findViewById(R.id.condition_text)).setText("139");
            waitForText(contacts, "陈静");
            assertFalse(AppStartTest.texts(contacts).contains("王小明"));

            ListView list = (ListView) contacts.findViewById(R.id.list_view);
            list.performItemClick(list.getChildAt(0), 0, 0);
            tapInDialog(LanguageUtil.getText(contacts, "call_phone"));
            Intent dial = nextIntent(contacts);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:13912345678", dial.getDataString());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** The phone's address book: three people. */
    public static class PhoneBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{"王小明", "138 0000 1111"});
            cursor.addRow(new Object[]{"Alice Chen", "+86-21-5555-0100"});
            cursor.addRow(new Object[]{"陈静", "139-1234-5678"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // ------------------------------------------------------------

    @Test
    public void theServersWelcomePictureIsDownloadedAndKept() throws Exception {
        StandInServer server = server(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject data) {
                JsonObject picture = new JsonObject();
                picture.addProperty("media_id", "wel01");
                picture.addProperty("name", "welcome.png");
                picture.addProperty("color", "#3f88f7");
                picture.addProperty("width", "90");
                picture.addProperty("height", "160");
                com.google.gson.JsonArray media = new com.google.gson.JsonArray();
                media.add(picture);
                data.add("media", media);
                data.getAsJsonObject("settings").getAsJsonObject("welcome_info").addProperty("welcome_bg_img", "wel01");
            }
        });
        try {
            // The login screen asks for the server's settings and fetches the picture while the user types.
            LoggedIn.loginScreen(server);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return WeaverApplication.settingInfo.getWelcome_info().getWelcome_bg_img().startsWith("/");
                }
            });
            File picture = new File(WeaverApplication.settingInfo.getWelcome_info().getWelcome_bg_img());
            assertTrue(picture.getPath(), picture.isFile());
            android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(picture.getPath(), size);
            assertEquals(90, size.outWidth);
            assertEquals(160, size.outHeight);
            SettingInfo kept = (SettingInfo) SettingInfoUtil.readObject(
                    WeaverApplication.application.getServerAddress(), "SettingInfo");
            assertEquals(picture.getPath(), kept.getWelcome_info().getWelcome_bg_img());
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------ rules the jobs rest on (no login needed)

    /** Each account on each server keeps its own pattern; the shared flags are shared. */
    @Test
    public void patternStateIsKeptPerAccount() {
        List<PatternView.Cell> pattern = Arrays.asList(
                PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 1),
                PatternView.Cell.of(2, 2), PatternView.Cell.of(2, 1));
        WeaverApplication.application.setServerAddress("http://127.0.0.1:8081/emp");
        WeaverApplication.application.setBaseUserId("1001");
        PatternLockUtils.setPattern(pattern);
        PatternLockUtils.setPatternMode(true);
        PatternLockUtils.setThirdChangeSymb();
        assertTrue(PatternLockUtils.isPatternCorrect(pattern));
        assertFalse(PatternLockUtils.isPatternCorrect(pattern.subList(0, 3)));

        WeaverApplication.application.setBaseUserId("1002");
        assertFalse(PatternLockUtils.hasPattern());
        assertFalse(PatternLockUtils.isOpenPattern());
        assertFalse(PatternLockUtils.isPatternCorrect(pattern));
        assertTrue(PatternLockUtils.isThirdPatternChange());

        WeaverApplication.application.setBaseUserId("1001");
        PatternLockUtils.setErrorPswTimes(3);
        PatternLockUtils.clearAllPattern();
        assertFalse(PatternLockUtils.hasPattern());
        assertFalse(PatternLockUtils.isOpenPattern());
        assertEquals(0, PatternLockUtils.getErrorPswTimes());
    }

    /** Media addresses on a server given with or without "/emp", and ids that are paths. */
    @Test
    public void mediaAddressesAreBuiltFromTheServerAddress() {
        assertEquals("http://h:8081/emp/api/media/get?media_id=m1", PictureUrlUtil.initShowIconUrl("m1", "http://h:8081/emp"));
        assertEquals("http://h:8081/emp/api/media/get?media_id=m1", PictureUrlUtil.initShowIconUrl("m1", "http://h:8081"));
        assertEquals("http://h:8081/emp/api/media/getopen?media_id=m1", PictureUrlUtil.initOpenPicUrl("m1", "http://h:8081/emp"));
        assertEquals("http://h:8081/images/logo.png", PictureUrlUtil.initShowIconUrl("/images/logo.png", "http://h:8081/emp"));
        assertEquals("http://h:8081/images/logo.png", PictureUrlUtil.initOpenPicUrl("/images/logo.png", "http://h:8081"));
        assertEquals("", PictureUrlUtil.initShowIconUrl("", "http://h:8081/emp"));
    }

    /** A pushed message is shown masked when it holds a listed word, with its category. */
    @Test
    public void notificationsMaskListedWordsAndSortCalls() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        PushManager push = PushManager.getInstance();
        push.isRunningInFront = false;
        SPUtil.getInstance(app).saveCurrentLanguageTag("");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each notification's id is the time it is shown at: one a millisecond.
        String[][] pushes = {{"李四: 周报已发", "1002|demo"}, {"李四回复了你的评论", "1002|demo"}, {"语音通话/视频通话", "1002|demo"},
                {"今天下午三点开会", "a_12"}};
        for (String[] p : pushes) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            Thread.sleep(2);
            push.pushMessage(app, p[0], message(p[1]));
        }
        java.util.Set<String> byText = new java.util.HashSet<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            byText.add(n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|" + n.category);
        }
        assertEquals(byText.toString(), 4, byText.size());
        assertTrue(byText.toString(), byText.contains("李四: 周报已发|msg"));
        assertTrue(byText.toString(), byText.contains("您有一条新消息|msg"));
        assertTrue(byText.toString(), byText.contains("语音通话/视频通话|call"));
        assertTrue(byText.toString(), byText.contains("今天下午三点开会|reminder"));

        SPUtil.getInstance(app).saveCurrentLanguageTag("en");
        assertEquals("You have a new message.", NotificationContentUtils.getFormatWords("@张三", app));
        push.isRunningInFront = true;
        push.pushMessage(app, "李四: 在吗", message("1002|demo"));
        assertEquals("in front: no notification", 4, shadowOf(notifications).getAllNotifications().size());
    }

    private static io.rong.imlib.model.Message message(String targetId) {
        io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
        message.setTargetId(targetId);
        message.setConversationType(io.rong.imlib.model.Conversation.ConversationType.PRIVATE);
        return message;
    }

    /** The network kinds the app tells apart. */
    @Test
    public void networkStateIsTold() {
        ConnectivityManager network = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals("WiFi", networkType(network, ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("4G", networkType(network, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("3G", networkType(network, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("2G", networkType(network, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("无网", networkType(network, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA));
        assertTrue(NetworkUtil.isNetConnect());
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("无网", NetworkUtil.getNetType());
        assertFalse(NetworkUtil.isNetConnect());
    }

    private static String networkType(ConnectivityManager network, int type, int subtype) {
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return NetworkUtil.getNetType();
    }

    /**
     * FileProvider keeps the storage roots it first saw for the life of the process; here every test has its own
     * storage directories, so the roots of an earlier test must go.
     */
    private static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** From the Me tab to the settings screen. */
    private static Activity settings(MainActivity main) throws Exception {
        Steps.touch(LoggedIn.tab(main, "我的"));
        Steps.touch(mine(main).findViewById(R.id.ll_myfragment_setting));
        return next(main, SettingActivity.class);
    }

    // ------------------------------------------------------------ helpers

    /** Logged in as the user, on MainActivity's Me tab. */
    private static MainActivity me(StandInServer server, String user, String password) throws Exception {
        MainActivity main = LoggedIn.main(server, user, password);
        LoggedIn.tab(main, "我的").performClick();
        return main;
    }

    /** The stand-in on a copy of its data file that the change has edited. */
    private static StandInServer server(Consumer<JsonObject> change) throws Exception {
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("standin-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return StandInServer.start(file.toPath(), 0, 0, 0);
    }

    /** Waits for the screen to start one of the type and opens it. */
    private static Activity next(Activity from, Class<? extends Activity> type) throws Exception {
        Intent intent = nextIntent(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppStartTest.open(intent);
    }

    /** Waits for the screen to start something and gives what it started. */
    private static Intent nextIntent(final Activity from) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        return intent;
    }

    /** The first shown view of the type under the root. */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view with the text, or null. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text, that is the nearest view around it that takes taps. */
    private static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull("shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for a dialog that shows the text and taps it. */
    private static void tapInDialog(final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
            }
        });
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Me tab's page (other pages use some of its view ids too). */
    private static View mine(MainActivity main) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof weaver.fw.com.fragment.MyFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    private static void waitForText(final Activity screen, final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return AppStartTest.texts(screen).contains(text);
            }
        });
        assertTrue(AppStartTest.texts(screen) + " has " + text, AppStartTest.texts(screen).contains(text));
    }

    private static void waitForToast(final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** Types into the input dialog that shows and confirms it. */
    private static void type(String value) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText(value);
        Steps.touch(dialog.findViewById(R.id.sure));
    }

    /** The text of the QR code the card screen draws, once it has drawn it. */
    private static String qrContent(final Activity qr) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable() != null;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
