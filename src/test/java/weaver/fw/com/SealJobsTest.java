package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorsalia.sdk.R;
import com.lorsalia.sdk.config.QYSHostConfig;
import com.lorsalia.sdk.standin.CameraStandIn;
import com.lorsalia.sdk.standin.SealDeviceStandIn;
import com.lorsalia.sdk.ui.LorsaLiaActivity;
import com.lorsalia.sdk.ui.QYSPhotoPreviewActivity;
import com.lorsalia.sdk.util.LorsaLiaConnecter;
import com.lorsalia.sdk.util.camera.CameraInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer;

/**
 * The seal SDK's jobs, each from LorsaLiaActivity's start as the host app starts it: with the seal host,
 * token and secret of the stand-in's seal API given to QYSHostConfig, and the application's businessId, deviceNo,
 * account and sealId as extras. The seal is the one the stand-in's data names, as the seal stand-in keeps it near the
 * phone, the camera the camera stand-in; the phone has Bluetooth LE, and the installer granted what the manifest asks
 * for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SealJobsTest {

    private StandInServer server;
    private Application app;
    private JsonObject seal;
    private JsonObject application;
    private SealDeviceStandIn device;

    @Before
    public void phoneSealAndServer() throws Exception {
        // Each test is a new run of the app, but Robolectric keeps static fields from test to test: the SDK's
        // Bluetooth and camera singletons would hold the previous test's Application and devices.
        for (Class<?> singleton : new Class<?>[] {LorsaLiaConnecter.class, CameraInterface.class}) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = LoggedIn.server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth(true);
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        seal = new JsonParser().parse(data).getAsJsonObject().getAsJsonObject("seal");
        application = seal.getAsJsonArray("applications").get(0).getAsJsonObject();
        device = SealDeviceStandIn.named(app, application.get("bluetooth").getAsString());
        sign(server.sealHost(), seal.get("secret").getAsString());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Connect to the seal, stamp twice (a photo of each uploaded), complete the application. */
    @Test
    public void aSealIsConnectedStampedTwiceAndItsApplicationCompleted() throws Exception {
        // The mistake: Bluetooth is off when the user asks to connect. The page says so and closes.
        bluetooth(false);
        ActivityController<LorsaLiaActivity> page = open(account());
        LorsaLiaActivity screen = page.get();
        assertEquals("物理用印", text(screen, R.id.qiyuesuo_default_action_title));
        screen.findViewById(R.id.start_connect).performClick();
        LoggedIn.idle();
        assertEquals("蓝牙未打开", text(dialog(screen), R.id.message));
        dialog(screen).getView().findViewById(R.id.neutral).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        page.pause().stop().destroy();

        bluetooth(true);
        page = open(account());
        screen = page.get();
        connect(screen);
        assertEquals(application.get("seal_name").getAsString(), text(screen, R.id.tv_seal_name));
        assertEquals("剩余用印次数：3 次", text(screen, R.id.tv_seal_use_count));
        assertEquals("#FTVRC8F=3$", device.heard().get(0));
        int shots = CameraStandIn.shots();
        stamp(screen, 1);
        stamp(screen, 2);
        assertEquals("剩余用印次数：1 次", text(screen, R.id.tv_seal_use_count));
        assertEquals(2, CameraStandIn.shots() - shots);

        // Completing asks first; cancelling leaves everything as it was.
        screen.findViewById(R.id.btn_right).performClick();
        LoggedIn.idle();
        assertEquals("确定完成用印吗？", text(dialog(screen), R.id.tv_dialog_title));
        dialog(screen).getView().findViewById(R.id.tv_negative).performClick();
        LoggedIn.idle();
        assertNull(dialog(screen));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_right).performClick();
        LoggedIn.idle();
        dialog(screen).getView().findViewById(R.id.tv_positive).performClick();
        final LorsaLiaActivity completing = screen;
        LoggedIn.waitFor(completing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        page.pause().stop().destroy();
        assertTrue("leaving the page locks the seal", device.isLocked());

        // The server has closed the application: it grants no more uses.
        page = open(account());
        assertEquals("该申请已完成用印", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(page.get(), R.id.tv_seal_name));
    }

    /** The photos are previewed from the upload list; zoom; the last use completes without asking. */
    @Test
    public void thePhotosOfTheStampsArePreviewedAndTheLastUseCompletes() throws Exception {
        ActivityController<LorsaLiaActivity> page = open(account());
        LorsaLiaActivity screen = page.get();
        connect(screen);
        stamp(screen, 1);
        stamp(screen, 2);

        // The camera's zoom shows it over the whole page; back only zooms out again.
        screen.findViewById(R.id.iv_zoom).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.qiyuesuo_default_action_bar).getVisibility());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qiyuesuo_default_action_bar).getVisibility());
        assertFalse(screen.isFinishing());

        row(screen, 1).performClick();
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(QYSPhotoPreviewActivity.class.getName(), shown.getComponent().getClassName());
        page.pause();
        ActivityController<QYSPhotoPreviewActivity> preview = Robolectric.buildActivity(QYSPhotoPreviewActivity.class, shown).setup();
        LoggedIn.idle();
        assertEquals("照片预览", text(preview.get(), R.id.qiyuesuo_default_action_title));
        assertEquals("2/2", text(preview.get(), R.id.tv_position));
        ViewPager pager = preview.get().findViewById(R.id.viewpage);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNotNull("the photos are shown", ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap());
        }
        pager.setCurrentItem(0);
        assertEquals("1/2", text(preview.get(), R.id.tv_position));
        preview.get().findViewById(R.id.qiyuesuo_default_action_back).performClick();
        assertTrue(preview.get().isFinishing());
        preview.pause().stop().destroy();
        page.resume();
        assertFalse("opening the preview does not end the use", screen.isFinishing());
        assertFalse(device.isLocked());

        // The last use hides "end this use"; completing then needs no confirmation.
        stampWithoutCamera(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.btn_left).getVisibility());
        screen.findViewById(R.id.btn_right).performClick();
        final LorsaLiaActivity completing = screen;
        LoggedIn.waitFor(completing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A preview with no photos has nothing to show and closes.
        Intent empty = new Intent(app, QYSPhotoPreviewActivity.class).putStringArrayListExtra("images", new ArrayList<String>());
        assertTrue(Robolectric.buildActivity(QYSPhotoPreviewActivity.class, empty).setup().get().isFinishing());
    }

    /** While a photo is still on its way the page waits for it; a failed one is uploaded again. */
    @Test
    public void anUploadStillUnderWayIsWaitedForAndAFailedOneIsUploadedAgain() throws Exception {
        ActivityController<LorsaLiaActivity> page = open(account());
        final LorsaLiaActivity screen = page.get();
        connect(screen);
        try (final Stall stall = new Stall()) {
            QYSHostConfig.getInstance().setQYSSealSDKHost(app, stall.host());
            assertTrue(device.stamp());
            LoggedIn.waitFor(() -> rows(screen) == 1 && stall.received() > CameraStandIn.lastPictureBytes());
            LoggedIn.idle();
            assertEquals("uploading", state(screen, 0));

            screen.findViewById(R.id.btn_right).performClick();
            assertEquals("请等待用印照片上传完成", ShadowToast.getTextOfLatestToast());
            LoggedIn.idle();
            assertNull(dialog(screen));
            screen.findViewById(R.id.qiyuesuo_default_action_back).performClick();
            LoggedIn.idle();
            assertFalse(screen.isFinishing());
            assertEquals("用印照片正在上传,确定退出当前页面?", text(dialog(screen), R.id.message));
            dialog(screen).getView().findViewById(R.id.negative).performClick();
            LoggedIn.idle();
            assertFalse(screen.isFinishing());
        }
        LoggedIn.waitFor(() -> "failed".equals(state(screen, 0)));
        assertEquals("failed", state(screen, 0));

        QYSHostConfig.getInstance().setQYSSealSDKHost(app, server.sealHost());
        row(screen, 0).findViewById(R.id.item_tv_reupload).performClick();
        LoggedIn.waitFor(() -> "done".equals(state(screen, 0)));
        assertEquals("done", state(screen, 0));

        // With the photo up, back asks nothing more: the seal is locked and the page closes as used.
        screen.findViewById(R.id.qiyuesuo_default_action_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(device.isLocked());
    }

    /** Calls carry the signed headers; a wrong secret is refused, a host without its slash is completed. */
    @Test
    public void callsSignedWithTheWrongSecretAreRefused() throws Exception {
        sign(server.sealHost(), "not-the-secret");
        ActivityController<LorsaLiaActivity> page = open(account());
        assertEquals("签名无效或令牌已过期", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(page.get(), R.id.tv_seal_name));
        page.pause().stop().destroy();

        String host = server.sealHost();
        sign(host.substring(0, host.length() - 1), seal.get("secret").getAsString());
        page = open(account());
        assertEquals(application.get("seal_name").getAsString(), text(page.get(), R.id.tv_seal_name));
    }

    /** The uses the authorisation grants: another account is refused; uses not made stay for next time. */
    @Test
    public void theUsesLeftStayWithTheApplicationAndOnlyItsAccountGetsThem() throws Exception {
        ActivityController<LorsaLiaActivity> page = open("13800001002");
        assertEquals("无权使用该印章", ShadowToast.getTextOfLatestToast());
        page.pause().stop().destroy();

        page = open(account());
        LorsaLiaActivity screen = page.get();
        connect(screen);
        stamp(screen, 1);
        screen.findViewById(R.id.btn_left).performClick();
        LoggedIn.idle();
        assertEquals("确定结束本次用印吗？", text(dialog(screen), R.id.tv_dialog_title));
        dialog(screen).getView().findViewById(R.id.tv_positive).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(device.isLocked());
        page.pause().stop().destroy();

        page = open(account());
        screen = page.get();
        connect(screen);
        assertEquals("剩余用印次数：2 次", text(screen, R.id.tv_seal_use_count));
        assertEquals("#FTVRC8F=2$", device.heard().get(device.heard().size() - 1));
        // Leaving the page any other way (the home key) locks the seal and closes the page, unused.
        page.pause();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(device.isLocked());
    }

    /** A flat battery, a lost Bluetooth link or a lost network each lock the seal and end the page. */
    @Test
    public void aFlatBatteryALostLinkOrALostNetworkEndsTheUse() throws Exception {
        ActivityController<LorsaLiaActivity> page = open(account());
        LorsaLiaActivity screen = page.get();
        connect(screen);
        stamp(screen, 1);
        device.batteryLow();
        device.batteryLow();
        LoggedIn.idle();
        assertTrue(device.isLocked());
        assertEquals("印章电量不足，已锁定，请充电后再用印", text(dialog(screen), R.id.message));
        assertEquals(1, dialogs(screen));
        dialog(screen).getView().findViewById(R.id.neutral).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        page.pause().stop().destroy();

        page = open(account());
        screen = page.get();
        connect(screen);
        device.goOutOfRange();
        LoggedIn.idle();
        assertEquals("与印章的蓝牙连接已断开，印章已锁定，请重新连接", text(dialog(screen), R.id.message));
        dialog(screen).getView().findViewById(R.id.neutral).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        page.pause().stop().destroy();

        page = open(account());
        final LorsaLiaActivity offline = page.get();
        connect(offline);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoggedIn.idle();
        assertTrue(device.isLocked());
        LoggedIn.waitFor(() -> dialog(offline) != null);
        assertEquals("网络连接已断开，印章已锁定，请检查网络后重新用印", text(dialog(offline), R.id.message));
    }

    private String account() {
        return application.get("account").getAsString();
    }

    private void bluetooth(boolean on) {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    /** What the host app does before it starts the seal SDK. */
    private void sign(String host, String secret) {
        new QYSHostConfig.Builder(app).setHost(host).setToken(seal.get("token").getAsString()).setSecret(secret).build();
    }

    /** Starts the seal page with the application's extras, until the server has answered for its authorisation. */
    private ActivityController<LorsaLiaActivity> open(String account) throws Exception {
        Intent intent = new Intent(app, LorsaLiaActivity.class)
                .putExtra(LorsaLiaActivity.ARGUMENT_BUSINESSID, application.get("businessId").getAsString())
                .putExtra(LorsaLiaActivity.ARGUMENT_DEVICE_NO, "PHONE-0001")
                .putExtra(LorsaLiaActivity.ARGUMENT_ACCOUNT, account)
                .putExtra(LorsaLiaActivity.ARGUMENT_SEALID, application.get("sealId").getAsString());
        final ActivityController<LorsaLiaActivity> page = Robolectric.buildActivity(LorsaLiaActivity.class, intent).setup();
        LoggedIn.waitFor(() -> !page.get().mProgressDialog.isShowing());
        return page;
    }

    /** Taps "connect" (the search dialog shows) and waits until the page has found the seal and unlocked it. */
    private void connect(final LorsaLiaActivity screen) throws Exception {
        screen.findViewById(R.id.start_connect).performClick();
        LoggedIn.idle();
        assertTrue(text(dialog(screen), R.id.tv_searching).startsWith("正在搜索印章"));
        LoggedIn.waitFor(() -> device.isConnected() && !device.isLocked() && !screen.mProgressDialog.isShowing());
        assertFalse(device.isLocked());
        assertNull("the search dialog is gone", dialog(screen));
        assertTrue(screen.findViewById(R.id.rel_connected_holder).isShown());
    }

    /** The seal stamps; the page photographs it and uploads the photo as the n-th row. */
    private void stamp(final LorsaLiaActivity screen, final int n) throws Exception {
        assertTrue(device.stamp());
        LoggedIn.waitFor(() -> rows(screen) == n && "done".equals(state(screen, n - 1)));
        assertEquals("done", state(screen, n - 1));
        assertEquals("剩余用印次数：" + device.leftCount() + " 次", text(screen, R.id.tv_seal_use_count));
    }

    /** A stamp after the camera was closed (by the preview): the use is counted, no photo is taken. */
    private void stampWithoutCamera(final LorsaLiaActivity screen) throws Exception {
        assertTrue(device.stamp());
        LoggedIn.waitFor(() -> ("剩余用印次数：" + device.leftCount() + " 次").equals(text(screen, R.id.tv_seal_use_count))
                && !screen.mProgressDialog.isShowing());
    }

    private static int rows(LorsaLiaActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.photo_upload_view)).getAdapter().getItemCount();
    }

    private static View row(LorsaLiaActivity screen, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(R.id.photo_upload_view)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** What a photo row shows: its progress bar (uploading), its reupload button (failed), or neither (done). */
    private static String state(LorsaLiaActivity screen, int position) {
        View row = row(screen, position);
        if (row == null) {
            return null;
        }
        if (row.findViewById(R.id.item_progress).getVisibility() == View.VISIBLE) {
            return "uploading";
        }
        return row.findViewById(R.id.item_tv_reupload).getVisibility() == View.VISIBLE ? "failed" : "done";
    }

    private static DialogFragment dialog(android.support.v4.app.FragmentActivity screen) {
        DialogFragment top = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                top = (DialogFragment) fragment;
            }
        }
        return top;
    }

    private static int dialogs(android.support.v4.app.FragmentActivity screen) {
        int n = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            n += fragment instanceof DialogFragment ? 1 : 0;
        }
        return n;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** A seal host on the way to which everything stalls: it takes connections and what is sent, never answers, until it is cut off. */
    private static final class Stall implements Closeable {
        private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName(StandInServer.HOST));
        private final List<Socket> links = new CopyOnWriteArrayList<>();
        private final AtomicLong received = new AtomicLong();

        Stall() throws IOException {
            daemon(() -> {
                try {
                    while (true) {
                        final Socket link = socket.accept();
                        links.add(link);
                        daemon(() -> drain(link));
                    }
                } catch (IOException closed) {
                    // cut off
                }
            });
        }

        String host() {
            return "http://" + StandInServer.HOST + ":" + socket.getLocalPort() + "/";
        }

        long received() {
            return received.get();
        }

        private void drain(Socket link) {
            byte[] buffer = new byte[8192];
            try (InputStream in = link.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    received.addAndGet(n);
                }
            } catch (IOException closed) {
                // cut off
            }
        }

        private static void daemon(Runnable run) {
            Thread thread = new Thread(run);
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() throws IOException {
            socket.close();
            for (Socket link : links) {
                link.close();
            }
        }
    }
}
