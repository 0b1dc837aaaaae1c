package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static weaver.fw.com.ResultScreens.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.ConversationSetSearchActivity;
import com.talrilia.imkit.activity.DiscussionTitleActivity;
import com.talrilia.imkit.utils.HrmManager;
import com.zalmevel.platform.ColorPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingsJobsTest {

    /** The texts of the member tiles of the settings grid (add and delete tiles show none). */
    private static List<String> tiles(GridView grid) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            List<String> t = texts(grid.getAdapter().getView(i, null, grid));
            r.add(t.isEmpty() ? "" : t.get(t.size() - 1));
        }
        return r;
    }

    /** Taps the tile of the grid whose tag is the given member id or "add"/"delete". */
    private static void tapTile(GridView grid, String tag) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            View image = tile.findViewById(R.id.as_im);
            if (tag.equals(image.getTag())) {
                image.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + tag);
    }

    /** The media id the app keeps as a group's icon (file "discussion_icon"), null when none. */
    @SuppressWarnings("unchecked")
    private static String icon(String groupId) {
        try {
            java.util.List<java.util.Map<String, String>> icons = (java.util.List<java.util.Map<String, String>>) com.talrilia.common.ObjectToFile.readObject("discussion_icon");
            for (java.util.Map<String, String> m : icons) {
                if (m.containsKey(groupId)) {
                    return m.get(groupId);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static PersonNode person(String id, String name) {
        PersonNode node = new PersonNode();
        node.id = id;
        node.userId = id;
        node.name = name;
        node.userName = name;
        return node;
    }

    @Test
    public void theCreatorManagesTheGroupFromItsSettings() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "lisi", "ls123456");
            ConversationActivity chat = openChat(main, "g20001");

            // The owner posts two notices from the chat's "+" panel (an empty one is not taken)
            for (String notice : new String[]{"", "周五发版", "周一例会改到十点"}) {
                plugin(chat, text("notice"));
                LoggedIn.waitFor(() -> popup() != null && popup().isShowing());
                android.widget.PopupWindow edit = popup();
                first(edit.getContentView(), EditText.class).setText(notice);
                find(edit.getContentView(), text("sure")).performClick();
                assertEquals(!notice.isEmpty(), !edit.isShowing());
                edit.dismiss();
            }

            final ConversationSetActivity set = openSettings(chat).activity;
            final GridView members = (GridView) set.findViewById(R.id.gr_member);
            LoggedIn.waitFor(() -> members.getAdapter() != null);
            assertEquals(java.util.Arrays.asList("张三", "李四", "王五", "", ""), tiles(members));

            // The notices, newest first
            tapRow((GridView) set.findViewById(R.id.group_info), text("discussion_notice"));
            Opened<ConversationNoticeListActivty> notices = next(set, ConversationNoticeListActivty.class);
            ListView noticeList = (ListView) notices.activity.findViewById(R.id.list_view);
            LoggedIn.waitFor(() -> noticeList.getAdapter().getCount() == 2);
            assertTrue(rowText(noticeList.getAdapter(), 0, noticeList).startsWith("周一例会改到十点"));
            assertTrue(rowText(noticeList.getAdapter(), 1, noticeList).contains("李四 " + text("published_in")));
            notices.activity.finish();

            // View the members
            Steps.touch(set.findViewById(R.id.rl_members));
            Opened<ShowDiscussionMemberActivity> view = next(set, ShowDiscussionMemberActivity.class);
            ListView list = (ListView) view.activity.findViewById(R.id.wv_plain_list);
            assertEquals(3, list.getAdapter().getCount());
            view.activity.finish();

            // Add: the picker hands back only people already in the group, then 赵六
            tapTile(members, "add");
            Opened<SelectHrmActivity> picker = next(set, SelectHrmActivity.class);
            assertEquals(10086, picker.requestCode);
            picker.activity.setResult(Activity.RESULT_OK);
            picker.activity.finish();
            backTo(set, picker);
            assertTrue(toasted("member_exist"));
            tapTile(members, "add");
            picker = next(set, SelectHrmActivity.class);
            HrmManager.getManager().add("1004", person("1004", "赵六"));
            picker.activity.setResult(Activity.RESULT_OK);
            picker.activity.finish();
            backTo(set, picker);
            LoggedIn.waitFor(() -> tiles(members).contains("赵六"));
            assertEquals(java.util.Arrays.asList("张三", "李四", "王五", "赵六", "", ""), tiles(members));

            // Remove 赵六 again (the creator is not offered)
            tapTile(members, "delete");
            Opened<ShowDiscussionMemberActivity> delete = next(set, ShowDiscussionMemberActivity.class);
            final ListView deleteList = (ListView) delete.activity.findViewById(R.id.wv_plain_list);
            LoggedIn.waitFor(() -> deleteList.getAdapter() != null);
            deleteList.setItemChecked(2, true);
            delete.activity.findViewById(R.id.wv_plain_right).performClick();
            backTo(set, delete);
            assertEquals(java.util.Arrays.asList("张三", "李四", "王五", "", ""), tiles(members));

            // Rename: an empty name is refused, a new one shows
            Steps.touch(set.findViewById(R.id.rl_dis_title));
            Opened<DiscussionTitleActivity> rename = next(set, DiscussionTitleActivity.class);
            EditText name = (EditText) find(rename.activity.getWindow().getDecorView(), "研发讨论组");
            name.setText("  ");
            find(rename.activity.getWindow().getDecorView(), text("save")).performClick();
            assertTrue(toasted("discussion_is_not_null"));
            name.setText("研发二组");
            find(rename.activity.getWindow().getDecorView(), text("save")).performClick();
            backTo(set, rename);
            assertEquals("研发二组", ((TextView) set.findViewById(R.id.tv_dis_title)).getText().toString());

            // A new icon from the album: uploaded, kept for the group, shown
            set.findViewById(R.id.backdrop).performClick();
            tapInDialog(text("album"));
            Opened<com.luck.picture.lib.PictureSelectorActivity> album = next(set, com.luck.picture.lib.PictureSelectorActivity.class);
            assertEquals(188, album.requestCode);
            pickFiles(album.activity, picture("icon.png", android.graphics.Color.RED));
            backTo(set, album);
            LoggedIn.waitFor(() -> icon("g20001") != null);
            assertTrue(icon("g20001") != null);

            // The group's QR code, and sharing the group into a chat
            Steps.touch(set.findViewById(R.id.rl_group_qrcode));
            Opened<GroupQrCodeActivity> qr = next(set, GroupQrCodeActivity.class);
            final android.widget.ImageView code = first(qr.activity.findViewById(R.id.wv_plain_content), android.widget.ImageView.class);
            LoggedIn.waitFor(() -> code.getDrawable() != null);
            assertTrue(code.getDrawable() != null);
            qr.activity.finish();
            Steps.touch(set.findViewById(R.id.rl_group_share));
            Opened<com.talrilia.imkit.activity.ResendListActivity> share = next(set, com.talrilia.imkit.activity.ResendListActivity.class);
            tapRow((ListView) share.activity.findViewById(R.id.listview), "研发讨论组");
            tapInDialog(text("sure"));
            assertTrue(toasted("send_success"));

            // The bubble colour: backing out keeps it, a swatch sets it
            Steps.touch(set.findViewById(R.id.color_picker_layout));
            Opened<ColorPickActivity> colors = next(set, ColorPickActivity.class);
            Steps.touch(colors.activity.findViewById(R.id.iv_back));
            backTo(set, colors);
            assertEquals("", WeaverApplication.mPref.getString("bubbleColorKey", ""));
            Steps.touch(set.findViewById(R.id.color_picker_layout));
            colors = next(set, ColorPickActivity.class);
            Steps.touch(colors.activity.findViewById(R.id.layout_three));
            Steps.touch(colors.activity.findViewById(R.id.btn_rtc));
            backTo(set, colors);
            assertTrue(WeaverApplication.mPref.getString("bubbleColorKey", "").startsWith("#ffe"));

            // How much history new members see, in the group management
            set.findViewById(R.id.tv_group_manager).performClick();
            Opened<DiscussionManagerActivity> manage = next(set, DiscussionManagerActivity.class);
            View header = manage.activity.findViewById(R.id.wv_plain_list);
            android.widget.CheckBox seeHistory = (android.widget.CheckBox) find(manage.activity.getWindow().getDecorView(), text("new_member_see_count"));
            assertFalse(seeHistory.isChecked());
            seeHistory.performClick();
            LoggedIn.waitFor(() -> find(manage.activity.getWindow().getDecorView(), "10") != null);
            find(manage.activity.getWindow().getDecorView(), "10").performClick();
            Opened<com.talrilia.imkit.activity.SetSeeHistoryCountActivity> count = next(manage.activity, com.talrilia.imkit.activity.SetSeeHistoryCountActivity.class);
            android.support.v7.widget.RecyclerView counts = (android.support.v7.widget.RecyclerView) count.activity.findViewById(R.id.ry_listview);
            assertEquals(java.util.Arrays.asList("10", "50", text("all")), texts(counts));
            tapText(count.activity, "50");
            tapText(count.activity, text("sure"));
            backTo(manage.activity, count);
            LoggedIn.waitFor(() -> find(manage.activity.getWindow().getDecorView(), "50") != null);
            assertTrue(seeHistory.isChecked());

            // Hand the group over to 王五: the manager entry goes, and the settings show it
            tapText(manage.activity, "王五");
            tapInDialog(text("sure"));
            backTo(set, manage);
            assertEquals(View.GONE, set.findViewById(R.id.tv_group_manager).getVisibility());
            assertEquals(View.VISIBLE, set.findViewById(R.id.bt_quit_chat).getVisibility());

            // With the message server out of reach, the tags can't be read: the screen says so and closes
            com.zalmevel.platform.xmpp.XmppConnection.closeConnection();
            Steps.touch(set.findViewById(R.id.rl_group_tip));
            Opened<com.talrilia.imkit.activity.DiscussionFlagActivity> tags = next(set, com.talrilia.imkit.activity.DiscussionFlagActivity.class);
            LoggedIn.waitFor(() -> tags.activity.isFinishing());
            assertTrue(toasted("load_fail"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    @Test
    public void aMemberTagsTheGroupReadsItsNoticesAndQuits() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            ConversationActivity chat = openChat(main, "g20001");

            // Only the group's owner posts notices
            plugin(chat, text("notice"));
            assertTrue(toasted("no_pression_send_notice"));

            Opened<ConversationSetActivity> opened = openSettings(chat);
            final ConversationSetActivity set = opened.activity;
            final GridView members = (GridView) set.findViewById(R.id.gr_member);
            LoggedIn.waitFor(() -> members.getAdapter() != null);
            // A member sees the members and the add tile, no management, and can't rename
            assertEquals(java.util.Arrays.asList("张三", "李四", "王五", ""), tiles(members));
            assertEquals(View.GONE, set.findViewById(R.id.tv_group_manager).getVisibility());
            assertEquals(View.VISIBLE, set.findViewById(R.id.bt_quit_chat).getVisibility());
            Steps.touch(set.findViewById(R.id.rl_dis_title));
            LoggedIn.idle();
            assertEquals(null, shadowOf(set).getNextStartedActivityForResult());
            shadowOf(set).getNextStartedActivity();
            assertTrue(AppStartTest.texts(set).contains("示例集团"));

            // Tags: an empty or repeated tag is not added; the saved ones show
            Steps.touch(set.findViewById(R.id.rl_group_tip));
            Opened<com.talrilia.imkit.activity.DiscussionFlagActivity> tags = next(set, com.talrilia.imkit.activity.DiscussionFlagActivity.class);
            EditText tag = first(tags.activity.getWindow().getDecorView(), EditText.class);
            for (String t : new String[]{"项目A", " ", "项目A", "周会"}) {
                tag.setText(t);
                tapText(tags.activity, text("add"));
            }
            assertTrue(AppStartTest.texts(tags.activity).containsAll(java.util.Arrays.asList("项目A", "周会")));
            tapText(tags.activity, text("save"));
            backTo(set, tags);
            assertEquals("项目A,周会", ((TextView) set.findViewById(R.id.show_flag)).getText().toString());

            // The group's notices: none yet
            tapRow((GridView) set.findViewById(R.id.group_info), text("discussion_notice"));
            Opened<ConversationNoticeListActivty> notices = next(set, ConversationNoticeListActivty.class);
            LoggedIn.waitFor(() -> AppStartTest.texts(notices.activity).contains(text("has_no_notice")));
            assertTrue(AppStartTest.texts(notices.activity).contains(text("has_no_notice")));
            notices.activity.finish();

            // Quit: cancelling keeps the group; confirming leaves it and closes the chat
            Steps.touch(set.findViewById(R.id.bt_quit_chat));
            tapInDialog(text("cancel"));
            assertFalse(set.isFinishing());
            Steps.touch(set.findViewById(R.id.bt_quit_chat));
            tapInDialog(text("sure"));
            assertTrue(toasted("quit_success"));
            backTo(chat, opened);
            assertEquals(112, shadowOf(set).getResultCode());
            assertTrue(chat.isFinishing());
        } finally {
            LoggedIn.stop(server);
        }
    }

    @Test
    public void dingsAreSentOpenedAndRepliedTo() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            LoggedIn.tab(main, "我的").performClick();
            LoggedIn.waitFor(() -> main.findViewById(R.id.ll_myfragment_setting) != null);
            Steps.touch(main.findViewById(R.id.ll_myfragment_setting));
            Activity settings = LoggedIn.followTo(main, SettingActivity.class);
            drain(settings);
            Steps.touch(settings.getWindow().getDecorView(), "必达");
            final DingActivity dings = next(settings, DingActivity.class).activity;
            final ListView list = (ListView) dings.findViewById(R.id.wv_plain_list);
            LoggedIn.waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());

            // Two new dings; sending before any receiver is picked is refused by the server
            for (String content : new String[]{"明早九点前提交周报", "下午三点评审"}) {
                dings.findViewById(R.id.wv_plain_right).performClick();
                Opened<AddDingWorkActivity> add = next(dings, AddDingWorkActivity.class);
                ((EditText) add.activity.findViewById(R.id.ding_add_content)).setText(content);
                if (content.startsWith("明早")) {
                    add.activity.findViewById(R.id.tv_right).performClick();
                    LoggedIn.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("请选择接收人"));
                    assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请选择接收人"));
                }
                Steps.touch(add.activity.findViewById(R.id.ding_receive_relay));
                Opened<SelectHrmActivity> picker = next(add.activity, SelectHrmActivity.class);
                HrmManager.getManager().add("1002", person("1002", "李四"));
                HrmManager.getManager().add("1003", person("1003", "王五"));
                picker.activity.setResult(Activity.RESULT_OK);
                picker.activity.finish();
                backTo(add.activity, picker);
                add.activity.findViewById(R.id.tv_right).performClick();
                LoggedIn.waitFor(() -> add.activity.isFinishing());
                assertTrue(add.activity.isFinishing());
            }
            LoggedIn.waitFor(() -> {
                resume(dings);
                return list.getAdapter().getCount() == 2;
            });
            assertTrue(rowText(list.getAdapter(), 0, list).startsWith("下午三点评审"));

            // The ding's detail: the sender sees how many have not confirmed
            tapRow(list, rowText(list.getAdapter(), 1, list));
            Opened<DingDetailActivity> detail = next(dings, DingDetailActivity.class);
            final String unconfirmed = "2 " + text("unconfirmed") + "(" + text("total") + "2 " + text("person") + ")";
            LoggedIn.waitFor(() -> AppStartTest.texts(detail.activity).contains(unconfirmed));
            assertTrue(AppStartTest.texts(detail.activity).containsAll(java.util.Arrays.asList("明早九点前提交周报", unconfirmed)));

            // Replies: an empty one is refused; two replies show in the detail, newest first
            final ListView replies = (ListView) detail.activity.findViewById(R.id.list_view);
            for (String reply : new String[]{"", "已收到", "周报已提交"}) {
                detail.activity.findViewById(R.id.bottom_layout).performClick();
                Opened<DingReplyEditActivity> edit = next(detail.activity, DingReplyEditActivity.class);
                ((EditText) edit.activity.findViewById(R.id.input_edittext)).setText(reply);
                edit.activity.findViewById(R.id.iv_save).performClick();
                if (reply.isEmpty()) {
                    assertTrue(org.robolectric.shadows.ShadowToast.showedToast(edit.activity.getString(R.string.content_is_empty)));
                    edit.activity.finish();
                } else {
                    LoggedIn.waitFor(() -> edit.activity.isFinishing());
                    backTo(detail.activity, edit);
                    LoggedIn.waitFor(() -> row(replies, reply) >= 0);
                }
            }
            assertTrue(row(replies, "周报已提交") < row(replies, "已收到"));
            assertTrue(rowText(replies.getAdapter(), row(replies, "明早九点前提交周报"), replies).contains("2 条回复"));
        } finally {
            LoggedIn.stop(server);
        }
    }

    @Test
    public void inAChatTextIsEnlargedTurnedIntoADingAndALocationAndARedPacketAreSent() throws Exception {
        StandInServer server = server(data -> {
            try {
                data.getJSONObject("init").getJSONObject("config_info").put("enable_redpacket", "true");
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            final ConversationActivity chat = openChat(main, "1002|demo");
            LoggedIn.waitFor(() -> rowsOf(chat, com.talrilia.message.TextMessage.class).size() >= 1);

            // A double tap on a text shows it full screen; a single tap does not
            int received = rowsOf(chat, com.talrilia.message.TextMessage.class).get(0);
            tapBubble(chat, received, false);
            Thread.sleep(1100);
            tapBubble(chat, received, false);
            LoggedIn.idle();
            assertEquals(null, shadowOf(chat).peekNextStartedActivity());
            tapBubble(chat, received, false);
            tapBubble(chat, received, false);
            Opened<com.talrilia.imkit.activity.ShowLargeContentActivity> large = next(chat, com.talrilia.imkit.activity.ShowLargeContentActivity.class);
            assertTrue(AppStartTest.texts(large.activity).contains("张总，本周周报已发到您的邮箱。"));
            large.activity.finish();

            // A sent text turned into a ding for whoever has not read it
            ((EditText) chat.findViewById(android.R.id.edit)).setText("请明天上午提交材料");
            chat.findViewById(android.R.id.button1).performClick();
            LoggedIn.waitFor(() -> server.messages().toString().contains("请明天上午提交材料"));
            LoggedIn.waitFor(() -> rowsOf(chat, com.talrilia.message.TextMessage.class).size() >= 2);
            List<Integer> texts = rowsOf(chat, com.talrilia.message.TextMessage.class);
            tapBubble(chat, texts.get(texts.size() - 1), true);
            tapInDialog(chat.getString(R.string.peg));
            Opened<AddDingWorkActivity> ding = next(chat, AddDingWorkActivity.class);
            LoggedIn.waitFor(() -> AppStartTest.texts(ding.activity).contains("1人"));
            assertTrue(AppStartTest.texts(ding.activity).containsAll(java.util.Arrays.asList("请明天上午提交材料", "李四", "1人")));
            ding.activity.findViewById(R.id.tv_right).performClick();
            backTo(chat, ding);
            assertEquals(Activity.RESULT_OK, shadowOf(ding.activity).getResultCode());
            LoggedIn.waitFor(() -> rowsOf(chat, com.talrilia.message.CommonNotifyMsg.class).size() == 1);
            assertEquals(1, rowsOf(chat, com.talrilia.message.CommonNotifyMsg.class).size());

            // The phone's location, confirmed on the location screen, goes into the chat
            android.location.LocationManager locations = (android.location.LocationManager) chat.getSystemService(android.content.Context.LOCATION_SERVICE);
            android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            here.setLatitude(31.230416);
            here.setLongitude(121.473701);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).simulateLocation(here);
            plugin(chat, chat.getString(R.string.rc_plugins_location));
            Opened<com.talrilia.imkit.activity.WeaverLocationActivity> location = next(chat, com.talrilia.imkit.activity.WeaverLocationActivity.class);
            assertEquals(1001, location.requestCode);
            assertTrue(AppStartTest.texts(location.activity).contains("31.230416, 121.473701"));
            tapText(location.activity, text("sure"));
            backTo(chat, location);
            LoggedIn.waitFor(() -> rowsOf(chat, com.talrilia.message.LocationMessage.class).size() == 1);
            assertEquals(1, rowsOf(chat, com.talrilia.message.LocationMessage.class).size());

            // A voice message (a too short one is not sent) turned into text: the speech stand-in recognises nothing
            chat.findViewById(R.id.new_input_voice).performClick();
            LoggedIn.idle();
            View record = find(chat.getWindow().getDecorView(), chat.getString(R.string.rc_voice_press_to_input));
            for (long held : new long[]{0, 1100}) {
                record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
                Thread.sleep(held);
                record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, held, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
                LoggedIn.idle();
            }
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast(chat.getString(R.string.rc_voice_short)));
            LoggedIn.waitFor(() -> rowsOf(chat, com.talrilia.message.VoiceMessage.class).size() == 1);
            tapBubble(chat, rowsOf(chat, com.talrilia.message.VoiceMessage.class).get(0), true);
            tapInDialog(chat.getString(R.string.voice_2_txt));
            Opened<com.talrilia.imkit.activity.VoiceToTextActivity> voice = next(chat, com.talrilia.imkit.activity.VoiceToTextActivity.class);
            LoggedIn.waitFor(() -> AppStartTest.texts(voice.activity).contains(text("convert_faild")));
            assertTrue(AppStartTest.texts(voice.activity).contains(text("convert_faild")));
            voice.activity.finish();

            // A red packet: the server hands out the wallet token, and the wallet answers unpaid, so nothing is sent
            int sent = server.messages().size();
            plugin(chat, text("red_packet"));
            LoggedIn.waitFor(() -> !com.zalmevel.platform.util.StringUtil.isEmpty(com.zalmevel.platform.util.Constants.redPacketToken));
            assertFalse(com.zalmevel.platform.util.StringUtil.isEmpty(com.zalmevel.platform.util.Constants.redPacketToken));
            LoggedIn.idle();
            assertEquals(sent, server.messages().size());
        } finally {
            LoggedIn.stop(server);
        }
    }

    /** A page of another app's site, on a port of four digits (the app's link pattern takes no longer port). */
    private static com.sun.net.httpserver.HttpServer site(int[] hits) throws Exception {
        for (int port = 4000 + new java.util.Random().nextInt(5000); ; port++) {
            try {
                com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(StandInServer.HOST, port), 0);
                site.createContext("/", ex -> {
                    byte[] body = "<html><body>文档</body></html>".getBytes("UTF-8");
                    ex.sendResponseHeaders(200, body.length);
                    ex.getResponseBody().write(body);
                    ex.close();
                    hits[0]++;
                });
                site.start();
                return site;
            } catch (java.net.BindException e) {
                // taken: try the next one
            }
        }
    }

    @Test
    public void linksSharedFromAnotherAppAreListedWithTheGroup() throws Exception {
        StandInServer server = LoggedIn.server();
        final int[] hits = {0};
        com.sun.net.httpserver.HttpServer site = site(hits);
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            LoggedIn.waitFor(() -> conversation("g20001") >= 0);
            String address = "http://" + StandInServer.HOST + ":" + site.getAddress().getPort();
            // Another app shares two links into the group (cancelling the confirmation the first time sends nothing)
            for (String[] link : new String[][]{{"接口文档", address + "/api.html"}, {null, address + "/plan.html"}}) {
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link[1]).putExtra(Intent.EXTRA_SUBJECT, link[0]);
                android.content.pm.ResolveInfo handler = main.getPackageManager().resolveActivity(share, 0);
                share.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
                int before = hits[0];
                final Activity picker = AppStartTest.open(share);
                LoggedIn.waitFor(() -> hits[0] > before);
                LoggedIn.idle();
                if (link[0] != null) {
                    tapRow((ListView) picker.findViewById(R.id.listview), "研发讨论组");
                    tapInDialog(text("cancel"));
                    assertFalse(picker.isFinishing());
                }
                tapRow((ListView) picker.findViewById(R.id.listview), "研发讨论组");
                tapInDialog(text("sure"));
                assertTrue(toasted("send_success"));
                assertTrue(picker.isFinishing());
            }

            // The group's links, each opening its page
            ConversationActivity chat = openChat(main, "g20001");
            final ConversationSetActivity set = openSettings(chat).activity;
            Steps.touch(set.findViewById(R.id.ll_url));
            Opened<LinkShareActivity> links = next(set, LinkShareActivity.class);
            LoggedIn.waitFor(() -> AppStartTest.texts(links.activity).contains("接口文档"));
            assertTrue(AppStartTest.texts(links.activity).containsAll(java.util.Arrays.asList(text("this_month"), "接口文档", address + "/plan.html")));
            tapText(links.activity, "接口文档");
            assertEquals(address + "/api.html", shadowOf(links.activity).getNextStartedActivity().getStringExtra("url"));
        } finally {
            site.stop(0);
            LoggedIn.stop(server);
        }
    }

    /** The user's desktop client: logs in over HTTP, then into the XMPP service as "<id>_pc|<ryudid>". */
    private static org.jivesoftware.smack.tcp.XMPPTCPConnection desktop(StandInServer server, String login, String password, String id) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.serverUrl() + "/passport/login?loginid="
                + login + "&password=" + password).openConnection();
        String reply;
        try (java.io.InputStream in = http.getInputStream()) {
            reply = new String(org.apache.commons.io.IOUtils.toByteArray(in), "UTF-8");
        }
        String token = new org.json.JSONObject(reply).getString("access_token");
        org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration(
                StandInServer.HOST, server.xmppPort(), server.xmppDomain());
        config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        org.jivesoftware.smack.tcp.XMPPTCPConnection pc = new org.jivesoftware.smack.tcp.XMPPTCPConnection(config);
        pc.connect();
        pc.login(id + "_pc|demo", token, "PC");
        return pc;
    }

    @Test
    public void thePcLoginBarEndsTheDesktopSessionAndSwitchesMobilePush() throws Exception {
        StandInServer server = LoggedIn.server();
        org.jivesoftware.smack.tcp.XMPPTCPConnection pc = null;
        try {
            pc = desktop(server, "zhangsan", "zs123456", "1001");
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            final View bar = main.findViewById(R.id.rc_pc_login_bar);
            LoggedIn.waitFor(() -> bar.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, bar.getVisibility());
            drain(main);
            bar.performClick();
            Opened<com.talrilia.imkit.activity.ShowPCLoginMessageActivity> status = next(main, com.talrilia.imkit.activity.ShowPCLoginMessageActivity.class);
            Activity screen = status.activity;
            assertTrue(AppStartTest.texts(screen).contains(text("pc_login_has_notify")));

            // Mobile push off, then on again: the server keeps it and the screen says so
            screen.findViewById(R.id.iv_click_open).performClick();
            tapInDialog(text("open_mobile_notify"));
            LoggedIn.waitFor(() -> AppStartTest.texts(screen).contains(text("mobile_notify_isopen")));
            assertEquals("1", RongContext.getInstance().sharedPreferences.getString("pushStatus", ""));
            screen.findViewById(R.id.iv_click_open).performClick();
            tapInDialog(text("close_mobile_notify"));
            LoggedIn.waitFor(() -> AppStartTest.texts(screen).contains(text("mobile_notify_isclose")));
            assertEquals("0", RongContext.getInstance().sharedPreferences.getString("pushStatus", ""));

            // the grey item of the exit sheet does nothing; the red one ends the desktop session and the bar goes
            screen.findViewById(R.id.tv_closepc_push).performClick();
            tapInDialog(text("exit_e_message"));
            assertFalse(screen.isFinishing());
            assertTrue(pc.isConnected());
            screen.findViewById(R.id.tv_closepc_push).performClick();
            tapInDialog(text("is_exit"));
            LoggedIn.waitFor(() -> screen.isFinishing());
            assertTrue(screen.isFinishing());
            assertEquals(View.GONE, bar.getVisibility());
            // the server no longer counts a desktop session
            final String[] online = {null};
            com.zalmevel.platform.xmpp.XmppClient.getInstance().setPCloginstatus("login", new com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String id, Object data) {
                    online[0] = ((org.json.JSONObject) data).optString("isOnline");
                }

                @Override
                public void onFailed(String id, Object data) {
                }
            });
            LoggedIn.waitFor(() -> online[0] != null);
            assertEquals("false", online[0]);
        } finally {
            if (pc != null && pc.isConnected()) {
                pc.disconnect();
            }
            LoggedIn.stop(server);
        }
    }

    @Test
    public void aPrivateChatsSettingsShowThePeerAndTurnTheChatIntoAGroup() throws Exception {
        StandInServer server = LoggedIn.server();
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            ConversationActivity chat = openChat(main, "1002|demo");
            final ConversationSetActivity set = openSettings(chat).activity;
            // The peer's name and job
            LoggedIn.waitFor(() -> AppStartTest.texts(set).contains("研发经理"));
            assertTrue(AppStartTest.texts(set).contains("研发经理"));
            // the grid shows its four entries: the last, search, opens the chat's search
            Steps.touch(set.getWindow().getDecorView(), LanguageUtil.getText(set, "search"));
            // searching the chat for 周报 finds its one message, and the result says so
            ConversationSetSearchActivity search = next(set, ConversationSetSearchActivity.class).activity;
            ContactsJobsTest.find(search.getWindow().getDecorView(), android.widget.EditText.class).setText("周报");
            Steps.touch(search.getWindow().getDecorView(), LanguageUtil.getText(search, "search"));
            Activity found = next(search, com.talrilia.imkit.activity.MessageSearchResultActivity.class).activity;
            assertTrue(AppStartTest.texts(found).toString(), AppStartTest.texts(found).contains("1 " + LanguageUtil.getText(found, "total_msg_search")));

            // Adding people: picking nobody new is refused, picking 王五 starts a group of three
            Steps.touch(set.findViewById(R.id.tv_private_add));
            Opened<SelectHrmActivity> picker = next(set, SelectHrmActivity.class);
            picker.activity.setResult(Activity.RESULT_OK);
            picker.activity.finish();
            backTo(set, picker);
            assertTrue(toasted("member_exist"));
            Steps.touch(set.findViewById(R.id.tv_private_add));
            picker = next(set, SelectHrmActivity.class);
            HrmManager.getManager().add("1003", person("1003", "王五"));
            picker.activity.setResult(Activity.RESULT_OK);
            picker.activity.finish();
            backTo(set, picker);
            LoggedIn.waitFor(() -> chat.isFinishing());
            assertTrue(chat.isFinishing());
            LoggedIn.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
            assertEquals(com.talrilia.imkit.activity.CreateDiscussionPluginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        } finally {
            LoggedIn.stop(server);
        }
    }

    @Test
    public void theServersExtensionAppsOpenFromAChatsPlusPanel() throws Exception {
        // A third extension has no app behind it: the server makes no link for it.
        StandInServer server = server(data -> {
            try {
                data.getJSONArray("msg_extends").put(new org.json.JSONObject().put("corpid", "corp0001").put("agentid", "").put("extend_name", "已停用应用"));
            } catch (org.json.JSONException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            MainActivity main = LoggedIn.main(server, "zhangsan", "zs123456");
            ConversationActivity chat = openChat(main, "1002|demo");

            // An H5 extension opens the web screen with the link the server makes for its app, told the chat
            plugin(chat, "会议预约");
            Intent web = ContactsJobsTest.nextIntent(chat);
            assertEquals(com.zalmevel.platform.WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("/agent/meeting?em_auth_code=1001_"));
            assertEquals("1002|demo", web.getStringExtra("targetId"));

            // A local one opens the offline app with the data the server gave for it
            plugin(chat, "离线报销");
            Intent local = ContactsJobsTest.nextIntent(chat);
            assertEquals(com.zalmevel.platform.WebViewActivity.class.getName(), local.getComponent().getClassName());
            assertEquals("offlineExtendApp", local.getStringExtra("url"));
            assertTrue(local.getStringExtra("offlineAppData").contains("\"islocal\":\"1\""));

            plugin(chat, "已停用应用");
            LoggedIn.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("缺少链接:130"));
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast("缺少链接:130"));
            assertEquals(null, shadowOf(chat).getNextStartedActivity());
        } finally {
            LoggedIn.stop(server);
        }
    }
}
