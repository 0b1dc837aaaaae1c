package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrilia.imkit.activity.CreateDiscussionPluginActivity;
import com.talrilia.imkit.activity.RemoveMemberForCreateGroupActivity;
import com.talrilia.imkit.utils.HrmManager;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.CallDateManager;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Node;
import standin.StandInServer;
import weaver.fw.com.fragment.ContactsFragment;
import weaver.fw.com.weaverlibrary.R;

/**
 * The contacts tab and what it opens, run from MainActivity against the stand-in server as zhangsan (1001) of
 * stubs/server/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /** The app's screens close as when it quits, so that the next test starts it afresh. */
    @After
    public void quitTheApp() {
        AppClose.getInstance().closeAll();
    }

    /** The home list, its header shortcuts and the company's directory entries. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theContactsTabListsTheCompanyAndOpensItsDirectories() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView list = contactsTab(main);
            assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("手机通讯录", "我的群组", "我的关注")));
            List<String> company = texts(row(list, 1));
            assertTrue(company.toString(), company.containsAll(Arrays.asList("示例集团", "组织架构", "我的部门", "常用群组", "我的下属", "常用热线")));
            // One company: no entry for other companies.
            assertFalse(company.toString(), company.contains("其他公司"));
            AppStartTest.print(main, new java.io.File("target/contacts-tab.png"));

            Steps.touch(row(list, 1), "组织架构");
            Intent org = next(main, OrganizationActivity.class);
            assertTrue(org.getBooleanExtra("isOrganization", false));
            assertEquals("corp0001", org.getStringExtra("corpid"));
            Steps.touch(row(list, 1), "我的部门");
            Intent dept = next(main, OrganizationActivity.class);
            assertFalse(dept.getBooleanExtra("isOrganization", true));
            assertEquals("我的部门", dept.getStringExtra("companyName"));
            Steps.touch(row(list, 1), "常用群组");
            assertTrue(next(main, OrganizationActivity.class).getBooleanExtra("isCommonUse", false));
            Steps.touch(row(list, 1), "我的下属");
            assertTrue(next(main, ContactsAllPersonActivity.class).getBooleanExtra("isMySubordinate", false));
            Steps.touch(row(list, 0), "我的关注");
            Intent attention = next(main, ContactsAllPersonActivity.class);
            assertTrue(attention.getBooleanExtra("isMyAttention", false));
            assertEquals("corp0001", attention.getStringExtra("corpid"));
            Steps.touch(row(list, 0), "我的同事");
            assertEquals("我的同事", next(main, ContactsAllPersonActivity.class).getStringExtra("companyName"));
            Steps.touch(row(list, 0), "我的群组");
            next(main, MyConversationListActivity.class);

            // The hotline asks the server for the page of the configured link.
            Steps.touch(row(list, 1), "常用热线");
            Intent hotline = nextIntent(main);
            assertEquals(WebViewActivity.class.getName(), hotline.getComponent().getClassName());
            assertTrue(hotline.getStringExtra("url").startsWith("https://hotline.example/contacts?em_auth_code=1001_"));

            // Without the contacts permission the phone contacts ask for it: refused, a toast says so; granted, they open.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
            Steps.touch(row(list, 0), "手机通讯录");
            answerPermission(main, PackageManager.PERMISSION_DENIED);
            waitForToast("CICO APP 没有通讯录权限");
            assertNull(shadowOf(main).getNextStartedActivity());
            Steps.touch(row(list, 0), "手机通讯录");
            answerPermission(main, PackageManager.PERMISSION_GRANTED);
            next(main, PhoneContactsActivity.class);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** The server's top-menu items: two on the left and in the centre, the rest in the popup behind the right one. */
    @Test
    public void theTopMenuOpensWhatEachServerItemNames() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            contactsTab(main);
            ViewGroup page = contactsPage(main);
            child(page, R.id.left_image).performClick();
            Intent group = next(main, SelectHrmActivity.class);
            assertEquals("发起群聊", group.getStringExtra("title"));
            assertNotNull(group.getSerializableExtra("menu"));

            // A "searchfunc" link opens the tab's own search.
            assertEquals(View.GONE, child(page, R.id.rl_search).getVisibility());
            child(page, R.id.cener_image).performClick();
            assertEquals(View.VISIBLE, child(page, R.id.rl_search).getVisibility());
            child(page, R.id.serach_cancel).performClick();

            child(page, R.id.create).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView rows = (ListView) popup.getContentView().findViewById(R.id.listview);
            assertEquals(3, rows.getAdapter().getCount());
            // This server has no private chat: the item says it is not in use.
            rows.performItemClick(null, 0, 0);
            waitForToast("不使用");
            assertNull(shadowOf(main).getNextStartedActivity());
            rows.performItemClick(null, 1, 1);
            assertEquals("http://help.example/contacts", next(main, WebViewActivity.class).getStringExtra("url"));
            rows.performItemClick(null, 2, 2);
            next(main, DingActivity.class);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** People search by text (more than one, and one that finds nobody) and by voice through the speech stand-in. */
    @Test
    public void peopleAreFoundByTextAndTheVoiceButtonListens() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView list = contactsTab(main);
            Steps.touch(row(list, 0).findViewById(R.id.search_layout));
            ViewGroup page = contactsPage(main);
            RecyclerView found = (RecyclerView) child(page, R.id.search_recyclerview);
            search(page, "李");
            assertEquals(1, found.getAdapter().getItemCount());
            assertEquals(Arrays.asList("李四", "研发部 | 研发经理"), texts(row(found, 0)).subList(0, 2));
            search(page, "Wang");
            assertEquals("王五", texts(row(found, 0)).get(0));
            search(page, "zs");
            assertEquals("张三", texts(row(found, 0)).get(0));
            assertEquals(View.GONE, child(page, R.id.empty_result_layout).getVisibility());
            search(page, "nobody");
            assertEquals(0, found.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, child(page, R.id.empty_result_layout).getVisibility());

            // Clearing the text brings the voice button back; it starts listening.
            ((EditText) child(page, R.id.condition_text)).setText("");
            assertEquals(View.VISIBLE, child(page, R.id.yuyin_btn).getVisibility());
            child(page, R.id.yuyin_btn).performClick();
            assertEquals(View.VISIBLE, child(page, R.id.voice_search_layout).getVisibility());
            // Nothing is recognised: the session ends after the silence the app allows, and the panel closes with its message.
            waitForToast("语音识别失败");
            assertEquals(View.GONE, child(page, R.id.voice_search_layout).getVisibility());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Swipe (message a colleague, start a discussion with one), then the picker host and
     * the frequent contact that the message left: the discussion's members are those of an existing group, which is
     * offered instead of a new one.
     */
    @Test
    public void swipingAPersonOpensAChatOrPicksADiscussion() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView list = contactsTab(main);
            Steps.touch(row(list, 0).findViewById(R.id.search_layout));
            ViewGroup page = contactsPage(main);
            RecyclerView found = (RecyclerView) child(page, R.id.search_recyclerview);
            search(page, "李");
            swipeMenu(found, 0, 0);
            Intent chat = next(main, ConversationActivity.class);
            assertEquals("1002|demo", chat.getData().getQueryParameter("targetId"));
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !recent().isEmpty();
                }
            });
            assertEquals(Collections.singletonList("1002"), recent());

            search(page, "王");
            swipeMenu(found, 0, 1);
            Intent pick = next(main, SelectHrmActivity.class);
            assertEquals("1", pick.getStringExtra("selectedType"));
            // The swiped person and the user are in the selection, both locked.
            Map<String, Node> chosen = HrmManager.getManager().getData();
            assertEquals(new HashSet<>(Arrays.asList("1003", "1001")), chosen.keySet());
            assertTrue(chosen.get("1003").forbidCancle && chosen.get("1001").forbidCancle);
            // The user's avatar in the picker: initials on the user's colour.
            assertEquals("张三", chosen.get("1001").show_name);
            assertEquals("#4a90e2", chosen.get("1001").show_color);

            SelectHrmActivity picker = (SelectHrmActivity) AppStartTest.open(pick);
            ViewGroup pickerPage = (ViewGroup) picker.findViewById(R.id.fragment_layout);
            final RecyclerView pickList = (RecyclerView) pickerPage.findViewById(R.id.recycler_fragment_app);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() throws Exception {
                    return position(pickList, "李四") >= 0;
                }
            });
            TextView sure = (TextView) child(pickerPage, R.id.right_text);
            assertEquals("确定(2/200)", sure.getText().toString());
            // Only locked people chosen: there is nothing to confirm yet.
            sure.performClick();
            assertFalse(picker.isFinishing());
            row(pickList, position(pickList, "李四")).performClick();
            assertEquals("已选择3 人", ((TextView) child(pickerPage, R.id.left_text)).getText().toString());
            sure.performClick();
            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

            // Back on the tab, the three make up the existing discussion group, which is offered.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
            waitForStart(main);
            Intent offered = next(main, CreateDiscussionPluginActivity.class);
            ArrayList<Conversation> groups = offered.getParcelableArrayListExtra("exist_groups");
            assertEquals("g20001", groups.get(0).getTargetId());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Picking people for a discussion, a whole department among them. Confirming with
     * nothing chosen does nothing; a chosen department is locked and does not open; on confirming, the picker host
     * fetches the department's people.
     */
    @Test
    public void thePickerTakesPeopleAndWholeDepartments() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            contactsTab(main);
            child(contactsPage(main), R.id.left_image).performClick();
            Intent pick = next(main, SelectHrmActivity.class);
            SelectHrmActivity picker = (SelectHrmActivity) AppStartTest.open(pick);
            ViewGroup pickerPage = (ViewGroup) picker.findViewById(R.id.fragment_layout);
            final RecyclerView pickList = (RecyclerView) pickerPage.findViewById(R.id.recycler_fragment_app);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return pickList.getAdapter() != null && pickList.getAdapter().getItemCount() >= 2;
                }
            });
            TextView sure = (TextView) child(pickerPage, R.id.right_text);
            sure.performClick();
            assertFalse(picker.isFinishing());

            Steps.touch(row(pickList, 1).findViewById(R.id.rl_recycler_contacts_organization));
            Intent orgIntent = next(picker, OrganizationActivity.class);
            assertTrue(orgIntent.getBooleanExtra("isSelectedMode", false));
            OrganizationActivity org = (OrganizationActivity) AppStartTest.open(orgIntent);
            final RecyclerView tree = (RecyclerView) org.findViewById(R.id.recycler_fragment);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() throws Exception {
                    return position(tree, "市场部(1)") >= 0;
                }
            });
            View rd = row(tree, position(tree, "研发部(2)"));
            Steps.touch(rd.findViewById(R.id.selected_layout));
            assertEquals("已选择2 人", ((TextView) org.findViewById(R.id.left_text)).getText().toString());
            // A chosen department does not open.
            int count = tree.getAdapter().getItemCount();
            row(tree, position(tree, "研发部(2)")).performClick();
            LoggedIn.idle();
            assertEquals(count, tree.getAdapter().getItemCount());
            row(tree, position(tree, "市场部(1)")).performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() throws Exception {
                    return position(tree, "赵六") >= 0;
                }
            });
            row(tree, position(tree, "赵六")).performClick();
            assertEquals("确定(3/200)", ((TextView) org.findViewById(R.id.right_text)).getText().toString());
            Steps.touch(org.findViewById(R.id.right_text));
            assertEquals(Activity.RESULT_OK, shadowOf(org).getResultCode());

            shadowOf(picker).receiveResult(orgIntent, Activity.RESULT_OK, new Intent());
            final SelectHrmActivity p = picker;
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return p.isFinishing();
                }
            });
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(new HashSet<>(Arrays.asList("1002", "1003", "1004")), HrmManager.getManager().getData().keySet());
            assertTrue(HrmManager.getManager().getSelectedParentNode().isEmpty());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * A group chat of two colleagues picked by search. Taking every member out and creating is refused;
     * the new group then opens.
     */
    @Test
    public void aGroupChatIsCreatedFromPickedColleagues() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            contactsTab(main);
            child(contactsPage(main), R.id.left_image).performClick();
            Intent pick = next(main, SelectHrmActivity.class);
            SelectHrmActivity picker = (SelectHrmActivity) AppStartTest.open(pick);
            pickBySearch(picker, "李四", "赵六");
            child((ViewGroup) picker.findViewById(R.id.fragment_layout), R.id.right_text).performClick();
            assertTrue(picker.isFinishing());

            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
            waitForStart(main);
            CreateDiscussionActivity create = (CreateDiscussionActivity) AppStartTest.open(next(main, CreateDiscussionActivity.class));
            GridView members = find(create.getWindow().getDecorView(), GridView.class);
            assertEquals(2 + 2, members.getAdapter().getCount());

            // Everyone taken out: creating is refused.
            members.performItemClick(null, 3, 3);
            Intent removeIntent = next(create, RemoveMemberForCreateGroupActivity.class);
            RemoveMemberForCreateGroupActivity remove = (RemoveMemberForCreateGroupActivity) AppStartTest.open(removeIntent);
            ListView names = find(remove.getWindow().getDecorView(), ListView.class);
            names.setItemChecked(0, true);
            names.setItemChecked(1, true);
            find(remove.getWindow().getDecorView(), Button.class).performClick();
            shadowOf(create).receiveResult(removeIntent, Activity.RESULT_OK, null);
            assertEquals(2, members.getAdapter().getCount());
            find(create.getWindow().getDecorView(), Button.class).performClick();
            waitForToast("没有选择人员");

            // Added again through the picker, they make the group.
            members.performItemClick(null, 0, 0);
            Intent addIntent = next(create, SelectHrmActivity.class);
            SelectHrmActivity again = (SelectHrmActivity) AppStartTest.open(addIntent);
            pickBySearch(again, "李四", "王五");
            child((ViewGroup) again.findViewById(R.id.fragment_layout), R.id.right_text).performClick();
            shadowOf(create).receiveResult(addIntent, Activity.RESULT_OK, null);
            assertEquals(2 + 2, members.getAdapter().getCount());
            find(create.getWindow().getDecorView(), EditText.class).setText("项目组");
            find(create.getWindow().getDecorView(), Button.class).performClick();
            final CreateDiscussionActivity c = create;
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return c.isFinishing();
                }
            });
            Intent chat = next(create, ConversationActivity.class);
            assertEquals("discussion", chat.getData().getPathSegments().get(1));
            assertEquals("项目组", chat.getData().getQueryParameter("title"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Colleagues messaged become frequent contacts on the tab (the first one too),
     * a tap opens the person's card, whose button opens the chat; deleting one asks first (cancelling keeps it), and
     * the server deletes only those it keeps as the user's frequent contacts (those the user sent a message to).
     */
    @Test
    public void frequentContactsOpenTheirCardAndCanBeDeleted() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView list = contactsTab(main);
            ViewGroup page = contactsPage(main);
            RecyclerView found = (RecyclerView) child(page, R.id.search_recyclerview);
            Intent chat = null;
            for (String name : new String[]{"李四", "赵六"}) {
                // counted before the chat opens: the app adds the colleague on a worker thread as it opens the chat
                final int count = recent().size() + 1;
                Steps.touch(row(list, 0).findViewById(R.id.search_layout));
                search(page, name.substring(0, 1));
                swipeMenu(found, 0, 0);
                chat = next(main, ConversationActivity.class);
                assertEquals(name, chat.getData().getQueryParameter("title"));
                LoggedIn.waitFor(new LoggedIn.Check() {
                    @Override
                    public boolean ok() {
                        return recent().size() == count;
                    }
                });
                // Back from the chat and out of the search, the tab shows the colleague among the frequent contacts.
                comeBack(main);
                child(page, R.id.serach_cancel).performClick();
                final RecyclerView l = list;
                final String n = name;
                LoggedIn.waitFor(new LoggedIn.Check() {
                    @Override
                    public boolean ok() throws Exception {
                        return position(l, n) >= 0;
                    }
                });
            }
            assertTrue(texts(row(list, 2)).isEmpty());
            assertEquals("赵六", texts(row(list, 3)).get(0));
            assertEquals("李四", texts(row(list, 4)).get(0));

            row(list, position(list, "李四")).performClick();
            Intent cardIntent = next(main, PersonCardActivity.class);
            assertEquals("1002", cardIntent.getStringExtra("baseUserId"));
            final PersonCardActivity card = (PersonCardActivity) AppStartTest.open(cardIntent);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return AppStartTest.texts(card).contains("13800001002");
                }
            });
            assertTrue(AppStartTest.texts(card).containsAll(Arrays.asList("李四", "示例集团", "研发部", "研发经理", "lisi@example.com")));
            find(card.getWindow().getDecorView(), Button.class).performClick();
            assertEquals("1002|demo", next(card, ConversationActivity.class).getData().getQueryParameter("targetId"));

            // Deleting asks first: cancelled, the contact stays. Zhaoliu had no message yet, so the server keeps him
            // as no frequent contact of the user's: it refuses, and he stays.
            row(list, position(list, "赵六")).performLongClick();
            tapInDialog("取消");
            assertEquals(Arrays.asList("1004", "1002"), recent());
            row(list, position(list, "赵六")).performLongClick();
            tapInDialog("删除");
            waitForToast("删除失败");
            assertEquals(Arrays.asList("1004", "1002"), recent());
            // Once messaged he is one on the server too: the delete goes through there and here.
            ChatJobsTest.type(AppStartTest.open(chat), "你好");
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return server.messages().contains("1001 1004 RC:TxtMsg 你好");
                }
            });
            assertTrue("IM " + io.rong.imlib.RongIMClient.getInstance().getCurrentConnectionStatus() + ": " + server.messages(),
                    server.messages().contains("1001 1004 RC:TxtMsg 你好"));
            row(list, position(list, "赵六")).performLongClick();
            tapInDialog("删除");
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return recent().size() == 1;
                }
            });
            assertEquals(Collections.singletonList("1002"), recent());
            LoggedIn.idle();
            assertEquals(-1, position(list, "赵六"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * A colleague's phone from the chat's call button: the mobile number from the
     * server, or the number the organisation screen cached on the phone, which is used first. Cancelling dials nothing.
     */
    @Test
    public void theChatsCallButtonDialsTheColleaguesNumber() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            answers(Intent.ACTION_VIEW, "tel");

            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView list = contactsTab(main);
            ConversationActivity chat = chatFromSearch(main, "李");
            chat.findViewById(R.id.iv_phone).performClick();
            waitForDialog("普通电话");
            tapInDialog("取消");
            assertNull(shadowOf(chat).getNextStartedActivity());
            chat.findViewById(R.id.iv_phone).performClick();
            waitForDialog("普通电话");
            tapInDialog("普通电话");
            assertEquals("tel:13800001002", nextIntent(chat).getDataString());

            // The organisation screen caches the departments' people, desk phones too; that number is dialled first.
            chat.finish();
            Steps.touch(child(contactsPage(main), R.id.serach_cancel));
            Steps.touch(row(list, 1).findViewById(R.id.rl_recycler_contacts_organization));
            AppStartTest.open(next(main, OrganizationActivity.class));
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !SQLTransaction.getInstance().queryTelephoneById("1003").isEmpty();
                }
            });
            chat = chatFromSearch(main, "王");
            chat.findViewById(R.id.iv_phone).performClick();
            waitForDialog("普通电话");
            tapInDialog("普通电话");
            assertEquals("tel:021-60001003", nextIntent(chat).getDataString());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * Refreshing the caller-ID data in the settings loads the server's phone list into the call directory
     * (a number two people share finds the first; a quote in a number is looked up as it is; an unknown number finds an
     * empty answer, not null); a ringing phone then shows the caller's name and department.
     */
    @Test
    public void theCallDirectoryFindsACallerByNumber() throws Exception {
        // zhaoliu has lisi's mobile too, after him in the server's list
        StandInServer server = Steps.server(new Steps.Change() {
            @Override
            public void apply(JsonObject data) {
                data.getAsJsonArray("users").get(3).getAsJsonObject().addProperty("mobile", "13800001002");
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            Steps.touch(LoggedIn.tab(main, "我的"));
            Steps.touch(main.findViewById(R.id.ll_myfragment_setting));
            Activity settings = AppStartTest.open(next(main, SettingActivity.class));
            Steps.touch(settings.getWindow().getDecorView(), "刷新来电识别数据");
            final CallDateManager directory = CallDateManager.getManger();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !directory.isLoading() && !directory.getCallData("13800001003").isEmpty();
                }
            });
            assertEquals("王五", directory.getCallData("13800001003").get("base_user_name"));
            assertEquals("李四", directory.getCallData("13800001002").get("base_user_name"));
            assertTrue(directory.getCallData("1' or '1'='1").isEmpty());
            assertTrue(directory.getCallData("13900000000").isEmpty());

            TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800001003");
            LoggedIn.idle();
            View banner = PlatformJobsTest.banner();
            assertEquals("王五", ((TextView) banner.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("研发部", ((TextView) banner.findViewById(R.id.tv_job_info)).getText().toString());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * A colleague's card: his mobile dials or texts (a choice), his desk phone dials, his address is mailed, and the
     * card saves him to the phone's contacts once it may write them (refused: the code's tip, nothing written).
     */
    @Test
    public void thePersonCardDialsTextsMailsAndSavesTheColleague() throws Exception {
        // 赵六 has no phone numbers
        StandInServer server = Steps.server(data -> {
            data.getAsJsonArray("users").get(3).getAsJsonObject().addProperty("telephone", "");
            data.getAsJsonArray("users").get(3).getAsJsonObject().addProperty("mobile", "");
        });
        try {
            answers(Intent.ACTION_VIEW, "tel");
            answers(Intent.ACTION_SENDTO, "smsto");
            answers(Intent.ACTION_VIEW, "mailto");
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            Steps.touch(row(contactsTab(main), 0).findViewById(R.id.all_people));
            Activity all = AppStartTest.open(next(main, ContactsAllPersonActivity.class));
            final RecyclerView people = (RecyclerView) all.findViewById(R.id.recycler_fragment);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() throws Exception {
                    return position(people, "李四") >= 0;
                }
            });
            Steps.touch(row(people, position(people, "李四")));
            final Activity card = AppStartTest.open(next(all, PersonCardActivity.class));
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return AppStartTest.texts(card).contains("13800001002");
                }
            });
            View page = card.getWindow().getDecorView();
            Steps.touch(page, "13800001002");
            Steps.touch(Steps.waitForDialog("拨打电话"));
            assertEquals("tel:13800001002", nextIntent(card).getDataString());
            Steps.touch(page, "13800001002");
            Steps.touch(Steps.waitForDialog("发短信"));
            assertEquals("smsto:13800001002", nextIntent(card).getDataString());
            Steps.touch(page, "021-60001002");
            assertEquals("tel:021-60001002", nextIntent(card).getDataString());
            // the rest of the card is further down
            ScrollView scroll = find(page, ScrollView.class);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            Steps.touch(page, "lisi@example.com");
            assertEquals("mailto:lisi@example.com", nextIntent(card).getDataString());

            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_CONTACTS);
            Steps.touch(page, "保存到手机通讯录");
            waitForToast("没有查看通讯录的权限");
            ShadowContentResolver contacts = shadowOf(card.getContentResolver());
            assertTrue(contacts.getInsertStatements().isEmpty());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
            Steps.touch(page, "保存到手机通讯录");
            waitForToast("已保存到手机通讯录");
            List<String> rows = new ArrayList<>();
            for (ShadowContentResolver.InsertStatement row : contacts.getInsertStatements()) {
                rows.add(row.getContentValues().getAsString(ContactsContract.Data.DATA1) + " " + row.getContentValues().getAsString(ContactsContract.Data.DATA2));
            }
            assertEquals(Arrays.asList("null null", "李四 ", "13800001002 " + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                    "021-60001002 " + ContactsContract.CommonDataKinds.Phone.TYPE_WORK), rows);

            // A colleague without phone numbers is saved with his name alone, no empty number rows.
            card.finish();
            Steps.touch(row(people, position(people, "赵六")));
            final View other = AppStartTest.open(next(all, PersonCardActivity.class)).getWindow().getDecorView();
            LoggedIn.waitFor(() -> texts(other).contains("保存到手机通讯录"));
            Steps.touch(other, "保存到手机通讯录");
            ShadowContentResolver.InsertStatement last = contacts.getInsertStatements().get(contacts.getInsertStatements().size() - 1);
            assertEquals(6, contacts.getInsertStatements().size());
            assertEquals("赵六", last.getContentValues().getAsString(ContactsContract.Data.DATA1));
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------ shared steps

    /**
     * Opens the contacts tab and waits for its list (the header and the company), and for the message server, whose
     * answers (the user's chat permissions, who is online) the people's rows use.
     */
    static RecyclerView contactsTab(MainActivity main) throws Exception {
        LoggedIn.tab(main, "通讯录").performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_fragment_app);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && Constants.create_chat
                        && RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
            }
        });
        assertTrue(Constants.create_chat);
        return list;
    }

    /** The contacts tab's own views (its list's rows hold views of the same ids). */
    static ViewGroup contactsPage(MainActivity main) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment) {
                return (ViewGroup) fragment.getView();
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /** The page's own view of the id (found before any list row's view of that id). */
    static View child(ViewGroup page, int id) {
        View view = page.findViewById(id);
        assertNotNull("no view " + id, view);
        return view;
    }

    /** Types the text in the page's search box and presses the keyboard's search key, then waits for the answer. */
    static void search(ViewGroup page, String text) throws Exception {
        final RecyclerView found = (RecyclerView) child(page, R.id.search_recyclerview);
        final RecyclerView.Adapter before = found.getAdapter();
        EditText box = (EditText) child(page, R.id.condition_text);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return found.getAdapter() != before && found.getAdapter() != null;
            }
        });
        LoggedIn.idle();
    }

    /** The view of the list's row at the adapter position, once it is bound (the list scrolls to it). */
    static View row(RecyclerView list, int position) throws Exception {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            LoggedIn.idle();
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder == null ? null : holder.itemView;
    }

    /** Adapter position of the first row that shows the text, or -1. */
    static int position(RecyclerView list, String text) throws Exception {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && texts(row).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts that the view and its children show. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** An app on the phone that answers the action on addresses of the scheme (a dialer, a mail app). */
    static void answers(String action, String scheme) throws Exception {
        ComponentName app = new ComponentName("app.for." + scheme, "app.for." + scheme + ".Handler");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(app, filter);
    }

    /** The screen the activity started last, which must be of the type. */
    static Intent next(Activity activity, Class<? extends Activity> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Swipes the row left to uncover its swipe menu and taps the menu's first (0) or last (1) item. */
    static void swipeMenu(RecyclerView list, int position, int item) throws Exception {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getRight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        LoggedIn.idle();
        LoggedIn.idle();
        float tap = item == 0 ? row.getRight() + row.getTranslationX() + 5 : row.getRight() - 5;
        t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, tap, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, tap, y, 0));
        LoggedIn.idle();
    }

    /** From the tab's search: the person found first, swiped to message, in the chat screen. */
    static ConversationActivity chatFromSearch(MainActivity main, String text) throws Exception {
        ViewGroup page = contactsPage(main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_fragment_app);
        if (child(page, R.id.rl_search).getVisibility() != View.VISIBLE) {
            Steps.touch(row(list, 0).findViewById(R.id.search_layout));
        }
        search(page, text);
        swipeMenu((RecyclerView) child(page, R.id.search_recyclerview), 0, 0);
        return (ConversationActivity) AppStartTest.open(next(main, ConversationActivity.class));
    }

    /** Runs the looper until the screen has started something. */
    static void waitForStart(final Activity activity) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    /** The next thing the screen started, waiting for it. */
    static Intent nextIntent(Activity activity) throws Exception {
        waitForStart(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static void waitForDialog(final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** The user leaves the screen for another app screen and comes back to it. */
    static void comeBack(Activity activity) throws Exception {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        LoggedIn.idle();
    }

    /** Taps the text in the dialog shown last. */
    static void tapInDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View view = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog shows " + text, view);
        view.performClick();
        LoggedIn.idle();
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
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

    /** In the picker: searches each name and ticks the person found. */
    static void pickBySearch(SelectHrmActivity picker, String... names) throws Exception {
        ViewGroup page = (ViewGroup) picker.findViewById(R.id.fragment_layout);
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_fragment_app);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
            }
        });
        Steps.touch(row(list, 0).findViewById(R.id.search_layout));
        RecyclerView found = (RecyclerView) child(page, R.id.search_recyclerview);
        for (String name : names) {
            search(page, name.substring(0, 1));
            row(found, position(found, name)).performClick();
        }
        child(page, R.id.serach_cancel).performClick();
    }

    /** The first view of the type under the root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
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

    /** Ids of the frequent contacts, the latest first. */
    static List<String> recent() {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> row : EM_DBHelper.getEMDBHelper().queryBySql("select id from HrmResourceRecent order by recoderId desc")) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    /** Answers the permission request the screen made last, as the system's dialog does. */
    static void answerPermission(Activity activity, int grant) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] grants = new int[asked.requestedPermissions.length];
        Arrays.fill(grants, grant);
        Intent answer = new Intent();
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions);
        answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    static void waitForToast(final String text) throws Exception {
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
