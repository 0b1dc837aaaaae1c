package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

import standin.StandInServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * J1-J3, J36 against the stand-in server (stubs/server, on free ports): the app started from the launcher is given
 * the stand-in's address on ServerActivity, a user of the data file logs in on LoginActivity, and MainActivity then
 * shows the conversations and the company that the stand-in hands out (its XMPP address comes from the server's reply).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginThroughStandInTest {

    @Test
    public void aUserOfTheDataFileLogsInAndSeesTheServersConversationsAndCompany() throws Exception {
        StandInServer server = StandInServer.start(Paths.get("stubs/server/data.json"), 0, 0, 0);
        try {
            Activity screen = AppStartTest.start();
            assertEquals(ServerActivity.class, screen.getClass());
            ((EditText) screen.findViewById(R.id.server_edit)).setText(server.serverUrl());
            screen.findViewById(R.id.btn_login).performClick();

            screen = followTo(screen, LoginActivity.class);
            ((EditText) screen.findViewById(R.id.et_username)).setText("zhangsan");
            ((EditText) screen.findViewById(R.id.et_userpassword)).setText("zs123456");
            if (!screen.findViewById(R.id.btn_login).isShown()) {
                // The privacy agreement is not ticked yet: the user ticks it, which brings the login button back.
                screen.findViewById(R.id.agress_tip_image).performClick();
            }
            screen.findViewById(R.id.btn_login).performClick();

            final MainActivity main = (MainActivity) followTo(screen, MainActivity.class);
            assertTrue(main.isOncreate);
            waitFor(new Check() {
                @Override
                public boolean ok() {
                    return hasConversation("g20001") && hasConversation("1002|demo");
                }
            });
            assertTrue("the discussion group of the data file is in the conversation list", hasConversation("g20001"));
            assertTrue("the private chat from lisi is in the conversation list", hasConversation("1002|demo"));

            // The tabs are the stand-in's theme (navlist); the contacts tab loads the company when it is opened.
            tab(main, "通讯录").performClick();
            waitFor(new Check() {
                @Override
                public boolean ok() {
                    return AppStartTest.texts(main).contains("示例集团");
                }
            });
            assertTrue("the contacts tab shows the company of the data file", AppStartTest.texts(main).contains("示例集团"));
        } finally {
            server.stop();
        }
    }

    private static View tab(MainActivity main, String name) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.wv_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView text = (TextView) tabs.getChildAt(i).findViewById(R.id.wv_tab_text);
            if (name.contentEquals(text.getText())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    private interface Check {
        boolean ok();
    }

    private static boolean hasConversation(String targetId) {
        ConversationListAdapter adapter = RongContext.getInstance().getConversationListAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (targetId.equals(adapter.getItem(i).getConversationTargetId())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the check holds (at most 20 s). */
    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper and opens the screens the app starts until one of the given type shows (at most 20 s). */
    private static Activity followTo(Activity current, Class<? extends Activity> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = AppStartTest.open(next);
            }
        }
        assertEquals(type, current.getClass());
        return current;
    }
}
