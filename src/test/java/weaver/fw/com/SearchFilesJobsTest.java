package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weaver.fw.com.ResultScreens.*;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.talrilia.imkit.RongContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;
import weaver.fw.com.weaverlibrary.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFilesJobsTest {

    /** Picks pictures in the chat: the photo button, "choose from album" in its sheet, then the files in the system picker. */
    private static void pickInChat(ConversationActivity chat, java.io.File... files) throws Exception {
        chat.findViewById(R.id.new_input_photo).performClick();
        LoggedIn.waitFor(() -> popup() != null && popup().isShowing());
        Steps.touch(popup().getContentView().findViewById(R.id.select_pic));
        Opened<PictureSelectorActivity> album = next(chat, PictureSelectorActivity.class);
        pickFiles(album.activity, files);
        backTo(chat, album);
    }

    /** How many pictures the user sent into the conversation, as the server keeps them. */
    private static int picturesOnServer(StandInServer server, String from, String conversation) {
        int n = 0;
        for (String m : server.messages()) {
            if (m.startsWith(from + " " + conversation + " RC:ImgMsg")) {
                n++;
            }
        }
        return n;
    }

    /** The read count under the last text of the chat. */
    private static View readStatus(ConversationActivity chat) {
        java.util.List<Integer> texts = rowsOf(chat, com.talrilia.message.TextMessage.class);
        return messageRow(chat, texts.get(texts.size() - 1)).findViewById(R.id.tv_readstatus);
    }

    @Test
    public void picturesSentInAGroupArePreviewedSwipedAndBrowsedByMonth() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            // Who has read my message in the group (shown when the chat is opened again): the two other members have not
            ConversationActivity sent = openChat(main, "g20001");
            ((android.widget.EditText) sent.findViewById(android.R.id.edit)).setText("图片发在下面");
            sent.findViewById(android.R.id.button1).performClick();
            LoggedIn.waitFor(() -> server.messages().toString().contains("图片发在下面"));
            sent.finish();
            final ConversationActivity chat = openChat(main, "g20001");
            LoggedIn.waitFor(() -> rowsOf(chat, com.talrilia.message.TextMessage.class).size() == 2 && readStatus(chat).getVisibility() == View.VISIBLE);
            assertEquals("2 " + text("person") + text("doc_unread"), ((android.widget.TextView) readStatus(chat)).getText().toString());
            readStatus(chat).performClick();
            Opened<com.talrilia.imkit.activity.MsgReadDetailActivity> readers = next(chat, com.talrilia.imkit.activity.MsgReadDetailActivity.class);
            LoggedIn.waitFor(() -> AppStartTest.texts(readers.activity).containsAll(java.util.Arrays.asList("李四", "王五")));
            assertTrue(AppStartTest.texts(readers.activity).contains(text("doc_unread") + "(2)"));
            assertFalse(AppStartTest.texts(readers.activity).contains("张三"));
            readers.activity.finish();

            // two pictures go straight out
            pickInChat(chat, picture("red.png", Color.RED), picture("blue.png", Color.BLUE));
            LoggedIn.waitFor(() -> picturesOnServer(server, "1001", "g20001") == 2);
            assertEquals(2, picturesOnServer(server, "1001", "g20001"));

            // One picture is previewed first: backing out sends nothing, send sends it
            pickInChat(chat, picture("green.png", Color.GREEN));
            Opened<com.talrilia.imkit.activity.SelectOnePictureActivity> preview = next(chat, com.talrilia.imkit.activity.SelectOnePictureActivity.class);
            Steps.touch(preview.activity.findViewById(R.id.iv_back));
            backTo(chat, preview);
            pickInChat(chat, picture("green.png", Color.GREEN));
            preview = next(chat, com.talrilia.imkit.activity.SelectOnePictureActivity.class);
            assertEquals(1, ((android.support.v4.view.ViewPager) preview.activity.findViewById(R.id.vp_picture_select)).getAdapter().getCount());
            // picked in the album, it goes out as the original: no "original" tick shows to take that back
            assertFalse(preview.activity.findViewById(R.id.iv_picture_select).isShown());
            Steps.touch(preview.activity.findViewById(R.id.picture_send));
            backTo(chat, preview);
            assertTrue(shadowOf(preview.activity).getResultIntent().getBooleanExtra("isPictureOriginal", false));
            LoggedIn.waitFor(() -> picturesOnServer(server, "1001", "g20001") == 3);
            assertEquals(3, picturesOnServer(server, "1001", "g20001"));

            // A picture in the chat opens the viewer, which pages through the chat's pictures
            LoggedIn.waitFor(() -> rowsOf(chat, com.talrilia.message.ImageMessage.class).size() == 3);
            tapBubble(chat, rowsOf(chat, com.talrilia.message.ImageMessage.class).get(1), false);
            Opened<com.talrilia.imkit.activity.PicturePagerActivity> viewer = next(chat, com.talrilia.imkit.activity.PicturePagerActivity.class);
            final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.activity.findViewById(R.id.viewpager);
            LoggedIn.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            viewer.activity.finish();

            // The group's pictures by month, and one of them opened in the pager
            final ConversationSetActivity set = openSettings(chat).activity;
            tapRow((GridView) set.findViewById(R.id.group_info), text("picture"));
            Opened<com.talrilia.imkit.activity.ConversationSetPictureActivity> pictures = next(set, com.talrilia.imkit.activity.ConversationSetPictureActivity.class);
            final GridView grid = (GridView) pictures.activity.findViewById(R.id.gridview);
            LoggedIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > grid.getNumColumns() + 2);
            int columns = Math.max(1, grid.getNumColumns());
            grid.performItemClick(grid.getAdapter().getView(columns + 1, null, grid), columns + 1, columns + 1);
            Opened<ConversationDetailPictureActivity> detail = next(pictures.activity, ConversationDetailPictureActivity.class);
            final android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) detail.activity.findViewById(R.id.viewpager);
            LoggedIn.waitFor(() -> pages.getAdapter() != null);
            assertEquals(3, pages.getAdapter().getCount());
            assertEquals(1, pages.getCurrentItem());
        } finally {
            LoggedIn.stop(server);
        }
    }

    @Test
    public void aKeywordWithABracketIsFoundAndMarkedInAGroupName() throws Exception {
        StandInServer server = Steps.server(data -> data.getAsJsonArray("discussion_groups").get(0).getAsJsonObject().addProperty("name", "研发(一)组"));
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            final Activity screen = openSearch(main);
            final ListView results = (ListView) screen.findViewById(R.id.listview);
            search(screen, R.id.condition_text, "研发(");
            LoggedIn.waitFor(() -> row(results, "研发(一)组") >= 0);
            assertTrue(row(results, "研发(一)组") >= 0);
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** Opens the search screen from the conversation list's search entry, once the list holds the group. */
    private static Activity openSearch(MainActivity main) throws Exception {
        LoggedIn.waitFor(() -> conversation("g20001") >= 0);
        drain(main);
        find(main.getWindow().getDecorView(), text("search")).performClick();
        return next(main, com.talrilia.imkit.activity.MessageSearchActivity.class).activity;
    }

    /** Types the keyword in a search box and presses the keyboard's search key. */
    private static void search(Activity screen, int box, String keyword) throws Exception {
        android.widget.EditText edit = (android.widget.EditText) screen.findViewById(box);
        edit.setText(keyword);
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        LoggedIn.idle();
    }

    /** The conversation a screen opened (the chat that RongIM started), with its target. */
    private static String openedChat(Activity from) throws Exception {
        Opened<ConversationActivity> chat = next(from, ConversationActivity.class);
        String target = chat.intent.getData().getQueryParameter("targetId");
        chat.activity.finish();
        return target;
    }

    @Test
    public void globalSearchFindsPeopleGroupsAndChatRecords() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            // From the conversation list's search entry; an empty keyword is refused
            final Activity screen = openSearch(main);
            final ListView results = (ListView) screen.findViewById(R.id.listview);
            search(screen, R.id.condition_text, " ");
            assertTrue(toasted("input_key_word"));

            // people and groups: 李 finds 李四 and the group he is in; each opens its chat
            search(screen, R.id.condition_text, "李");
            LoggedIn.waitFor(() -> row(results, "研发讨论组") >= 0 && row(results, "李四") >= 0);
            tapInRow(results, "研发部 | 研发经理");
            assertEquals("1002|demo", openedChat(screen));
            tapInRow(results, "研发讨论组");
            assertEquals("g20001", openedChat(screen));

            // Four people share the number prefix: three show, "see more" lists all four
            search(screen, R.id.condition_text, "1380000");
            LoggedIn.waitFor(() -> row(results, text("see_more_people")) >= 0);
            assertTrue(rowText(results.getAdapter(), 0, results).contains(text("address_list") + "(4)"));
            assertEquals(-1, row(results, "赵六"));
            tapInRow(results, text("see_more_people"));
            Opened<com.talrilia.imkit.activity.MessageSearchMoreActivity> more = next(screen, com.talrilia.imkit.activity.MessageSearchMoreActivity.class);
            final ListView people = (ListView) more.activity.findViewById(R.id.listview);
            LoggedIn.waitFor(() -> row(people, "赵六") >= 0);
            tapInRow(people, "赵六");
            assertEquals("1004|demo", openedChat(more.activity));
            more.activity.finish();

            // The chat records with 评审: per conversation, then the hits in it, and a hit opens the chat
            ((android.widget.EditText) screen.findViewById(R.id.condition_text)).setText("评审");
            LoggedIn.idle();
            tapInRow(results, text("find_chat_message"));
            Opened<com.talrilia.imkit.activity.MessageSearchDetailActivity> records = next(screen, com.talrilia.imkit.activity.MessageSearchDetailActivity.class);
            final ListView conversations = (ListView) records.activity.findViewById(R.id.listview);
            LoggedIn.waitFor(() -> row(conversations, "研发讨论组") >= 0);
            assertTrue(rowText(conversations.getAdapter(), row(conversations, "研发讨论组"), conversations).contains("1条消息"));
            tapInRow(conversations, "研发讨论组");
            Opened<com.talrilia.imkit.activity.MessageSearchResultActivity> hits = next(records.activity, com.talrilia.imkit.activity.MessageSearchResultActivity.class);
            final ListView messages = (ListView) hits.activity.findViewById(R.id.listview);
            LoggedIn.waitFor(() -> row(messages, "下午三点评审新版本，请大家准时参加。") >= 0);
            tapInRow(messages, "下午三点评审新版本，请大家准时参加。");
            assertEquals("g20001", openedChat(hits.activity));
            assertTrue(RongContext.getInstance().isSearchMode());
            records.activity.finish();

            // Groups by name
            ((android.widget.EditText) screen.findViewById(R.id.condition_text)).setText("研发");
            LoggedIn.idle();
            tapInRow(results, text("find_my_groups"));
            Opened<com.talrilia.imkit.activity.MessageSearchDetailActivity> groups = next(screen, com.talrilia.imkit.activity.MessageSearchDetailActivity.class);
            final ListView groupList = (ListView) groups.activity.findViewById(R.id.listview);
            LoggedIn.waitFor(() -> row(groupList, "研发讨论组") >= 0);
            tapInRow(groupList, "研发讨论组");
            assertEquals("g20001", openedChat(groups.activity));
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** A finger drags the list up by most of its height. */
    private static void dragUp(View list) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() - 10f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, from - i * (from - 10) / 10, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, 10, 0));
        LoggedIn.idle();
    }

    @Test
    public void chatRecordsOfMoreConversationsThanAPageLoadAsTheListIsScrolled() throws Exception {
        StandInServer server = server(data -> {
            try {
                for (int i = 1; i <= 24; i++) {
                    data.getJSONArray("discussion_groups").put(new org.json.JSONObject().put("id", "g3" + (1000 + i)).put("name", "预算组" + i)
                            .put("creator", "1002").put("members", new org.json.JSONArray().put("1001").put("1002")).put("managers", new org.json.JSONArray()));
                    data.getJSONArray("messages").put(new org.json.JSONObject().put("from", "1002").put("group", "g3" + (1000 + i)).put("content", "预算第" + i + "稿"));
                }
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            LoggedIn.waitFor(() -> conversation("g31024") >= 0);
            drain(main);
            find(main.getWindow().getDecorView(), text("search")).performClick();
            Activity screen = next(main, com.talrilia.imkit.activity.MessageSearchActivity.class).activity;
            search(screen, R.id.condition_text, "预算");
            tapInRow((ListView) screen.findViewById(R.id.listview), text("find_chat_message"));
            // The records of 24 conversations: the first page holds the latest 20, scrolling to its end loads the rest
            Opened<com.talrilia.imkit.activity.MessageSearchDetailActivity> records = next(screen, com.talrilia.imkit.activity.MessageSearchDetailActivity.class);
            final ListView conversations = (ListView) records.activity.findViewById(R.id.listview);
            LoggedIn.waitFor(() -> row(conversations, "预算组5") >= 0);
            assertEquals(-1, row(conversations, "预算组4"));
            for (int i = 0; i < 5 && conversations.getLastVisiblePosition() < conversations.getCount() - 1; i++) {
                dragUp(conversations);
            }
            // the list's rows: the 24 conversations between its loading header and footer
            LoggedIn.waitFor(() -> conversations.getCount() == 24 + 2);
            assertEquals(24 + 2, conversations.getCount());
            assertTrue(row(conversations, "预算组1") >= 0);
            // Another key searched on this screen starts again at the first page: only its six records show
            search(records.activity, R.id.condition_text, "预算第2");
            LoggedIn.waitFor(() -> row(conversations, "预算组1") < 0 && row(conversations, "预算组20") >= 0);
            assertEquals(6 + 2, conversations.getCount());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** A file in the phone's storage with the given text. */
    private static java.io.File storageFile(String path, String text) throws Exception {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void filesPickedFromThePhoneAreListedByMonthAndOpened() throws Exception {
        StandInServer server = server(data -> {
            try {
                data.getJSONObject("settings").getJSONObject("config_info").put("msg_file_allow_exts", "png,txt,docx");
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            storageFile("工作/周报.txt", "本周完成：接口联调。");
            java.nio.file.Files.copy(picture("截图.png", Color.BLUE).toPath(), storageFile("工作/截图.png", "").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            storageFile("工作/setup.exe", "MZ");
            final ConversationActivity chat = openChat(main, "g20001");
            plugin(chat, chat.getString(R.string.rc_plugins_files));
            Opened<com.talrilia.imkit.activity.FileSelectActivity> picker = next(chat, com.talrilia.imkit.activity.FileSelectActivity.class);
            final Activity firstPicker = picker.activity;
            // The phone's files: into a folder; a file type the server doesn't allow is refused
            tapRow(first(firstPicker.getWindow().getDecorView(), ListView.class), "工作");
            LoggedIn.waitFor(() -> row(first(firstPicker.getWindow().getDecorView(), ListView.class), "setup.exe") >= 0);
            tapRow(first(firstPicker.getWindow().getDecorView(), ListView.class), "setup.exe");
            LoggedIn.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("不允许发送此类型文件"));
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast("不允许发送此类型文件"));
            assertFalse(firstPicker.isFinishing());
            tapRow(first(firstPicker.getWindow().getDecorView(), ListView.class), "周报.txt");
            backTo(chat, picker);
            plugin(chat, chat.getString(R.string.rc_plugins_files));
            picker = next(chat, com.talrilia.imkit.activity.FileSelectActivity.class);
            tapRow(first(picker.activity.getWindow().getDecorView(), ListView.class), "工作");
            final Activity second = picker.activity;
            LoggedIn.waitFor(() -> row(first(second.getWindow().getDecorView(), ListView.class), "截图.png") >= 0);
            tapRow(first(second.getWindow().getDecorView(), ListView.class), "截图.png");
            backTo(chat, picker);
            LoggedIn.waitFor(() -> server.messages().size() == 4);
            final ConversationSetActivity set = openSettings(chat).activity;
            tapRow((GridView) set.findViewById(R.id.group_info), text("file_tip"));
            // The group's files under this month's header
            final Opened<com.talrilia.imkit.activity.ConversationSetFileActivity> fileList = next(set, com.talrilia.imkit.activity.ConversationSetFileActivity.class);
            LoggedIn.waitFor(() -> AppStartTest.texts(fileList.activity).containsAll(java.util.Arrays.asList(text("this_month"), "周报.txt", "截图.png")));
            assertTrue(AppStartTest.texts(fileList.activity).containsAll(java.util.Arrays.asList(text("this_month"), "周报.txt", "截图.png")));
            assertFalse(AppStartTest.texts(fileList.activity).contains(text("no_files")));

            // A text file is downloaded, then handed to the app that shows its type
            tapText(fileList.activity, "周报.txt");
            Opened<com.talrilia.imkit.activity.FileDownLoadActivity> download = next(fileList.activity, com.talrilia.imkit.activity.FileDownLoadActivity.class);
            LoggedIn.waitFor(() -> shadowOf(download.activity).peekNextStartedActivity() != null);
            android.content.Intent view = shadowOf(download.activity).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
            assertEquals("text/plain", view.getType());
            java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                    "Android/data/" + download.activity.getPackageName() + "/download/周报.txt");
            assertEquals("本周完成：接口联调。", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
            download.activity.finish();
            // A picture is downloaded and shown in the app's own viewer
            tapText(fileList.activity, "截图.png");
            Opened<com.talrilia.imkit.activity.FileDownLoadActivity> image = next(fileList.activity, com.talrilia.imkit.activity.FileDownLoadActivity.class);
            final Opened<ShowSinglePictureActivity> single = next(image.activity, ShowSinglePictureActivity.class);
            final android.widget.ImageView photo = (android.widget.ImageView) single.activity.findViewById(R.id.photo_view);
            LoggedIn.waitFor(() -> photo.getDrawable() != null);
            assertEquals(64, photo.getDrawable().getIntrinsicWidth());
            assertEquals(View.GONE, single.activity.findViewById(R.id.rc_progress).getVisibility());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /**
     * A document to edit in Kinggrid's office (officeEditMode "2", which nothing in the app sets: the test sets it),
     * with its WPS on the phone: the SDK refuses the licence, so nothing opens for editing and the screen closes with
     * nothing saved.
     */
    @Test
    public void aDocumentToEditInKinggridsOfficeIsRefusedItsLicence() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            com.zalmevel.platform.util.Constants.officeEditMode = "2";
            android.content.pm.PackageInfo wps = new android.content.pm.PackageInfo();
            wps.packageName = "com.kingsoft.moffice_pro";
            shadowOf(main.getPackageManager()).installPackage(wps);
            java.io.File doc = new java.io.File(main.getFilesDir(), "合同.docx");
            java.nio.file.Files.write(doc.toPath(), new byte[] {'P', 'K', 3, 4});
            Activity edit = AppStartTest.open(new android.content.Intent(main, com.talrilia.imkit.activity.FileDownLoadActivity.class)
                    .putExtra("isEdit", true).putExtra("filename", doc.getName()).putExtra("localFilePahtExist", doc.getPath()));
            LoggedIn.waitFor(edit::isFinishing);
            assertTrue(edit.isFinishing());
            assertEquals(null, shadowOf(edit).getNextStartedActivity());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        } finally {
            com.zalmevel.platform.util.Constants.officeEditMode = "";
            LoggedIn.stop(server);
        }
    }
}
