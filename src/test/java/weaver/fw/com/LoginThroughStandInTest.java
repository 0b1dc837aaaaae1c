package weaver.fw.com;

import static org.junit.Assert.assertTrue;


import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.StandInServer;

/**
 * The login against the stand-in server (stubs/server, on free ports): the app started from the launcher is given
 * the stand-in's address on ServerActivity, a user of the data file logs in on LoginActivity, and MainActivity then
 * shows the conversations and the company that the stand-in hands out (its XMPP address comes from the server's reply).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginThroughStandInTest {

    @Test
    public void aUserOfTheDataFileLogsInAndSeesTheServersConversationsAndCompany() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            assertTrue(main.isOncreate);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return hasConversation("g20001") && hasConversation("1002|demo");
                }
            });
            assertTrue("the discussion group of the data file is in the conversation list", hasConversation("g20001"));
            assertTrue("the private chat from lisi is in the conversation list", hasConversation("1002|demo"));

            // The tabs are the stand-in's theme (navlist); the contacts tab loads the company when it is opened.
            LoggedIn.tab(main, "通讯录").performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return AppStartTest.texts(main).contains("示例集团");
                }
            });
            assertTrue("the contacts tab shows the company of the data file", AppStartTest.texts(main).contains("示例集团"));
        } finally {
            LoggedIn.stop(server);
        }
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
}
