package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Start-up, the server address and the password login, run as a user runs them: from the
 * launcher, against the server stand-in (stubs/server), with the mistakes the screens check for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginJobsTest {

    /**
     * Not logged in: the server address, then the login; the address checks; the account checks (a wrong
     * password, the language preload, remembering the password).
     */
    @Test
    public void firstStartAsksForTheServerThenLogsInWithPassword() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            Activity screen = AppStartTest.start();
            assertEquals(ServerActivity.class, screen.getClass());
            EditText address = (EditText) screen.findViewById(R.id.server_edit);

            screen.findViewById(R.id.clearAllButton).performClick();
            assertEquals("", address.getText().toString());
            screen.findViewById(R.id.btn_login).performClick();
            Steps.waitForToast("地址不能为空");

            String hostAndPort = server.serverUrl().replace("http://", "").replace("/emp", "");
            address.setText(hostAndPort + "/a/b");
            screen.findViewById(R.id.btn_login).performClick();
            Steps.waitForToast("Invalid URL:more than two characters '/'");

            // Without a scheme and "/emp" the screen adds both.
            address.setText(hostAndPort);
            screen.findViewById(R.id.btn_login).performClick();
            final LoginActivity login = (LoginActivity) LoggedIn.followTo(screen, LoginActivity.class);
            assertEquals(server.serverUrl(), WeaverApplication.application.getServerAddress());

            LoggedIn.typeAndLogin(login, "", "");
            Steps.waitForToast("账号不能为空");
            LoggedIn.typeAndLogin(login, "zhangsan", "");
            Steps.waitForToast("密码不能为空");
            LoggedIn.typeAndLogin(login, "zhangsan", "wrong");
            Steps.waitForToast("密码错误");
            assertTrue(login == Steps.current());
            // The password shows as dots until the eye is touched; the page shows no server field.
            EditText password = (EditText) login.findViewById(R.id.et_userpassword);
            assertTrue(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
            ImageView eye = (ImageView) login.findViewById(R.id.see_password);
            assertSame(((BitmapDrawable) login.getDrawable(R.drawable.pass_close_eys)).getBitmap(), ((BitmapDrawable) eye.getDrawable()).getBitmap());
            Steps.touch(eye);
            assertFalse(password.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
            assertFalse(login.findViewById(R.id.server_edit).isShown());

            Steps.touch(login.findViewById(R.id.save_password_layout));
            LoggedIn.typeAndLogin(login, "zhangsan", "zs123456");
            LoggedIn.followTo(login, MainActivity.class);

            // The language list of the server was loaded before the login: its default language is now the app's.
            assertEquals("zh_CN", SPUtil.getInstance(login).getCurrentLanguageTag());
            List<Map<String, String>> history = CommonSqlHelper.getHelper().queryBySql(login,
                    "select * from AcountHistory where dpue = '" + server.serverUrl().replace("/emp", "") + "'");
            assertEquals(1, history.size());
            assertEquals("zhangsan", history.get(0).get("kogh"));
            assertEquals("zs123456", history.get(0).get("ojgated"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * An older (E6) server is refused, an https-only server is retried once with https, an address where
     * nothing answers is a network error; none is kept. Then the address comes from a scanned QR code.
     */
    @Test
    public void serverAddressRefusesAnOlderServerAndRetriesARedirectWithHttps() throws Exception {
        StandInServer older = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                data.getAsJsonObject("server").addProperty("version", "6.5.2");
            }
        });
        StandInServer httpsOnly = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                data.getAsJsonObject("server").addProperty("https_only", "1");
            }
        });
        StandInServer server = LoggedIn.server();
        try {
            Activity screen = AppStartTest.start();
            EditText address = (EditText) screen.findViewById(R.id.server_edit);

            address.setText(older.serverUrl());
            screen.findViewById(R.id.btn_login).performClick();
            Steps.waitForToast("请使用E-Mobile 6 app登录此系统");
            assertEquals("", WeaverApplication.application.getServerAddress());

            // The http address answers with a redirect; the retry with https meets a server without TLS and fails.
            address.setText(httpsOnly.serverUrl());
            screen.findViewById(R.id.btn_login).performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertNotNull(ShadowToast.getTextOfLatestToast());
            assertEquals(1, httpsOnly.tlsAttempts());
            assertEquals("", WeaverApplication.application.getServerAddress());
            assertEquals(ServerActivity.class, Steps.current().getClass());

            // Nothing listens at the address: the network error is told as such.
            address.setText("127.0.0.1:1");
            screen.findViewById(R.id.btn_login).performClick();
            Steps.waitForToast(LanguageUtil.getText(screen, "net_error"));

            // The address read from a QR code fills the field.
            screen.findViewById(R.id.img_input_cammer).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(5000, scan.requestCode);
            ScanningActivity scanner = (ScanningActivity) AppStartTest.open(scan.intent);
            Intent scanned = scanQrCode(scanner, server.serverUrl().replace("/emp", ""));
            shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, scanned);
            assertEquals(server.serverUrl().replace("/emp", ""), address.getText().toString());
            screen.findViewById(R.id.btn_login).performClick();
            LoggedIn.followTo(screen, LoginActivity.class);
            assertEquals(server.serverUrl(), WeaverApplication.application.getServerAddress());
        } finally {
            older.stop();
            httpsOnly.stop();
            LoggedIn.stop(server);
        }
    }

    /**
     * The login's gates: the privacy agreement (the login button stays hidden until it is ticked) and the captcha
     * (required, checked by the server, a new one after a failure); the agreement is kept for the server after a login.
     */
    @Test
    public void privacyAgreementAndCaptchaGateTheLogin() throws Exception {
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                JsonObject privacy = Steps.settings(data).getAsJsonObject("privacy_info");
                privacy.addProperty("enable_login", "1");
                privacy.addProperty("login_check", "1");
                privacy.addProperty("login_default", "0");
                privacy.addProperty("login_tips", "请先勾选同意隐私政策");
                Steps.settings(data).addProperty("enable_login_captcha", "1");
            }
        });
        try {
            LoginActivity login = LoggedIn.loginScreen(server);
            assertFalse(login.findViewById(R.id.btn_login).isShown());
            Steps.touch(login.findViewById(R.id.cannot_login));
            Steps.tapInDialog("请先勾选同意隐私政策");
            Steps.tapInDialog("确定");
            Steps.touch(login.findViewById(R.id.agress_tip_image));
            assertTrue(login.findViewById(R.id.btn_login).isShown());

            assertTrue(login.findViewById(R.id.verty_layout).isShown());
            LoggedIn.typeAndLogin(login, "zhangsan", "zs123456");
            Steps.waitForToast("验证码不能为空");

            final String first = waitForCaptcha(server, null);
            ((EditText) login.findViewById(R.id.et_logincode)).setText("abcd");
            login.findViewById(R.id.btn_login).performClick();
            Steps.waitForToast("验证码错误");
            String second = waitForCaptcha(server, first);

            ((EditText) login.findViewById(R.id.et_logincode)).setText(second);
            login.findViewById(R.id.btn_login).performClick();
            LoggedIn.followTo(login, MainActivity.class);
            assertTrue(ActivityUtil.isAgressPrivacyAllOver(server.serverUrl(), false));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * What the server sets shows on the login screen (registration, password retrieval, the privacy line, the
     * languages, the footer) and its links open their screens; switching the server (after a mistyped address) shows
     * the other server's options.
     */
    @Test
    public void loginScreenShowsTheServersOptionsAndLinks() throws Exception {
        StandInServer options = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                JsonObject settings = Steps.settings(data);
                settings.addProperty("enable_register", "1");
                settings.addProperty("enable_retrieve", "1");
                settings.addProperty("custom_retrieve_page", "https://hr.example/retrieve");
                settings.getAsJsonObject("login_info").addProperty("login_foot_txt", "示例集团 版权所有");
                settings.getAsJsonObject("login_info").addProperty("login_btn_bg_color", "#1f6fd0");
                settings.getAsJsonObject("login_info").addProperty("login_bg_color", "#1f3f6d");
                JsonObject privacy = settings.getAsJsonObject("privacy_info");
                privacy.addProperty("enable_login", "1");
                privacy.addProperty("login_check", "0");
                privacy.addProperty("login_default", "1");
                privacy.addProperty("login_txt", "登录即同意《示例集团隐私政策》");
                privacy.addProperty("login_link", "https://policy.example/standin-privacy.html");
            }
        });
        StandInServer plain = LoggedIn.server();
        try {
            LoginActivity login = LoggedIn.loginScreen(options);
            List<String> texts = AppStartTest.texts(login);
            assertTrue(texts.toString(), texts.contains("示例集团 版权所有"));
            assertTrue(texts.toString(), texts.contains("登录即同意《示例集团隐私政策》"));
            assertTrue(login.findViewById(R.id.tv_new_register).isShown());
            assertTrue(login.findViewById(R.id.login_multiLanguage_text).isShown());
            // The server's background colour lies under the whole page; 多语言, white (no text colour given), on its own grey.
            View under = login.findViewById(R.id.rel_login_root);
            assertEquals(Color.parseColor("#1f3f6d"), ((ColorDrawable) under.getBackground()).getColor());
            assertEquals(login.findViewById(android.R.id.content).getHeight(), under.getHeight());
            TextView languages = (TextView) login.findViewById(R.id.login_multiLanguage_text);
            assertEquals(Color.WHITE, languages.getCurrentTextColor());
            assertNotEquals(Color.WHITE, ((ColorDrawable) languages.getBackground()).getColor());
            assertTrue("agreed by default, not to be unticked", login.findViewById(R.id.btn_login).isShown());

            login.findViewById(R.id.tv_find_password).performClick();
            assertEquals("https://hr.example/retrieve", next(login, WebViewActivity.class).getStringExtra("url"));
            login.findViewById(R.id.tv_new_register).performClick();
            Intent register = next(login, RegisterActivity.class);
            assertEquals(0, register.getIntExtra("type", -1));
            assertEquals(options.serverUrl(), register.getStringExtra("server"));
            Steps.touch(login.findViewById(R.id.agress_tip_text));
            assertEquals("https://policy.example/standin-privacy.html", next(login, WebViewActivity.class).getStringExtra("url"));
            login.findViewById(R.id.login_multiLanguage_text).performClick();
            assertTrue(next(login, ChangeLanguageFromInternetActivity.class).getBooleanExtra("isFromLoginActivity", false));

            login.findViewById(R.id.tv_change_server).performClick();
            Intent toServer = next(login, ServerActivity.class);
            final Activity serverScreen = AppStartTest.open(toServer);
            EditText address = (EditText) serverScreen.findViewById(R.id.server_edit);
            address.setText("127.0.0.1\\emp");
            serverScreen.findViewById(R.id.btn_login).performClick();
            Steps.waitForToast("Invalid URL:contains character '\\'");
            address.setText(plain.serverUrl());
            serverScreen.findViewById(R.id.btn_login).performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return serverScreen.isFinishing();
                }
            });
            shadowOf(login).receiveResult(toServer, shadowOf(serverScreen).getResultCode(), shadowOf(serverScreen).getResultIntent());
            assertFalse(login.findViewById(R.id.tv_new_register).isShown());
            assertFalse(login.findViewById(R.id.tv_find_password).isShown());
            assertFalse(login.findViewById(R.id.agress_tip_layout).isShown());
            assertTrue(AppStartTest.texts(login).contains("Copyright2001-2019 SampleSoft All rights reserved"));

            LoggedIn.typeAndLogin(login, "zhangsan", "zs123456");
            LoggedIn.followTo(login, MainActivity.class);
            assertEquals(plain.serverUrl(), WeaverApplication.config.contacts.server);
        } finally {
            LoggedIn.stop(plain);
            options.stop();
        }
    }

    /**
     * With login_info.enable_encrypt the account and password go out under the server's public key (a wrong
     * password is still told apart); a user with face login must pass the liveness check, whose licence the
     * stand-in refuses, so the login stops on the login screen.
     */
    @Test
    public void encryptedLoginAndFaceLoginBehindTheLivenessLicence() throws Exception {
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                Steps.settings(data).getAsJsonObject("login_info").addProperty("enable_encrypt", "1");
                JsonObject zhangsan = data.getAsJsonArray("users").get(0).getAsJsonObject();
                zhangsan.addProperty("face_login", "1");
                zhangsan.addProperty("face_hasset", "1");
            }
        });
        try {
            LoginActivity login = LoggedIn.loginScreen(server);
            LoggedIn.typeAndLogin(login, "zhangsan", "zs12345");
            Steps.waitForToast("密码错误");

            LoggedIn.typeAndLogin(login, "zhangsan", "zs123456");
            Steps.waitForToast("请求失败");
            assertNull(shadowOf(login).getNextStartedActivity());
            assertTrue(WeaverApplication.mPref.getBoolean("isLogOut", false));

            LoggedIn.typeAndLogin(login, "lisi", "ls123456");
            LoggedIn.followTo(login, MainActivity.class);
            assertEquals("1002", WeaverApplication.config.contacts.userId);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Holds a QR code of the text before the scanner's camera (the surface the system would create, then one preview
     * frame: the code in the luminance plane of an NV21 frame); returns the result the scanner finished with.
     */
    private static Intent scanQrCode(final ScanningActivity scanner, String text) throws Exception {
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.wv_plain_content)).getChildAt(0);
        scanner.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertNotNull("the scanner opened the camera", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - (size.width - side) / 2;
                int cy = y - (size.height - side) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                frame[y * size.width + x] = dark ? (byte) 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return scanner.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent();
    }

    /** The next screen the activity started, which must be of the type. */
    private static Intent next(Activity activity, Class<? extends Activity> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("opens " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the looper until the login screen has fetched a captcha other than the given one; returns its code. */
    private static String waitForCaptcha(final StandInServer server, final String before) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return server.captchaShown() != null && !server.captchaShown().equals(before);
            }
        });
        assertNotNull(server.captchaShown());
        assertNotEquals(before, server.captchaShown());
        return server.captchaShown();
    }
}
