package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmevel.platform.AppClose;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * What the start-up, login and account tests share beyond LoggedIn: the stand-in started on a changed copy of its
 * data file (a server set up otherwise), toasts, and taps on the texts of dialogs.
 */
final class Steps {

    interface Change {
        void apply(JsonObject data);
    }

    private Steps() {
    }

    /** The stand-in on a copy of stubs/server/data.json that the change has edited. */
    static StandInServer server(Change change) throws Exception {
        LoggedIn.lastAppGone();
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.apply(data);
        File file = File.createTempFile("standin-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return StandInServer.start(file.toPath(), 0, 0, 0);
    }

    static JsonObject settings(JsonObject data) {
        return data.getAsJsonObject("settings");
    }

    /** Runs the looper until the latest toast says the text. */
    static void waitForToast(final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /**
     * Runs the looper until the app's background tasks (EMobileTask, on AsyncTask's pool) have all ended: the requests a
     * screen makes when it opens are answered before the test moves on, as when a user reads the screen first. A pool
     * thread that waits for a task, or that runs a Looper, counts as done.
     */
    static void settle() throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            int quiet;

            @Override
            public boolean ok() {
                quiet = busyPoolThreads() == 0 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty()
                        ? quiet + 1 : 0;
                return quiet >= 3;
            }
        });
    }

    private static int busyPoolThreads() {
        int busy = 0;
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("AsyncTask #")) {
                continue;
            }
            boolean idle = false;
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getMethodName().equals("getTask") || frame.getClassName().equals("android.os.Looper")) {
                    idle = true;
                }
            }
            if (!idle) {
                busy++;
            }
        }
        return busy;
    }

    /** The screen in front, as the app tracks it. */
    static Activity current() {
        return AppClose.getInstance().getCurrActivity();
    }

    /** Runs the looper until a dialog shows a view with the text; returns that view. */
    static View waitForDialog(final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return dialogText(text) != null;
            }
        });
        View view = dialogText(text);
        assertNotNull("a dialog shows " + text, view);
        return view;
    }

    /** Runs the looper until a dialog shows a view with the text, and taps it. */
    static void tapInDialog(String text) throws Exception {
        waitForDialog(text).performClick();
        LoggedIn.idle();
    }

    /** The shown view with the text in the latest dialog that is showing, or null. */
    static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return withText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Touches the middle of the shown text under root as a finger does: the window gets the touch at that point, so the
     * view that lies there and takes taps gets it, whatever view holds the text.
     */
    static void touch(View root, String text) throws Exception {
        View view = withText(root, text);
        assertNotNull("shows " + text, view);
        touch(view);
    }

    /**
     * Touches the middle of the view (down, then up) through its window; the view must be big enough to see. A view that
     * a scrolling list holds out of sight is first scrolled into it, as a finger does.
     */
    static void touch(View view) throws Exception {
        LoggedIn.idle();
        // twice: a page still loading may lay out after the first scroll and scroll to its focused view
        for (int i = 0; i < 2; i++) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
            LoggedIn.idle();
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float density = view.getResources().getDisplayMetrics().density;
        if (!view.isShown() || view.getWidth() < 8 * density || view.getHeight() < 8 * density) {
            throw new AssertionError("a finger can't touch " + view + " (" + view.getWidth() + "x" + view.getHeight() + ")");
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        if (x < 0 || y < 0 || x >= view.getRootView().getWidth() || y >= view.getRootView().getHeight()) {
            throw new AssertionError(view + " lies outside its window (a page not shown): " + x + "," + y + " in "
                    + view.getRootView().getWidth() + "x" + view.getRootView().getHeight());
        }
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        LoggedIn.idle();
    }

    /** The shown view under root whose text is the given text, or null. */
    static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
