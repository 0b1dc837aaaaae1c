package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weaver.fw.com.ContactsJobsTest.contactsTab;
import static weaver.fw.com.ContactsJobsTest.next;
import static weaver.fw.com.ContactsJobsTest.position;
import static weaver.fw.com.ContactsJobsTest.row;
import static weaver.fw.com.ContactsJobsTest.swipeMenu;
import static weaver.fw.com.ContactsJobsTest.texts;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.sqlite.EM_DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import weaver.fw.com.weaverlibrary.R;

/**
 * The company's people and organisation as the contacts tab opens them, against the
 * stand-in server as zhangsan (1001), who manages lisi (1002, who manages wangwu 1003) and zhaoliu (1004).
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationJobsTest {

    /** The app's screens close as when it quits, so that the next test starts it afresh. */
    @After
    public void quitTheApp() {
        AppClose.getInstance().closeAll();
    }

    /** All colleagues (searched, one swiped to chat, one opened), subordinates two levels down, followed people. */
    @Test
    public void colleaguesSubordinatesAndFollowedPeopleAreListed() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView tab = contactsTab(main);
            Steps.touch(row(tab, 0).findViewById(R.id.all_people));
            ContactsAllPersonActivity all = (ContactsAllPersonActivity) AppStartTest.open(next(main, ContactsAllPersonActivity.class));
            RecyclerView people = people(all, 4);
            // Sorted by the names' pinyin, each letter heading its first row.
            assertTrue(texts(row(people, 0)).containsAll(Arrays.asList("李四", "L")));
            assertTrue(texts(row(people, 1)).containsAll(Arrays.asList("王五", "W")));
            assertTrue(texts(row(people, 2)).containsAll(Arrays.asList("张三", "Z")));
            assertEquals("赵六", texts(row(people, 3)).get(0));
            assertTrue(!texts(row(people, 3)).contains("Z"));
            EditText filter = (EditText) all.findViewById(R.id.condition_text);
            filter.setText("nobody");
            assertEquals(0, people.getAdapter().getItemCount());
            // The initials of the names' pinyin find people too.
            filter.setText("zl");
            assertEquals(1, people.getAdapter().getItemCount());
            assertEquals("赵六", texts(row(people, 0)).get(0));
            filter.setText("王");
            assertEquals(1, people.getAdapter().getItemCount());
            row(people, 0).performClick();
            Intent card = next(all, PersonCardActivity.class);
            assertEquals("1003", card.getStringExtra("baseUserId"));
            filter.setText("");
            assertEquals(4, people.getAdapter().getItemCount());
            swipeMenu(people, 0, 0);
            Intent chat = next(all, ConversationActivity.class);
            assertEquals("1002|demo", chat.getData().getQueryParameter("targetId"));
            assertEquals("李四", chat.getData().getQueryParameter("title"));
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return !recentNames().isEmpty();
                }
            });
            assertEquals(Arrays.asList("李四"), recentNames());

            // Subordinates: lisi and zhaoliu; lisi's badge opens his own (wangwu).
            Steps.touch(row(tab, 1).findViewById(R.id.my_subordinate_layout));
            ContactsAllPersonActivity subs = (ContactsAllPersonActivity) AppStartTest.open(next(main, ContactsAllPersonActivity.class));
            RecyclerView subList = people(subs, 2);
            View lisi = row(subList, position(subList, "李四"));
            assertEquals(View.VISIBLE, lisi.findViewById(R.id.sub_num_layout).getVisibility());
            assertEquals("1", ((TextView) lisi.findViewById(R.id.sub_num)).getText().toString());
            assertEquals(View.GONE, row(subList, position(subList, "赵六")).findViewById(R.id.sub_num_layout).getVisibility());
            Steps.touch(lisi.findViewById(R.id.sub_num_layout));
            Intent lower = next(subs, ContactsAllPersonActivity.class);
            assertEquals("1002", lower.getStringExtra("subordinateUserid"));
            ContactsAllPersonActivity ofLisi = (ContactsAllPersonActivity) AppStartTest.open(lower);
            assertEquals("王五", texts(row(people(ofLisi, 1), 0)).get(0));

            // Followed people keep the server's order, without letters.
            Steps.touch(row(tab, 0).findViewById(R.id.my_attention));
            ContactsAllPersonActivity followed = (ContactsAllPersonActivity) AppStartTest.open(next(main, ContactsAllPersonActivity.class));
            RecyclerView followedList = people(followed, 2);
            assertEquals("李四", texts(row(followedList, 0)).get(0));
            assertEquals("赵六", texts(row(followedList, 1)).get(0));
            assertEquals(View.GONE, followed.findViewById(R.id.letter_index_view).getVisibility());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * The organisation tree (a department opened and closed, an online colleague opens a chat, an
     * offline one his card), the levels cached on the phone, my department and the common groups.
     */
    @Test
    public void theOrganisationTreeOpensDepartmentsAndPeople() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView tab = contactsTab(main);
            Steps.touch(row(tab, 1).findViewById(R.id.rl_recycler_contacts_organization));
            OrganizationActivity org = (OrganizationActivity) AppStartTest.open(next(main, OrganizationActivity.class));
            final RecyclerView tree = tree(org, "市场部(1)");
            assertEquals("示例集团总部(4)", ((TextView) org.findViewById(R.id.show_title)).getText().toString());
            assertEquals(3, tree.getAdapter().getItemCount());
            row(tree, position(tree, "研发部(2)")).performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return tree.getAdapter().getItemCount() == 5;
                }
            });
            View wangwu = row(tree, position(tree, "王五"));
            assertEquals(2 * 30, wangwu.getPaddingLeft());
            // Offline: his card; the user himself is online: a chat.
            wangwu.performClick();
            assertEquals("1003", next(org, PersonCardActivity.class).getStringExtra("baseUserId"));
            row(tree, position(tree, "张三")).performClick();
            assertEquals("1001|demo", next(org, ConversationActivity.class).getData().getQueryParameter("targetId"));
            row(tree, position(tree, "研发部(2)")).performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return tree.getAdapter().getItemCount() == 3;
                }
            });
            assertEquals(3, tree.getAdapter().getItemCount());
            // The levels are cached: the top, the company, each department.
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return cached("12", "0").contains("赵六");
                }
            });
            assertEquals(Arrays.asList("示例集团总部"), cached("0", "0"));
            assertEquals(Arrays.asList("张三", "研发部", "市场部"), cached("10", "0"));
            assertEquals(Arrays.asList("李四", "王五"), cached("11", "0"));

            Steps.touch(row(tab, 1).findViewById(R.id.rl_recycler_contacts_department));
            OrganizationActivity mine = (OrganizationActivity) AppStartTest.open(next(main, OrganizationActivity.class));
            assertEquals(3, tree(mine, "市场部(1)").getAdapter().getItemCount());
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() {
                    return cached("11", "1").size() == 2;
                }
            });
            assertEquals(Arrays.asList("示例集团总部"), cached("0", "1"));

            // Common groups: the company's one, opened to its members.
            Steps.touch(row(tab, 1).findViewById(R.id.common_user_layout));
            OrganizationActivity groups = (OrganizationActivity) AppStartTest.open(next(main, OrganizationActivity.class));
            // Its count shows who of its members is online, when anyone is: "管理层(1/2)".
            final RecyclerView groupList = (RecyclerView) groups.findViewById(R.id.recycler_fragment);
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() throws Exception {
                    return named(groupList, "管理层(") >= 0;
                }
            });
            int group = named(groupList, "管理层(");
            assertTrue(texts(row(groupList, group)).get(0).endsWith("2)"));
            assertEquals("常用群组", texts(row(groupList, 0)).get(0));
            row(groupList, group).performClick();
            LoggedIn.waitFor(new LoggedIn.Check() {
                @Override
                public boolean ok() throws Exception {
                    return position(groupList, "李四") >= 0;
                }
            });
            assertTrue(position(groupList, "张三") > group);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** Searching the organisation: two people, one who does not exist, and back to the tree. */
    @Test
    public void peopleAreFoundInTheOrganisation() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            RecyclerView tab = contactsTab(main);
            Steps.touch(row(tab, 1).findViewById(R.id.rl_recycler_contacts_organization));
            OrganizationActivity org = (OrganizationActivity) AppStartTest.open(next(main, OrganizationActivity.class));
            tree(org, "市场部(1)");
            RecyclerView found = (RecyclerView) org.findViewById(R.id.search_recyclerview);
            search(org, "赵");
            assertEquals("赵六", texts(row(found, 0)).get(0));
            assertTrue(texts(row(found, 0)).contains("市场部 | 市场专员"));
            search(org, "研发");
            assertEquals(1, found.getAdapter().getItemCount());
            assertEquals("李四", texts(row(found, 0)).get(0));
            search(org, "nobody");
            assertEquals(0, found.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, found.getVisibility());
            ((EditText) org.findViewById(R.id.condition_text)).setText("");
            assertEquals(View.GONE, found.getVisibility());
            search(org, "王");
            swipeMenu(found, 0, 0);
            Intent chat = next(org, ConversationActivity.class);
            assertEquals("1003|demo", chat.getData().getQueryParameter("targetId"));
            assertEquals("王五", chat.getData().getQueryParameter("title"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    // ------------------------------------------------------------------ shared steps

    /** Adapter position of the first row with a text that starts with the prefix, or -1. */
    private static int named(RecyclerView list, String prefix) throws Exception {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            for (String text : row == null ? new ArrayList<String>() : texts(row)) {
                if (text.startsWith(prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The screen's list once it holds the count of people. */
    private static RecyclerView people(ContactsAllPersonActivity screen, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_fragment);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** The screen's tree once a row shows the text. */
    private static RecyclerView tree(OrganizationActivity screen, final String text) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_fragment);
        LoggedIn.waitFor(new LoggedIn.Check() {
            @Override
            public boolean ok() throws Exception {
                return list.getAdapter() != null && position(list, text) >= 0;
            }
        });
        assertTrue(position(list, text) >= 0);
        return list;
    }

    /** Types the text in the screen's search box, presses the keyboard's search key and waits for the answer. */
    private static void search(Activity screen, String text) throws Exception {
        final RecyclerView found = (RecyclerView) screen.findViewById(R.id.search_recyclerview);
        final RecyclerView.Adapter before = found.getAdapter();
        EditText box = (EditText) screen.findViewById(R.id.condition_text);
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

    /** Names cached on the phone under the department (scope "0" the organisation, "1" my departments), in order. */
    private static List<String> cached(String parentId, String scope) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : EM_DBHelper.getEMDBHelper().queryBySql("select name from HR_RESOURCE where parentId='" + parentId
                + "' and extra2='" + scope + "' order by isPerson desc, cast(showorder as integer)")) {
            names.add(row.get("name"));
        }
        return names;
    }

    private static List<String> recentNames() {
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : EM_DBHelper.getEMDBHelper().queryBySql("select name from HrmResourceRecent order by recoderId desc")) {
            names.add(row.get("name"));
        }
        return names;
    }
}
