package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;

import standin.StandInServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * What the job tests share: the stand-in server on free ports, and a data-file user logged in the way a user does it
 * (the app started from the launcher, the stand-in's address typed on ServerActivity, the user's name and password on
 * LoginActivity), and running the main looper until a check holds or a screen of a given type opens.
 */
final class LoggedIn {

    interface Check {
        boolean ok() throws Exception;
    }

    private LoggedIn() {
    }

    static StandInServer server() throws Exception {
        lastAppGone();
        return StandInServer.start(Paths.get("stubs/server/data.json"), 0, 0, 0);
    }

    /**
     * Tests share one process, unlike app runs: what the last test's app left open (its XMPP login, its message store
     * in that test's data dir, its screens, which still listen to the kit's shared events) ends before a new server and
     * app start.
     */
    static void lastAppGone() {
        closeScreens();
        // also closes the XMPP connection
        com.zalmevel.platform.xmpp.MessageService.getInstance().destoryLoginThread();
        io.rong.imlib.RongIMClient.getInstance().closeStore();
    }

    /**
     * Lets the app's tasks finish, then ends the app and its server. Left running, the app's threads (its IM login, a
     * pull, a task's callback) would answer on the test's screens or settings while the next test is set up or starts.
     */
    static void stop(StandInServer server) throws Exception {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        do {
            idle();
        } while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        lastAppGone();
        server.stop();
    }

    /** Destroys the app's open screens, so that they no longer listen to the kit's shared events. */
    static void closeScreens() {
        for (Activity screen : new java.util.ArrayList<>(com.zalmevel.platform.AppClose.getInstance().getActivitys())) {
            try {
                if (!screen.isDestroyed()) {
                    new android.app.Instrumentation().callActivityOnDestroy(screen);
                }
            } catch (RuntimeException e) {
                // A screen of an app that is gone may fail to close; it is no longer shown either way.
            }
        }
    }

    /** From the launcher to the login screen, with the stand-in's address typed on ServerActivity. */
    static LoginActivity loginScreen(StandInServer server) throws Exception {
        Activity screen = AppStartTest.start();
        assertEquals(ServerActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.server_edit)).setText(server.serverUrl());
        screen.findViewById(R.id.btn_login).performClick();
        return (LoginActivity) followTo(screen, LoginActivity.class);
    }

    /** Types the user and password on the login screen and presses login (ticking the privacy agreement if needed). */
    static void typeAndLogin(Activity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.et_username)).setText(user);
        ((EditText) screen.findViewById(R.id.et_userpassword)).setText(password);
        if (!screen.findViewById(R.id.btn_login).isShown()) {
            screen.findViewById(R.id.agress_tip_image).performClick();
        }
        screen.findViewById(R.id.btn_login).performClick();
    }

    /** The whole way from the launcher to MainActivity. */
    static MainActivity main(StandInServer server, String user, String password) throws Exception {
        LoginActivity login = loginScreen(server);
        typeAndLogin(login, user, password);
        return (MainActivity) followTo(login, MainActivity.class);
    }

    /** MainActivity's tab of the given name (the tabs come from the server's theme). */
    static View tab(MainActivity main, String name) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.wv_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.wv_tab_text);
            if (name.contentEquals(text.getText())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** Runs the main looper until the check holds (at most 20 s). */
    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok() && System.currentTimeMillis() < end) {
            idle();
        }
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Thread.sleep(50);
    }

    /** Runs the main looper and opens the screens the app starts until one of the given type shows (at most 20 s). */
    static Activity followTo(Activity current, Class<? extends Activity> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = AppStartTest.open(next);
            }
        }
        assertEquals(type, current.getClass());
        return current;
    }
}
