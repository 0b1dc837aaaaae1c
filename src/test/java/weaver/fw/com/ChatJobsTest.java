package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.activity.SelectOnePictureActivity;
import com.talrilia.imkit.fragment.ConversationFragment;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;
import com.talrilia.message.TextMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Message.SentStatus;
import standin.StandInServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * Conversations and messages: users of the stand-in's data chat with each other through its XMPP service. The app's
 * user is started from the launcher (LoggedIn); the other side is a plain XMPP client logged in as the stand-in
 * expects (the user's message id and the access token of /emp/passport/login), sending and reading what the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Each test ends as a user leaves the app: its screens closed (so no chat of this test's app still listens to the
     * kit's event bus in the next test), then the session closed as the app's logout closes it (XMPP, the local message
     * store, the group sync times), so the next test, whose app has new storage and a new server, starts logged out.
     */
    @After
    public void logOut() {
        LoggedIn.closeScreens();
        com.talrilia.imkit.RongIM.getInstance().disconnectionXmpp();
        com.zalmevel.platform.xmpp.MessageService.getInstance().destoryLoginThread();
        RongContext.getInstance().getCacheSyncDiscussionMember().clear();
    }

    // ------------------------------------------------------------------

    @Test
    public void twoUsersChatPrivatelyAndTheListAndChatShowIt() throws Exception {
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        try {
            for (int i = 1; i <= 12; i++) {
                lisi.send("1001|demo", Message.Type.chat, "RC:TxtMsg", new JSONObject().put("content", "第" + i + "条"));
            }
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            // The row of the private chat, synced from the server, titled with the peer's name.
            LoggedIn.waitFor(() -> rowTexts(main, "1002|demo").contains("李四") && rowTexts(main, "1002|demo").contains("第12条"));
            assertTrue(rowTexts(main, "1002|demo").toString(), rowTexts(main, "1002|demo").containsAll(Arrays.asList("李四", "第12条")));
            // The app account the server pins comes first, with the open items the timer fetched as its unread count.
            LoggedIn.waitFor(() -> position("a_oa|demo") == 0 && RongContext.getInstance().getConversationListAdapter().getItem(0).getUnReadMessageCount() == 3);
            assertEquals(0, position("a_oa|demo"));
            assertTrue(rowTexts(main, "a_oa|demo").toString(), rowTexts(main, "a_oa|demo").containsAll(Arrays.asList("流程中心", "待我审批的流程")));
            assertEquals(3, RongContext.getInstance().getConversationListAdapter().getItem(0).getUnReadMessageCount());

            // The chat opens from the row; the newest page is local, older pages come from the store, then the server.
            ActivityController<ConversationActivity> chatc = openConversation(main, "1002|demo");
            final ConversationActivity chat = chatc.get();
            assertEquals("李四", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
            // The peer is online on a phone.
            LoggedIn.waitFor(() -> "手机在线".equals(((TextView) chat.findViewById(R.id.tv_user_status)).getText().toString()));
            assertTrue(chat.findViewById(R.id.tv_user_status).isShown());
            assertEquals("手机在线", ((TextView) chat.findViewById(R.id.tv_user_status)).getText().toString());
            // The app registered the device for pushes when it logged into the XMPP service.
            JSONObject push = new JSONObject(server.pushRegistration("1001"));
            assertEquals("202", push.getString("type"));
            assertEquals("weaver.fw.com.weaverlibrary", push.getString("packageName"));
            LoggedIn.waitFor(() -> texts(chat).contains("第12条"));
            assertEquals(10, texts(chat).size());
            assertEquals("第12条", texts(chat).get(9));
            final ListView list = (ListView) chat.findViewById(R.id.rc_list);
            swipeDown(list);
            LoggedIn.waitFor(() -> texts(chat).size() == 12);
            assertEquals("第1条", texts(chat).get(0));
            swipeDown(list);
            LoggedIn.waitFor(() -> texts(chat).contains("张总，本周周报已发到您的邮箱。"));
            assertEquals("张总，本周周报已发到您的邮箱。", texts(chat).get(0));

            // A blank text is cleared and nothing is sent.
            EditText edit = (EditText) chat.findViewById(android.R.id.edit);
            type(chat, "   ");
            LoggedIn.idle();
            assertEquals("", edit.getText().toString());
            assertEquals(13, texts(chat).size());

            // Two texts go to the peer; their rows turn SENT with the server's receipt.
            type(chat, "你好李四");
            type(chat, "周报收到了");
            LoggedIn.waitFor(() -> lisi.got("你好李四") && lisi.got("周报收到了"));
            assertTrue(lisi.got("你好李四") && lisi.got("周报收到了"));
            assertEquals("", edit.getText().toString());
            LoggedIn.waitFor(() -> row(chat, "周报收到了").getSentStatus() == SentStatus.SENT);
            assertEquals(SentStatus.SENT, row(chat, "你好李四").getSentStatus());
            String msgId = new JSONObject(((TextMessage) row(chat, "你好李四").getContent()).getExtra()).getString("msg_id");
            assertTrue("the peer gets the message id in the extra", lisi.got(msgId));

            // When the peer has read it (its client sends the read receipt), the row says so.
            lisi.send("1001|demo", Message.Type.chat, "FW:MsgStatusTagMsg", new JSONObject().put("content", msgId));
            LoggedIn.waitFor(() -> shownTexts(list).contains("已读"));
            List<String> readRow = new ArrayList<>();
            collect(rowView(list, row(chat, "你好李四")), readRow);
            assertTrue(readRow.toString(), readRow.contains("已读"));

            // What the peer sends shows at the end of the open chat, and the peer gets a read receipt for it.
            String answerId = lisi.send("1001|demo", Message.Type.chat, "RC:TxtMsg", new JSONObject().put("content", "好的，张总"));
            LoggedIn.waitFor(() -> texts(chat).contains("好的，张总"));
            assertEquals("好的，张总", texts(chat).get(texts(chat).size() - 1));
            list.setSelection(list.getCount() - 1);
            LoggedIn.waitFor(() -> lisi.gotObject("FW:MsgStatusTagMsg", answerId));
            assertTrue("read receipt", lisi.gotObject("FW:MsgStatusTagMsg", answerId));

            // Drafts: text left in the box is the row's draft in the list, and is back in the box when the chat opens again.
            edit.setText("还没写完");
            chat.findViewById(R.id.iv_back).performClick();
            assertTrue(chat.isFinishing());
            chatc.pause().stop().destroy();
            LoggedIn.waitFor(() -> rowTexts(main, "1002|demo").toString().contains("还没写完"));
            assertTrue(rowTexts(main, "1002|demo").toString(), rowTexts(main, "1002|demo").toString().contains("还没写完"));
            final ConversationActivity again = openConversation(main, "1002|demo").get();
            LoggedIn.waitFor(() -> "还没写完".equals(((EditText) again.findViewById(android.R.id.edit)).getText().toString()));
            assertEquals("还没写完", ((EditText) again.findViewById(android.R.id.edit)).getText().toString());
        } finally {
            lisi.close();
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------

    @Test
    public void aMessageReadBeforeItsSendTimeRowIsWrittenStaysRead() throws Exception {
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            final ConversationActivity chat = openConversation(main, "1002|demo").get();
            final ListView list = (ListView) chat.findViewById(R.id.rc_list);
            // A busy phone: the app's background tasks wait, so the read-status row written at send time comes late.
            List<Runnable> late = new CopyOnWriteArrayList<>();
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(late::add);
            type(chat, "下班前给我");
            LoggedIn.waitFor(() -> row(chat, "下班前给我").getSentStatus() == SentStatus.SENT);
            String msgId = new JSONObject(((TextMessage) row(chat, "下班前给我").getContent()).getExtra()).getString("msg_id");
            // lisi reads it at once: his receipt's row is written first.
            lisi.send("1001|demo", Message.Type.chat, "FW:MsgStatusTagMsg", new JSONObject().put("content", msgId));
            LoggedIn.waitFor(() -> !com.zalmevel.platform.sqlite.EM_DBHelper.getEMDBHelper()
                    .queryBySql("select recoderId from MsgReadStatus where msg_only_uuid = ?", msgId).isEmpty());
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
            for (Runnable task : late) {
                android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            }
            Steps.settle();
            // His answer redraws the chat: the message still reads as read.
            lisi.send("1001|demo", Message.Type.chat, "RC:TxtMsg", new JSONObject().put("content", "好的"));
            LoggedIn.waitFor(() -> texts(chat).contains("好的"));
            Steps.settle();
            List<String> shown = new ArrayList<>();
            collect(rowView(list, row(chat, "下班前给我")), shown);
            assertTrue(shown.toString(), shown.contains("已读"));
        } finally {
            lisi.close();
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------ (@mentions)

    @Test
    public void aGroupFoundInMyGroupsChatsWithItsMembers() throws Exception {
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        Peer wangwu = new Peer(server, "wangwu", "ww123456");
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            // The group's row in the list, titled with the group's name.
            LoggedIn.waitFor(() -> rowTexts(main, "g20001").contains("研发讨论组"));
            assertTrue(rowTexts(main, "g20001") + " at row " + position("g20001") + ", IM "
                    + io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus(),
                    rowTexts(main, "g20001").contains("下午三点评审新版本，请大家准时参加。"));

            // "My groups" from the contacts tab lists the groups the user is in.
            LoggedIn.tab(main, "通讯录").performClick();
            LoggedIn.waitFor(() -> main.findViewById(R.id.my_group) != null && main.findViewById(R.id.my_group).isShown());
            Steps.touch(main.findViewById(R.id.my_group));
            final MyConversationListActivity groups = next(main, MyConversationListActivity.class).get();
            final ListView groupList = (ListView) groups.findViewById(R.id.listview);
            LoggedIn.waitFor(() -> shownTexts(groupList).contains("研发讨论组"));
            assertTrue(shownTexts(groupList).toString(), shownTexts(groupList).contains("研发讨论组"));

            // A search by title finds nothing for a name no group has, and the group for part of its name.
            EditText search = (EditText) groups.findViewById(R.id.condition_text);
            search.setText("财务");
            search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            LoggedIn.waitFor(() -> groupList.getAdapter() != null && !shownTexts(groupList).contains("研发讨论组"));
            assertFalse(shownTexts(groupList).contains("研发讨论组"));
            search.setText("研发");
            search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            LoggedIn.waitFor(() -> shownTexts(groupList).toString().contains("研发讨论组"));
            View found = groupList.findViewById(R.id.rl_search_content1);
            assertTrue(found != null && found.isShown());
            found.performClick();

            // The group chat is titled with the name and the member count.
            final ConversationActivity chat = next(groups, ConversationActivity.class).get();
            LoggedIn.waitFor(() -> "研发讨论组(3)".equals(((TextView) chat.findViewById(R.id.tv_title)).getText().toString()));
            assertEquals("研发讨论组(3)", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
            LoggedIn.waitFor(() -> texts(chat).contains("下午三点评审新版本，请大家准时参加。"));
            assertFalse("the input is open in a group that is not muted", chat.findViewById(R.id.tev_disable_words).isShown());

            // What one member sends, the others get.
            EditText edit = (EditText) chat.findViewById(android.R.id.edit);
            type(chat, "收到，三点见");
            LoggedIn.waitFor(() -> lisi.got("收到，三点见") && wangwu.got("收到，三点见"));
            assertTrue(lisi.got("收到，三点见") && wangwu.got("收到，三点见"));
            wangwu.send("g20001", Message.Type.groupchat, "RC:TxtMsg", new JSONObject().put("content", "我准备一下演示"));
            LoggedIn.waitFor(() -> texts(chat).contains("我准备一下演示"));
            UIMessage fromWangwu = row(chat, "我准备一下演示");
            assertEquals("1003|demo", fromWangwu.getSenderUserId());

            // A group's row names its sender; a tap on the portrait opens the sender's card.
            ListView list = (ListView) chat.findViewById(R.id.rc_list);
            View rowView = rowView(list, fromWangwu);
            assertEquals("王五", ((TextView) rowView.findViewById(R.id.rc_title)).getText().toString());
            rowView.findViewById(R.id.head_text_left).performClick();
            Intent personCard = shadowOf(chat).getNextStartedActivity();
            assertEquals(PersonCardActivity.class.getName(), personCard.getComponent().getClassName());
            assertEquals("1003", personCard.getStringExtra("baseUserId"));

            // @mentions: a long press on a member's portrait puts "@name " into the box; the message names whom it mentions.
            assertTrue(rowView.findViewById(R.id.head_text_left).performLongClick());
            LoggedIn.waitFor(() -> edit.getText().toString().startsWith("@王五 "));
            assertEquals("@王五 ", edit.getText().toString());
            edit.append("请带上投影仪");
            chat.findViewById(android.R.id.button1).performClick();
            LoggedIn.waitFor(() -> wangwu.got("请带上投影仪"));
            assertTrue(wangwu.got("\\\"msg_at_userid\\\":\\\"1003\\\""));

            // Forwarding to a new chat with people who already share a group offers that group instead of a new one.
            longPress(list, row(chat, "我准备一下演示"));
            choose("转发");
            ActivityController<ResendListActivity> resend = next(chat, ResendListActivity.class);
            resend.get().findViewById(R.id.tv_new_member).performClick();
            Intent pickIntent = shadowOf(resend.get()).getNextStartedActivity();
            assertEquals(SelectHrmActivity.class.getName(), pickIntent.getComponent().getClassName());
            shadowOf(resend.get()).receiveResult(pickIntent, Activity.RESULT_OK, null);
            // Nobody picked but oneself: there is nothing to start.
            LoggedIn.idle();
            assertEquals(null, shadowOf(resend.get()).getNextStartedActivity());
            resend.get().findViewById(R.id.tv_new_member).performClick();
            pickIntent = shadowOf(resend.get()).getNextStartedActivity();
            SelectHrmActivity picker = (SelectHrmActivity) AppStartTest.open(pickIntent);
            ContactsJobsTest.pickBySearch(picker, "李四", "王五");
            ContactsJobsTest.child((ViewGroup) picker.findViewById(R.id.fragment_layout), R.id.right_text).performClick();
            shadowOf(resend.get()).receiveResult(pickIntent, Activity.RESULT_OK, null);
            Intent existing = next(resend.get(), com.talrilia.imkit.activity.CreateDiscussionPluginActivity.class).getIntent();
            ArrayList<io.rong.imlib.model.Conversation> groupsFound = existing.getParcelableArrayListExtra("exist_groups");
            assertEquals(1, groupsFound.size());
            assertEquals("g20001", groupsFound.get(0).getTargetId());
        } finally {
            lisi.close();
            wangwu.close();
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------ (a muted group)

    @Test
    public void longPressCopiesDeletesWithdrawsAndForwardsAndMultiSelectDeletes() throws Exception {
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        Peer wangwu = new Peer(server, "wangwu", "ww123456");
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            ActivityController<ConversationActivity> chatc = openConversation(main, "1002|demo");
            final ConversationActivity chat = chatc.get();
            final ListView list = (ListView) chat.findViewById(R.id.rc_list);
            LoggedIn.waitFor(() -> texts(chat).contains("张总，本周周报已发到您的邮箱。"));
            EditText edit = (EditText) chat.findViewById(android.R.id.edit);
            for (String text : new String[]{"第一句", "第二句", "第三句", "第四句", "第五句"}) {
                type(chat, text);
            }
            LoggedIn.waitFor(() -> lisi.got("第五句") && row(chat, "第五句").getSentStatus() == SentStatus.SENT);

            // Copy puts the text on the clipboard.
            List<String> options = longPress(list, row(chat, "第一句"));
            assertTrue(options.toString(), options.containsAll(Arrays.asList("复制", "删除", "撤回", "转发", "多选")));
            choose("复制");
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            assertEquals("第一句", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // Delete takes the row away here (the server is told too); the peer keeps the message.
            longPress(list, row(chat, "第二句"));
            choose("删除");
            LoggedIn.waitFor(() -> !texts(chat).contains("第二句"));
            assertFalse(texts(chat).contains("第二句"));
            assertTrue("the peer keeps it", lisi.got("第二句"));

            // Withdraw turns one's own row into a notice, and tells the peer which message it was.
            String thirdId = new JSONObject(((TextMessage) row(chat, "第三句").getContent()).getExtra()).getString("msg_id");
            longPress(list, row(chat, "第三句"));
            choose("撤回");
            LoggedIn.waitFor(() -> !texts(chat).contains("第三句"));
            assertTrue(texts(chat).toString(), texts(chat).contains("RC:InfoNtf"));
            LoggedIn.waitFor(() -> lisi.gotObject("RC:InfoNtf", thirdId));
            assertTrue(lisi.gotObject("RC:InfoNtf", thirdId));

            // A received message can't be withdrawn (the harmless mistake: the option isn't there).
            lisi.send("1001|demo", Message.Type.chat, "RC:TxtMsg", new JSONObject().put("content", "请转给研发组"));
            LoggedIn.waitFor(() -> texts(chat).contains("请转给研发组"));
            options = longPress(list, row(chat, "请转给研发组"));
            assertFalse(options.toString(), options.contains("撤回"));

            // Forward: pick the group among the conversations, confirm, and the group's members get it.
            forwardTo(chat, "研发讨论组");
            LoggedIn.waitFor(() -> wangwu.got("请转给研发组"));
            assertTrue(wangwu.got("请转给研发组"));

            // Multi-select checks the pressed row and another one; the bar's delete takes both away.
            longPress(list, row(chat, "第四句"));
            choose("多选");
            assertTrue(chat.findViewById(R.id.rc_extension).isShown());
            assertFalse(chat.findViewById(android.R.id.edit).isShown());
            View fifth = rowView(list, row(chat, "第五句"));
            fifth.performClick();
            LoggedIn.idle();
            assertTrue(row(chat, "第四句").isChecked() && row(chat, "第五句").isChecked());
            ViewGroup bar = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.rc_extension)).getChildAt(0);
            bar.getChildAt(1).performClick();
            LoggedIn.waitFor(() -> !texts(chat).contains("第四句") && !texts(chat).contains("第五句"));
            assertFalse(texts(chat).contains("第四句") || texts(chat).contains("第五句"));
            assertTrue("the input is back", chat.findViewById(android.R.id.edit).isShown());

            // A group muted by its owner shows that instead of the input to a member who is neither owner nor manager.
            lisi.iq("http://chat-vendor.example/group", new JSONObject().put("method", "setDisableWords").put("groupId", "g20001").put("isDisableWords", "1"));
            final ConversationActivity muted = openConversation(main, "g20001").get();
            LoggedIn.waitFor(() -> muted.findViewById(R.id.tev_disable_words).isShown());
            assertEquals("全员禁言中", ((TextView) muted.findViewById(R.id.tev_disable_words)).getText().toString());
            assertFalse(muted.findViewById(android.R.id.edit).isShown());
        } finally {
            lisi.close();
            wangwu.close();
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------

    @Test
    public void aMessageTheServerRefusesIsMarkedFailedAndSentAgainFromItsWarning() throws Exception {
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        Peer wangwu = new Peer(server, "wangwu", "ww123456");
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            final ConversationActivity chat = openConversation(main, "g20001").get();
            LoggedIn.waitFor(() -> texts(chat).contains("下午三点评审新版本，请大家准时参加。"));

            type(chat, "材料稍后发");
            LoggedIn.waitFor(() -> wangwu.got("材料稍后发"));
            // The group's owner mutes it while zhangsan is in the chat: the server refuses his next message.
            lisi.iq("http://chat-vendor.example/group", new JSONObject().put("method", "setDisableWords").put("groupId", "g20001").put("isDisableWords", "1"));
            EditText edit = (EditText) chat.findViewById(android.R.id.edit);
            type(chat, "我晚到十分钟");
            LoggedIn.waitFor(() -> row(chat, "我晚到十分钟").getSentStatus() == SentStatus.FAILED);
            assertEquals(SentStatus.FAILED, row(chat, "我晚到十分钟").getSentStatus());
            ListView list = (ListView) chat.findViewById(R.id.rc_list);
            View warning = rowView(list, row(chat, "我晚到十分钟")).findViewById(R.id.rc_warning);
            assertTrue("the failed row shows its warning", warning.isShown());
            assertFalse(wangwu.got("我晚到十分钟"));
            // Withdrawing while muted: the notice is refused too, and the app says so.
            org.robolectric.shadows.ShadowToast.reset();
            longPress(list, row(chat, "材料稍后发"));
            choose("撤回");
            Steps.waitForToast("发送失败");

            // Tapping the warning while still muted fails again; once unmuted it goes out and the row turns SENT.
            warning.performClick();
            LoggedIn.waitFor(() -> row(chat, "我晚到十分钟").getSentStatus() == SentStatus.FAILED);
            lisi.iq("http://chat-vendor.example/group", new JSONObject().put("method", "setDisableWords").put("groupId", "g20001").put("isDisableWords", "0"));
            rowView(list, row(chat, "我晚到十分钟")).findViewById(R.id.rc_warning).performClick();
            LoggedIn.waitFor(() -> wangwu.got("我晚到十分钟") && row(chat, "我晚到十分钟").getSentStatus() == SentStatus.SENT);
            assertTrue(wangwu.got("我晚到十分钟"));
            assertEquals(SentStatus.SENT, row(chat, "我晚到十分钟").getSentStatus());
            assertFalse(rowView(list, row(chat, "我晚到十分钟")).findViewById(R.id.rc_warning).isShown());

        } finally {
            lisi.close();
            wangwu.close();
            LoggedIn.stop(server);
        }
    }

    /**
     * With the app in the background (the user went home: its screens stopped), a message is posted as a
     * notification, masked in the user's language (the server's 简体中文, zh_CN) as it holds a listed word; on a Huawei
     * phone the launcher's badge shows the unread count of the messages tab.
     */
    @Test
    public void aMessageToTheAppInTheBackgroundIsNotifiedAndCounted() throws Exception {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.1.0");
        Launcher launcher = Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            LoggedIn.waitFor(() -> position("1002|demo") >= 0);
            for (Activity screen : com.zalmevel.platform.AppClose.getInstance().getActivitys()) {
                new Instrumentation().callActivityOnStop(screen);
            }
            lisi.send("1001|demo", Message.Type.chat, "RC:TxtMsg", new JSONObject().put("content", "李四回复了你的评论"));
            NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            LoggedIn.waitFor(() -> shadowOf(notifications).size() == 1 && launcher.badge == main.main_unread.getMessage());
            assertEquals("您有一条新消息", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(main.main_unread.getMessage(), launcher.badge);
            assertTrue(launcher.badge > 0);
        } finally {
            lisi.close();
            LoggedIn.stop(server);
        }
    }

    /** The Huawei launcher's badge setting (the phone's launcher): the number the app set last. */
    public static class Launcher extends ContentProvider {
        volatile int badge = -1;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("change_badge".equals(method)) badge = extras.getInt("badgenumber");
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // ------------------------------------------------------------------

    @Test
    public void eachKindOfMessageShowsThroughItsProvider() throws Exception {
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            final ConversationActivity chat = openConversation(main, "1002|demo").get();
            LoggedIn.waitFor(() -> texts(chat).contains("张总，本周周报已发到您的邮箱。"));
            String to = "1001|demo";
            String firstId = lisi.send(to, Message.Type.chat, "RC:TxtMsg", new JSONObject().put("content", "文字消息"));
            lisi.send(to, Message.Type.chat, "RC:TxtMsg", new JSONObject().put("content", "https://news.example/item?id=7"));
            String dingId = lisi.http("/api/msg/ding/create", "msg_content=" + java.net.URLEncoder.encode("明早九点开会", "UTF-8") + "&touserids=1001").getString("dingid");
            lisi.send(to, Message.Type.chat, "FW:CMDMsg", new JSONObject().put("content", new JSONObject().put("para", new JSONObject().put("ding",
                    new JSONObject().put("content", "明早九点开会").put("sendid", "1002").put("messageid", dingId)
                            .put("dingRecivers", new org.json.JSONArray().put(new JSONObject().put("userid", "1001").put("dingid", dingId).put("confirm", "false"))))).toString()));
            lisi.send(to, Message.Type.chat, "FW:CustomShareNtf", new JSONObject().put("content", "").put("extra", new JSONObject()
                    .put("s_action", "${s_userid}分享了${s_object}").put("s_userid", "1002").put("s_object", "项目计划").toString()));
            lisi.send(to, Message.Type.chat, "FW:CustomShareMsg", new JSONObject().put("content", "季度报告").put("extra", new JSONObject()
                    .put("sharetype", "doc").put("sharetypename", "文档").put("desc", "三季度经营情况").put("shareid", "s1").toString()));
            lisi.send(to, Message.Type.chat, "FW:ESearchMsg", new JSONObject().put("content", "智能回答").put("extra", new JSONObject()
                    .put("automaticContent", "请假流程在OA首页").put("question", "怎么请假").toString()));
            lisi.send(to, Message.Type.chat, "FW:ExtensionMsg", new JSONObject().put("content", "[红包]").put("extra", new JSONObject()
                    .put("pushType", "weaver_redPacketMsg").put("message", "恭喜发财").put("name", "李四").put("rp_id", "rp1").toString()));
            lisi.send(to, Message.Type.chat, "RC:InfoNtf", new JSONObject().put("message", "李四修改了群名称"));
            lisi.send(to, Message.Type.chat, "FW:LinkMsg", new JSONObject().put("content", "链接").put("extra", new JSONObject()
                    .put("title", "发布说明").put("url", "http://example.com/notes").put("description", "新版本的变化").toString()));
            lisi.send(to, Message.Type.chat, "RC:LBSMsg", new JSONObject().put("latitude", 31.23).put("longitude", 121.47).put("poi", "上海市人民广场"));
            lisi.send(to, Message.Type.chat, "FW:NewRichContentMsg", new JSONObject().put("content", "行业新闻").put("extra", new JSONObject()
                    .put("url", "http://example.com/news").toString()));
            lisi.send(to, Message.Type.chat, "FW:NoticeMsg", new JSONObject().put("content", "周五下午大扫除"));
            lisi.send(to, Message.Type.chat, "FW:ShakeMsg", new JSONObject().put("content", "").put("extra", new JSONObject().put("pushType", "weaver_shakeMsg").toString()));
            lisi.send(to, Message.Type.chat, "FW:UserCardMsg", new JSONObject().put("content", "王五").put("extra", new JSONObject().put("hrmCardid", "1003").toString()));
            String uniteId = lisi.iq("http://chat-vendor.example/uniteMsg", new JSONObject().put("msgIds", new org.json.JSONArray().put(firstId))).getString("uniteMsgId");
            lisi.send(to, Message.Type.chat, "FW:UniteMsg", new JSONObject().put("content", "李四和张三的聊天记录").put("extra", new JSONObject()
                    .put("summary", new org.json.JSONArray().put(new JSONObject().put("item", "李四:文字消息")).toString()).put("uniteMsgId", uniteId).toString()));
            lisi.send(to, Message.Type.chat, "FW:FutureMsg", new JSONObject().put("content", "新版本才有的消息"));
            lisi.send(to, Message.Type.chat, "FW:VoIpMsg", new JSONObject().put("content", "").put("extra", new JSONObject().put("voip_type", "1").put("voip_duration", "65").toString()));
            lisi.send(to, Message.Type.chat, "RC:VcMsg", new JSONObject().put("content", android.util.Base64.encodeToString("#!AMR\n0000".getBytes(), android.util.Base64.NO_WRAP)).put("duration", 3));
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            String imageId = lisi.upload("photo.png", png.toByteArray()).getString("media_id");
            lisi.send(to, Message.Type.chat, "RC:ImgMsg", new JSONObject().put("content", android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP))
                    .put("imageUri", server.serverUrl() + "/api/media/get?media_id=" + imageId).put("extra", new JSONObject().put("imgUrl", imageId).toString()));
            String fileId = lisi.upload("方案.pdf", "%PDF-1.4 plan".getBytes()).getString("media_id");
            lisi.send(to, Message.Type.chat, "FW:attachmentMsg", new JSONObject().put("content", "方案.pdf").put("extra", new JSONObject().put("fileSize", "2048").put("fileid", fileId).toString()));
            LoggedIn.waitFor(() -> texts(chat).contains("FW:attachmentMsg"));
            final ListView list = (ListView) chat.findViewById(R.id.rc_list);
            // Each kind shows through its own provider, with what its content holds.
            assertShows(list, chat, "FW:CMDMsg", "明早九点开会", "确认");
            assertShows(list, chat, "FW:CustomShareNtf", "李四分享了项目计划");
            assertShows(list, chat, "FW:CustomShareMsg", "季度报告", "三季度经营情况");
            assertShows(list, chat, "FW:ESearchMsg", "请假流程在OA首页");
            assertShows(list, chat, "FW:ExtensionMsg", "恭喜发财", "领取红包");
            assertShows(list, chat, "RC:InfoNtf", "李四修改了群名称");
            assertShows(list, chat, "FW:LinkMsg", "发布说明", "新版本的变化");
            assertShows(list, chat, "RC:LBSMsg", "上海市人民广场");
            assertShows(list, chat, "FW:NewRichContentMsg", "行业新闻");
            assertShows(list, chat, "FW:NoticeMsg", "周五下午大扫除");
            assertShows(list, chat, "FW:ShakeMsg", "李四:抖了你一下");
            assertShows(list, chat, "FW:UserCardMsg", "王五");
            assertShows(list, chat, "FW:UniteMsg", "李四和张三的聊天记录", "李四:文字消息");
            assertShows(list, chat, "FW:FutureMsg", "[未知消息]");
            assertShows(list, chat, "FW:VoIpMsg", "通话时长:01:05");
            assertShows(list, chat, "RC:VcMsg", "▶ 3″");
            assertShows(list, chat, "FW:attachmentMsg", "方案.pdf", "2.00K");

            // The voice handler keeps the recording as a file of the user's voice folder.
            com.talrilia.message.VoiceMessage voice = (com.talrilia.message.VoiceMessage) byObjectName(chat, "RC:VcMsg").getContent();
            assertTrue(String.valueOf(voice.getUri()), voice.getUri() != null && new java.io.File(voice.getUri().getPath()).exists()
                    && voice.getUri().getPath().contains("/voice/"));

            // Confirming the ding tells the server, and the label turns to "confirmed".
            View dingRow = rowView(list, byObjectName(chat, "FW:CMDMsg"));
            Steps.withText(dingRow, "确认").performClick();
            LoggedIn.waitFor(() -> Steps.withText(rowView(list, byObjectName(chat, "FW:CMDMsg")), "已确认") != null);
            assertTrue(Steps.withText(rowView(list, byObjectName(chat, "FW:CMDMsg")), "已确认") != null);
            assertTrue(lisi.iq("http://zalmevel.com.cn/ding", new JSONObject().put("method", "getDingConfirmDetail").put("dingId", dingId)).toString().contains("1001"));

            // With red packets off, tapping one only says so.
            tap(list, chat, "FW:ExtensionMsg");
            assertTrue(ShadowToast.showedToast("红包功能未开启"));

            // The merged record opens and lists the messages it holds.
            tap(list, chat, "FW:UniteMsg");
            final Activity unite = next(chat, com.talrilia.imkit.activity.UniteMessageConversationActivity.class).get();
            LoggedIn.waitFor(() -> AppStartTest.texts(unite).contains("文字消息"));
            assertTrue(AppStartTest.texts(unite).toString(), AppStartTest.texts(unite).containsAll(Arrays.asList("李四和张三的聊天记录", "文字消息")));

            // Pictures and files open their screens with what they need.
            tap(list, chat, "FW:LinkMsg");
            Intent web = shadowOf(chat).getNextStartedActivity();
            assertEquals("io.rong.imkit.intent.action.webview", web.getAction());
            assertEquals("http://example.com/notes", web.getStringExtra("url"));
            tap(list, chat, "RC:LBSMsg");
            assertEquals(com.talrilia.imkit.activity.WeaverLocationActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
            tap(list, chat, "RC:ImgMsg");
            Intent picture = shadowOf(chat).getNextStartedActivity();
            assertEquals(com.talrilia.imkit.activity.PicturePagerActivity.class.getName(), picture.getComponent().getClassName());
            assertEquals("RC:ImgMsg", ((io.rong.imlib.model.Message) picture.getParcelableExtra("message")).getObjectName());
            tap(list, chat, "FW:UserCardMsg");
            Intent card = shadowOf(chat).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, card.getAction());
            assertEquals("weaver", card.getData().getScheme());
            assertEquals("/open_user_card", card.getData().getPath());
            assertEquals("1003", card.getData().getQueryParameter("userId"));
            tap(list, chat, "FW:attachmentMsg");
            Intent file = shadowOf(chat).getNextStartedActivity();
            assertEquals(com.talrilia.imkit.activity.FileDownLoadActivity.class.getName(), file.getComponent().getClassName());
            assertTrue(file.getStringExtra("url"), file.getStringExtra("url").contains(fileId));

            // A web address in a text message is a link; a tap on it opens the app's web view on it.
            Steps.touch(rowView(list, row(chat, "https://news.example/item?id=7")).findViewById(R.id.tv_txt));
            Activity page = CallJobsTest.opened(com.zalmevel.platform.WebViewActivity.class);
            assertEquals("https://news.example/item?id=7", page.getIntent().getStringExtra("url"));
        } finally {
            lisi.close();
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------

    @Test
    public void aPrivateChatOpensInATurkishLocaleAndOffersPrivateChatsWithoutTheNudge() throws Exception {
        StandInServer server = Steps.server(data -> {
            com.google.gson.JsonObject functions = data.getAsJsonObject("server_functions");
            functions.addProperty("private_chat", "1");
            functions.addProperty("can_shake", "0");
        });
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
            final ConversationActivity chat = openConversation(main, "1002|demo").get();
            assertEquals("李四", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
            chat.findViewById(R.id.new_input_add).performClick();
            List<String> plugins = new ArrayList<>();
            for (InputProviderTitle p : pluginTitles((InputView) chat.findViewById(R.id.rc_input_fragment))) plugins.add(p.title);
            assertTrue(plugins.toString(), plugins.contains("密聊") && !plugins.contains("窗口抖动"));
        } finally {
            java.util.Locale.setDefault(before);
            LoggedIn.stop(server);
        }
    }

    @Test
    public void theInputPanelsFillTheBoxRecordAndSendPicturesAndFiles() throws Exception {
        // A company whose server allows "private" (mi liao) chats and refuses messages with words it lists.
        StandInServer server = Steps.server(data -> {
            com.google.gson.JsonObject functions = data.getAsJsonObject("server_functions");
            functions.addProperty("private_chat", "1");
            functions.addProperty("sensitive_word_filter", "1");
            functions.addProperty("sensitive_word_content", "机密，内幕");
            functions.addProperty("sensitive_word_dealtype", "1");
        });
        Peer lisi = new Peer(server, "lisi", "ls123456");
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            final ConversationActivity chat = openConversation(main, "1002|demo").get();
            LoggedIn.waitFor(() -> texts(chat).contains("张总，本周周报已发到您的邮箱。"));
            final InputView input = (InputView) chat.findViewById(R.id.rc_input_fragment);
            final EditText edit = (EditText) chat.findViewById(android.R.id.edit);

            // The emoji panel puts an emoji at the cursor and its last key deletes it.
            chat.findViewById(R.id.new_input_imogi).performClick();
            assertTrue(input.getExtendLayout().isShown());
            android.widget.GridView emojis = ContactsJobsTest.find(input.getExtendLayout(), android.widget.GridView.class);
            emojis.performItemClick(null, 0, 0);
            assertEquals("\uD83D\uDE00", edit.getText().toString());
            emojis.performItemClick(null, emojis.getAdapter().getCount() - 1, emojis.getAdapter().getCount() - 1);
            assertEquals("", edit.getText().toString());

            // Common phrases come from the server; a phrase fills the box, the next one goes on a new line.
            chat.findViewById(R.id.new_input_phase).performClick();
            assertTrue(input.phase_layout.isShown());
            final ListView phrases = (ListView) input.phase_layout.findViewById(R.id.rc_list);
            LoggedIn.waitFor(() -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 2);
            phrases.performItemClick(null, 0, 0);
            assertEquals("收到，谢谢！", edit.getText().toString());
            phrases.performItemClick(null, 1, 1);
            assertEquals("收到，谢谢！\n我在开会，稍后回复。", edit.getText().toString());
            chat.findViewById(android.R.id.button1).performClick();
            LoggedIn.waitFor(() -> lisi.got("我在开会，稍后回复。"));
            assertTrue(lisi.got("收到，谢谢！\\n我在开会，稍后回复。"));

            // A text with a listed word is refused with a notice and stays in the box (the phrases above went out).
            type(chat, "这是机密文件");
            assertTrue(ShadowToast.showedToast("您发送的内容中包含:机密,禁止发送"));
            assertEquals("这是机密文件", edit.getText().toString());
            assertFalse(texts(chat).contains("这是机密文件"));
            edit.setText("");

            // The voice panel records while pressed; a press shorter than a second sends nothing.
            chat.findViewById(R.id.new_input_voice).performClick();
            assertTrue(input.input_voice_layout.isShown());
            View record = Steps.withText(input.input_voice_layout, "按住 说话");
            long t = SystemClock.uptimeMillis();
            record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            record.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
            assertTrue(ShadowToast.showedToast("说话时间太短"));

            // The "+" panel holds the conversation type's plugins, filtered by the server's switches.
            chat.findViewById(R.id.new_input_add).performClick();
            assertTrue(input.mPluginsLayout.isShown());
            List<String> plugins = new ArrayList<>();
            for (InputProviderTitle p : pluginTitles(input)) plugins.add(p.title);
            // Private chats go just before the server's extension apps (last), the nudge fourth; no group notice here,
            // no red packet (switched off), each plugin once.
            assertEquals(Arrays.asList("图片", "位置", "文件", "窗口抖动", "视频通话", "密聊", "会议预约", "离线报销"), plugins);

            // The picture plugin's pick comes back to the chat, is previewed, and goes to the peer.
            java.io.File picture = new java.io.File(chat.getFilesDir(), "pick.png");
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            plugin(input, "图片");
            pick(chat, android.net.Uri.fromFile(picture));
            ActivityController<SelectOnePictureActivity> preview = next(chat, SelectOnePictureActivity.class);
            Steps.touch(preview.get().findViewById(R.id.sure));
            returnResult(chat, preview);
            LoggedIn.waitFor(() -> lisi.gotObject("RC:ImgMsg", "imgUrl"));
            assertTrue(lisi.gotObject("RC:ImgMsg", "imgUrl"));
            LoggedIn.waitFor(() -> byObjectName(chat, "RC:ImgMsg").getSentStatus() == SentStatus.SENT);
            // A picture whose thumbnail file is gone cannot be forwarded: the app says so and closes the list.
            android.net.Uri thumb = ((com.talrilia.message.ImageMessage) byObjectName(chat, "RC:ImgMsg").getContent()).getThumUri();
            assertTrue(String.valueOf(thumb), new java.io.File(thumb.getPath()).delete());
            longPress((ListView) chat.findViewById(R.id.rc_list), byObjectName(chat, "RC:ImgMsg"));
            ResendListActivity resend = forwardTo(chat, "研发讨论组");
            Steps.waitForToast("发送失败");
            assertTrue(resend.isFinishing());

            // An empty video picked in the photo button's album is refused.
            java.io.File empty = new java.io.File(chat.getFilesDir(), "empty.mp4");
            empty.createNewFile();
            chat.findViewById(R.id.new_input_photo).performClick();
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Steps.touch(popup.getContentView().findViewById(R.id.select_pic));
            pick(chat, android.net.Uri.fromFile(empty));
            assertTrue(ShadowToast.showedToast(weaver.fw.com.util.LanguageUtil.getText(chat, "upload_failure")));
            // The photo button's 拍照 has the camera write its photo into the app's cache; the photo is previewed.
            chat.findViewById(R.id.new_input_photo).performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            Steps.touch(popup.getContentView().findViewById(R.id.shoot_pic));
            Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            try (java.io.OutputStream out = chat.getContentResolver().openOutputStream((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
            String photo = next(chat, SelectOnePictureActivity.class).get().getIntent().getStringArrayListExtra("Urilist").get(0);
            assertTrue(photo, new java.io.File(photo).length() > 0);

            // The file plugin sends a file the peer can fetch.
            java.io.File plan = new java.io.File(chat.getFilesDir(), "计划.txt");
            java.nio.file.Files.write(plan.toPath(), "下周计划".getBytes(StandardCharsets.UTF_8));
            chat.findViewById(R.id.new_input_add).performClick();
            plugin(input, "文件");
            Intent chooseFile = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(com.talrilia.imkit.activity.FileSelectActivity.class.getName(), chooseFile.getComponent().getClassName());
            // The file screen hands back the file tapped.
            shadowOf(chat).receiveResult(chooseFile, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(plan)));
            LoggedIn.waitFor(() -> lisi.gotObject("FW:attachmentMsg", "计划.txt"));
            assertTrue(lisi.gotObject("FW:attachmentMsg", "fileid"));

            // The private-chat plugin opens the "private_" conversation with the same peer.
            chat.findViewById(R.id.new_input_add).performClick();
            plugin(input, "密聊");
            Intent mi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ConversationActivity.class.getName(), mi.getComponent().getClassName());
            assertEquals("private_1002|demo", mi.getData().getQueryParameter("targetId"));
            // A private chat offers neither another private chat nor the nudge.
            final ConversationActivity miChat = Robolectric.buildActivity(ConversationActivity.class, mi).setup().get();
            miChat.findViewById(R.id.new_input_add).performClick();
            List<String> miPlugins = new ArrayList<>();
            for (InputProviderTitle p : pluginTitles((InputView) miChat.findViewById(R.id.rc_input_fragment))) miPlugins.add(p.title);
            assertTrue(miPlugins.toString(), miPlugins.contains("图片") && !miPlugins.contains("密聊") && !miPlugins.contains("窗口抖动"));
            // A private message reaches the peer from the user's private conversation, and its receipt marks it sent.
            type(miChat, "只给你看");
            LoggedIn.waitFor(() -> lisi.got("只给你看") && texts(miChat).contains("只给你看")
                    && row(miChat, "只给你看").getSentStatus() == SentStatus.SENT);
            assertEquals(SentStatus.SENT, row(miChat, "只给你看").getSentStatus());
            for (Message m : lisi.received) {
                if (m.getBody() != null && m.getBody().contains("只给你看")) {
                    assertEquals("private_1001|demo", org.jivesoftware.smack.util.StringUtils.parseName(m.getFrom()));
                }
            }
        } finally {
            lisi.close();
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoJustTakenIsOfferedInABubbleAndSent() throws Exception {
        StandInServer server = LoggedIn.server();
        Peer lisi = new Peer(server, "lisi", "ls123456");
        try {
            final MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            // A photo the camera took a moment ago is offered in a bubble when the chat opens; tapping it previews and sends it.
            android.content.ContentValues photo = new android.content.ContentValues();
            photo.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
            photo.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            photo.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            photo.put(android.provider.MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            android.net.Uri photoUri = main.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
            String photoPath;
            try (android.database.Cursor c = main.getContentResolver().query(photoUri, new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                photoPath = c.getString(0);
            }
            new java.io.File(photoPath).getParentFile().mkdirs();
            try (OutputStream out = new java.io.FileOutputStream(photoPath)) {
                android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            final ConversationActivity chat = openConversation(main, "1002|demo").get();
            LoggedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            android.widget.PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(bubble.isShowing());
            bubble.getContentView().performClick();
            ActivityController<SelectOnePictureActivity> preview = next(chat, SelectOnePictureActivity.class);
            assertEquals(photoPath, preview.get().getIntent().getStringArrayListExtra("Urilist").get(0));
            Steps.touch(preview.get().findViewById(R.id.sure));
            returnResult(chat, preview);
            LoggedIn.waitFor(() -> lisi.gotObject("RC:ImgMsg", "imgUrl"));
            assertTrue(lisi.gotObject("RC:ImgMsg", "imgUrl"));
            // A photo once offered is not offered again in the next chat.
            final ConversationActivity group = openConversation(main, "g20001").get();
            LoggedIn.waitFor(() -> texts(group).contains("下午三点评审新版本，请大家准时参加。"));
            assertTrue(bubble == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        } finally {
            lisi.close();
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Types a text into the chat's box and presses send. */
    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(android.R.id.edit)).setText(text);
        chat.findViewById(android.R.id.button1).performClick();
    }

    /** Taps the "+" panel's plugin of the given title. */
    static void plugin(InputView input, String title) throws Exception {
        for (InputProviderTitle p : pluginTitles(input)) {
            if (title.equals(p.title)) {
                input.mPluginsLayout.performItemClick(input.mPluginsLayout.getAdapter().getView(p.position, null, input.mPluginsLayout), p.position, p.position);
                LoggedIn.idle();
                return;
            }
        }
        throw new AssertionError("no plugin " + title);
    }

    /** The picture picker the chat opened gets the item from the system's document picker and hands the pick back to the chat. */
    static void pick(ConversationActivity chat, android.net.Uri item) throws Exception {
        ActivityController<com.luck.picture.lib.PictureSelectorActivity> picker = next(chat, com.luck.picture.lib.PictureSelectorActivity.class);
        Intent system = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        shadowOf(picker.get()).receiveResult(system, Activity.RESULT_OK, new Intent().setData(item));
        LoggedIn.waitFor(() -> picker.get().isFinishing());
        returnResult(chat, picker);
    }

    /** Hands a finished screen's result back to the chat that started it. */
    static void returnResult(Activity caller, ActivityController<? extends Activity> finished) throws Exception {
        LoggedIn.waitFor(() -> finished.get().isFinishing());
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished.get());
        shadowOf(caller).receiveResult(finished.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        LoggedIn.idle();
    }

    static final class InputProviderTitle {
        final String title;
        final int position;

        InputProviderTitle(String title, int position) {
            this.title = title;
            this.position = position;
        }
    }

    static List<InputProviderTitle> pluginTitles(InputView input) {
        List<InputProviderTitle> r = new ArrayList<>();
        for (int i = 0; i < input.mPluginsLayout.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(input.mPluginsLayout.getAdapter().getView(i, null, input.mPluginsLayout), texts);
            r.add(new InputProviderTitle(texts.isEmpty() ? "" : texts.get(0), i));
        }
        return r;
    }

    static UIMessage byObjectName(ConversationActivity chat, String objectName) {
        MessageListAdapter a = adapter(chat);
        for (int i = a.getCount() - 1; i >= 0; i--) if (objectName.equals(a.getItem(i).getObjectName())) return a.getItem(i);
        throw new AssertionError("no row " + objectName);
    }

    static void assertShows(ListView list, ConversationActivity chat, String objectName, String... texts) throws Exception {
        List<String> shown = new ArrayList<>();
        collect(rowView(list, byObjectName(chat, objectName)), shown);
        assertTrue(objectName + " shows " + shown, shown.containsAll(Arrays.asList(texts)));
    }

    /** Taps a message's bubble. */
    static void tap(ListView list, ConversationActivity chat, String objectName) throws Exception {
        View content = rowView(list, byObjectName(chat, objectName)).findViewById(R.id.rc_content);
        View bubble = longClickable(content);
        assertTrue("a bubble to tap", bubble != null);
        bubble.performClick();
        LoggedIn.idle();
    }

    /** Long-presses a message's bubble and gives the options offered. */
    static List<String> longPress(ListView list, UIMessage message) throws Exception {
        View content = rowView(list, message).findViewById(R.id.rc_content);
        View bubble = longClickable(content);
        assertTrue("a bubble to press", bubble != null);
        bubble.performLongClick();
        LoggedIn.idle();
        List<String> options = new ArrayList<>();
        ListView items = dialogList();
        for (int i = 0; items != null && i < items.getAdapter().getCount(); i++) options.add(String.valueOf(items.getAdapter().getItem(i)));
        return options;
    }

    static View longClickable(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.isLongClickable()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = longClickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static ListView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ContactsJobsTest.find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /** Taps an option of the open options dialog. */
    static void choose(String option) throws Exception {
        ListView items = dialogList();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (option.equals(String.valueOf(adapter.getItem(i)))) {
                items.performItemClick(adapter.getView(i, null, items), i, i);
                LoggedIn.idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Taps the row of a list that shows the text. */
    /** Forwards the message whose menu is open to the listed conversation with the title, and confirms. */
    static ResendListActivity forwardTo(Activity chat, String title) throws Exception {
        choose("转发");
        ResendListActivity resend = next(chat, ResendListActivity.class).get();
        final ListView targets = (ListView) resend.findViewById(R.id.listview);
        LoggedIn.waitFor(() -> shownTexts(targets).contains(title));
        clickRowWithText(targets, title);
        Steps.tapInDialog("确定");
        return resend;
    }

    static void clickRowWithText(ListView list, String text) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Steps.withText(list.getChildAt(i), text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                if (!list.getChildAt(i).performClick()) list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                LoggedIn.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of the list's rows that are shown. */
    static List<String> shownTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /** The shown row of a message (scrolled to first). */
    static View rowView(ListView list, UIMessage message) throws Exception {
        MessageListAdapter a = (MessageListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int p = -1;
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) == message) p = i;
        final int position = p + list.getHeaderViewsCount();
        list.setSelection(position);
        LoggedIn.waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A second user of the data file on a plain XMPP connection, logged in as the stand-in expects. */
    static final class Peer {
        final XMPPTCPConnection connection;
        final List<Message> received = new CopyOnWriteArrayList<>();
        final String domain;
        final String serverUrl;
        final String token;

        static JSONObject read(HttpURLConnection http) throws Exception {
            try (InputStream in = http.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        }

        Peer(StandInServer server, String login, String password) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(server.serverUrl() + "/passport/login").openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(("loginid=" + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
            }
            JSONObject reply = read(http);
            serverUrl = server.serverUrl();
            token = reply.getString("access_token");
            domain = server.xmppDomain();
            ConnectionConfiguration config = new ConnectionConfiguration(StandInServer.HOST, server.xmppPort(), domain);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setRosterLoadedAtLogin(false);
            connection = new XMPPTCPConnection(config);
            connection.connect();
            connection.addPacketListener(new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    received.add((Message) packet);
                }
            }, new PacketTypeFilter(Message.class));
            connection.login(reply.getString("msg_userid"), reply.getString("msg_token"), "peer");
        }

        /** Sends as the app does (body = content JSON with objectName, extra with msg_id), waits for the server's receipt, returns the msg_id. */
        String send(String to, Message.Type type, String objectName, JSONObject content) throws Exception {
            String msgId = UUID.randomUUID().toString();
            JSONObject extra = content.has("extra") ? new JSONObject(content.getString("extra")) : new JSONObject();
            if (!extra.has("msg_id")) extra.put("msg_id", msgId);
            content.put("extra", extra.toString());
            content.put("objectName", objectName);
            Message m = new Message(to + "@" + domain, type);
            m.setBody(content.toString());
            connection.sendPacket(m);
            long end = System.currentTimeMillis() + 10000;
            while (!receipt(m.getPacketID()) && System.currentTimeMillis() < end) Thread.sleep(20);
            return extra.getString("msg_id");
        }

        /** A form POST to the server's /emp API with this user's access token. */
        JSONObject http(String path, String form) throws Exception {
            HttpURLConnection http = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("access_token", token);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return read(http);
        }

        /** Uploads a file as the app does (/api/media/upload, multipart). */
        JSONObject upload(String name, byte[] bytes) throws Exception {
            String boundary = "----peer" + UUID.randomUUID();
            HttpURLConnection http = (HttpURLConnection) new URL(serverUrl + "/api/media/upload").openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("access_token", token);
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            return read(http);
        }

        /** Sends one of the app's IQs (JSON in <query xmlns=namespace>) and gives the JSON of the result. */
        JSONObject iq(String namespace, JSONObject query) throws Exception {
            org.jivesoftware.smack.packet.IQ iq = new org.jivesoftware.smack.packet.IQ() {
                @Override
                public CharSequence getChildElementXML() {
                    return "<query xmlns=\"" + namespace + "\">" + query.toString().replace("&", "&amp;").replace("<", "&lt;") + "</query>";
                }
            };
            iq.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
            org.jivesoftware.smack.PacketCollector collector = connection.createPacketCollector(new org.jivesoftware.smack.filter.PacketIDFilter(iq.getPacketID()));
            connection.sendPacket(iq);
            org.jivesoftware.smack.packet.IQ reply = (org.jivesoftware.smack.packet.IQ) collector.nextResultOrThrow();
            collector.cancel();
            String xml = reply.getChildElementXML().toString().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            return new JSONObject(xml.substring(xml.indexOf('{'), xml.lastIndexOf('}') + 1));
        }

        private boolean receipt(String packetId) {
            for (Message r : received) if (packetId.equals(r.getPacketID()) && r.getBody() == null) return true;
            return false;
        }

        boolean got(String text) {
            for (Message m : received) if (m.getBody() != null && m.getBody().contains(text)) return true;
            return false;
        }

        boolean gotObject(String objectName, String text) throws Exception {
            for (Message m : received) {
                if (m.getBody() == null) continue;
                JSONObject body = new JSONObject(m.getBody());
                if (objectName.equals(body.optString("objectName")) && body.toString().contains(text)) return true;
            }
            return false;
        }

        void close() {
            try {
                connection.disconnect();
            } catch (Exception e) {
                // already gone
            }
        }
    }

    /** The position of a conversation in MainActivity's list, or -1. */
    static int position(String targetId) {
        ConversationListAdapter adapter = RongContext.getInstance().getConversationListAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (targetId.equals(adapter.getItem(i).getConversationTargetId())) return i;
        }
        return -1;
    }

    /** The texts shown in a conversation's row of MainActivity's list, scrolled to (empty until it is laid out). */
    static List<String> rowTexts(MainActivity main, String targetId) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_conversation_list);
        int p = position(targetId);
        if (p >= 0) list.scrollToPosition(p);
        RecyclerView.ViewHolder holder = p < 0 ? null : list.findViewHolderForAdapterPosition(p);
        if (holder != null) collect(holder.itemView, texts);
        return texts;
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** Taps a conversation's row in MainActivity's list and opens the chat it starts. */
    static ActivityController<ConversationActivity> openConversation(MainActivity main, String targetId) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rc_conversation_list);
        LoggedIn.waitFor(() -> {
            int p = position(targetId);
            if (p >= 0 && list.findViewHolderForAdapterPosition(p) == null) list.scrollToPosition(p);
            return p >= 0 && list.findViewHolderForAdapterPosition(p) != null;
        });
        list.findViewHolderForAdapterPosition(position(targetId)).itemView.performClick();
        return next(main, ConversationActivity.class);
    }

    /** Builds the next activity of the given type that the screen started (as the system would). */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        LoggedIn.waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) next[0] = i;
            return next[0] != null;
        });
        assertTrue("started " + type.getSimpleName(), next[0] != null);
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    static MessageListAdapter adapter(ConversationActivity chat) {
        return ((ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fr_fragment)).getMessageListAdapter();
    }

    /** The chat's rows: a text message's text, else its object name. */
    static List<String> texts(ConversationActivity chat) {
        List<String> r = new ArrayList<>();
        MessageListAdapter a = adapter(chat);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            UIMessage m = a.getItem(i);
            r.add(m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : m.getObjectName());
        }
        return r;
    }

    static UIMessage row(ConversationActivity chat, String text) {
        MessageListAdapter a = adapter(chat);
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).getContent() instanceof TextMessage && text.equals(((TextMessage) a.getItem(i).getContent()).getContent())) {
                return a.getItem(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger dragged down the list (to the older messages). */
    static void swipeDown(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 410, 0));
    }
}
