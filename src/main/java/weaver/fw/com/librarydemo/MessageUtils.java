/*
 * Static helpers for a chat client built on the RongIM library and an XMPP server. They normalise
 * ids of the form "<user>|<ryudid>" (ids without "|" are discussions), send control messages to
 * the user's own id, and pull conversations and message history over XMPP into Message and
 * Conversation objects stored in RCT_CONVERSATION and RCT_MESSAGE. Read receipts use MsgReadStatus
 * rows, written by setSaveData and getAndInsertMessageReadCountData and read back by
 * setSendMsgReadStatus, plus MMKV read flags. Results arrive through RongIMClient callbacks or the
 * nested SyncResult, often on EMobileTask background threads. Several HTTP helpers block their
 * caller, and shared state lives in RongContext preferences, caches and event bus.
 */
package weaver.fw.com.librarydemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.tencent.mmkv.MMKV;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.Phase;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.RongIM_DBHelper;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FileManager;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.MessageService;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.common.FileUtils;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.CreateDiscussionPluginActivity;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;
import com.talrilia.imkit.widget.provider.InputProvider;
import com.talrilia.imkit.widget.provider.MiConversationInputProvider;
import com.talrilia.imkit.widget.provider.ShakeExtendProvider;
import com.talrilia.message.ClearUnReadCountMessage;
import com.talrilia.message.ConversationOperationMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.MsgStatusTagMessage;
import com.talrilia.message.TextMessage;

import id.zelory.compressor.Compressor;

import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.ConversationMemberSelectActivity;
import weaver.fw.com.ConversationSetActivity;
import weaver.fw.com.CreateDiscussionActivity;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;

public class MessageUtils {
    /**
     * JCA transformation string naming DESede (triple DES) in CBC mode with PKCS5 padding; that
     * cipher works on 8-byte blocks, so its IV must be 8 bytes long.
     */
    private static final String TRANSFORMATION = "desede/CBC/PKCS5Padding";
    /**
     * Eight ASCII characters turned into bytes with the platform default charset, which gives the
     * 8-byte IV length the DESede CBC transformation above needs.
     */
    private static final byte[] iv = "weaver12".getBytes();

    /**
     * Request code for file-selection activity results; it is a public non-final static, so a
     * change made by any caller is seen by every other caller.
     */
    public static int REQUEST_CODE_FILE = 3;

    /**
     * Selectors read by getXmppTargetType: GET_ALL_MESSAGE asks for the code used by full-history
     * requests and GET_RECENT_MESSAGE for recent-history requests; any other value falls through
     * to "0" there.
     */
    public static int GET_ALL_MESSAGE = 1;
    public static int GET_RECENT_MESSAGE = 2;

    /**
     * Turns a Unicode code point into its UTF-16 text: Character.toChars gives one char inside the
     * Basic Multilingual Plane and a surrogate pair above it, so 0x1F600 gives two chars and the
     * loop appends the second after the first. An invalid code point, such as a negative one,
     * makes toChars throw IllegalArgumentException to the caller.
     */
    public static String getDefaultWorkStatusEmoji(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        String str = Character.toString(chars[0]);
        for (int i = 1; i < chars.length; i++) {
            str += Character.toString(chars[i]);
        }
        return str;
    }

    /**
     * Classifies a target id by the "|" separator used throughout this class: an id like "123|r"
     * is a private chat and an id without "|" is a discussion. Ids that StringUtil.isNotEmpty
     * rejects, such as null, fall back to PRIVATE instead of throwing.
     */
    public static Conversation.ConversationType getConversationTypeById(String id) {
        if(StringUtil.isNotEmpty(id)) {
            if(id.contains("|")) {
                return Conversation.ConversationType.PRIVATE;
            } else {
                return Conversation.ConversationType.DISCUSSION;
            }
        } else {
            return Conversation.ConversationType.PRIVATE;
        }
    }

    /**
     * Returns the text before the first "|", so "123|r" gives "123", or the whole target when it
     * has no "|". A null target throws inside the try and yields the empty string rather than
     * null.
     */
    public static String getUseridFormTarget(String target) {
        String userid = "";
        try {
            userid = target.contains("|") ? target.substring(0, target.indexOf("|")) : target;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userid;
    }

    /**
     * 计算文件的大小
     *
     * @param size B
     *
     * @return String
     */
    public static String formetFileSize(long size) {
        // Picks the unit by binary thresholds 1024, 1024² and 1024³ and formats with "#.00", which
        // always prints two decimals: 1536 gives "1.50K", 1048576 gives "1.00M" and 500 gives
        // "500.00B". Exactly 0 is special-cased to "0B", and negative sizes fall into the first
        // branch with a "B" suffix.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0L) {
            fileSizeString = "0B";
        } else if (size < 1024L) {
            fileSizeString = df.format(size) + "B";
        } else if (size < 1048576L) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824L) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 日期格式化
     */
    public static String getformatData(String str) {
        // Treats str as epoch milliseconds and formats it in the device's default time zone as
        // "yyyy-MM-dd HH:mm:ss". Non-numeric or null input makes Long.parseLong throw, which is
        // caught, and the method then returns null. A new SimpleDateFormat is made on each call,
        // so concurrent callers never share one formatter.
        try {
            Date date = new Date(Long.parseLong(str));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 判断名字是否为英文
     */
    public static boolean checkEnglishName(String englishName) {
        // Returns true only when every char is an ASCII letter: 97 to 122 are 'a' to 'z' and 65 to
        // 90 are 'A' to 'Z'. Spaces, digits, hyphens and non-ASCII letters all give false. An
        // empty name skips the loop and returns true, while a null name throws
        // NullPointerException to the caller.
        boolean isEnName;
        char[] charArray = englishName.toCharArray();
        isEnName = true;
        for (int i = 0; i < charArray.length; i++) {
            if ((charArray[i] < 97 || charArray[i] > 122) && (charArray[i] < 65 || charArray[i] > 90)) {
                isEnName = false;
                break;
            }
        }
        return isEnName;
    }

    /**
     * 把时间转为数组
     * 格式：[年][月][日]
     */
    public static int[] getDateArr(String time) {
        // Takes the part before the first space, splits it on "-" and parses the first three
        // pieces as year, month and day in that order; later pieces are ignored. Null or empty
        // input gives {0,0,0}, and so does any parse failure, including fewer than three pieces,
        // which throws ArrayIndexOutOfBoundsException inside the try.
        int[] n = new int[3];
        try {
            if (time != null && !"".equals(time)) {
                String[] arrDate = time.split(" ")[0].split("-");
                n[0] = Integer.parseInt(arrDate[0]);
                n[1] = Integer.parseInt(arrDate[1]);
                n[2] = Integer.parseInt(arrDate[2]);
            } else {
                n[0] = 0;
                n[1] = 0;
                n[2] = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            n[0] = 0;
            n[1] = 0;
            n[2] = 0;
        }
        return n;
    }

    public static List getArrayToList(JSONArray arr) {
        // Each element is cast to String and every "[" and "]" is removed, so "[abc]" becomes
        // "abc". An element that is not a string throws ClassCastException, which is caught per
        // element, so it is skipped and the rest are kept. The read-receipt code below uses this
        // on its read and unread id arrays.
        List listData = new ArrayList();
        for (int i = 0; i < arr.length(); i++) {
            try {
                listData.add(((String) arr.get(i)).replace("[", "").replace("]", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listData;
    }

    public static void setUnReadUI(int unReadCount, TextView unreadLabel, Context mContext) {
        //设置未读描述
        if (unReadCount > 0) {
            // Counts above 99 are capped as "(99+)", so 150 shows "(99+)", and 1 to 99 show as
            // "(n)". A count of 0 or less leaves the label's current text untouched, so a caller
            // that reuses a label must clear or hide it itself.
            if (unReadCount > 99) {
                unreadLabel.setText("(" + "99+" + ")");
            } else {
                unreadLabel.setText("(" + unReadCount + ")");
            }
        }
    }

    public static void clearUserInfoData() {
        // The user-info cache and the HrmAllUser table are cleared in separate try blocks, so a
        // failure while clearing the cache does not stop the table delete.
        try {
            if (RongUserInfoManager.getInstance() != null) {
                RongUserInfoManager.getInstance().clearUserInfoCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            EM_DBHelper.getEMDBHelper().getSQLDatabase().execSQL("delete from HrmAllUser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<InputProvider.ExtendProvider> getMiliaoExtendsProviderList(List<InputProvider.ExtendProvider> list) {
        // The input is copied into a CopyOnWriteArrayList because its iterator walks a snapshot,
        // which lets the loop remove entries without ConcurrentModificationException; the caller's
        // list is not modified. Shake and MiConversation providers are dropped and all others keep
        // their order.
        CopyOnWriteArrayList<InputProvider.ExtendProvider> resultList = new CopyOnWriteArrayList<>();
        resultList.addAll(list);
        for (InputProvider.ExtendProvider provider : resultList) {
            if (provider instanceof ShakeExtendProvider || provider instanceof MiConversationInputProvider) {
                //移除扩展
                resultList.remove(provider);
            }
        }
        return resultList;
    }

    public static Point getDeviceSize(Context context) {
        // Returns the screen size in pixels of the default display for this context's window
        // manager.
        WindowManager wm = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        Point outSize = new Point();
        // Display.getSize exists only from API level 13, so older devices read width and height
        // through the separate getters.
        if (Build.VERSION.SDK_INT < 13) {
            outSize.x = wm.getDefaultDisplay().getWidth();
            outSize.y = wm.getDefaultDisplay().getHeight();
        } else {
            wm.getDefaultDisplay().getSize(outSize);
        }

        return outSize;
    }

    public static String getExtraDataBykey(MessageContent messageContent, String key) {
        // Only ExtensionMessage contents supply an extra here; any other content type, or an empty
        // extra, returns null. With an extra present, a missing key, a JSON null or the literal
        // text "null" all come back as "" through getDataFromJson, while malformed JSON is caught
        // and returns null.
        String json = null;
        if (messageContent instanceof ExtensionMessage) {
            json = ((ExtensionMessage) messageContent).getExtra();
        }
        if (StringUtil.isNotEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return getDataFromJson(jsonObject, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance between two points, with the sum of squares computed in float and the
        // root taken as double: (0,0) to (3,4) gives 5.0.
        float x = x2 - x1;
        float y = y2 - y1;
        float v = x * x + y * y;
        return Math.sqrt(v);
    }

    public static int dip2px(Context context, float dpValue) {
        // Converts density-independent pixels to pixels, adding 0.5 before the int cast so
        // positive values round to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, which gives 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 通过会话 targetId 获取当前会话中所有成员的用户 id
     */
    public static void getUserIdsByTargetId(final String targetId, final RongIMClient.ResultCallback<List<String>> resultCallback) {

        // Every path delivers the ids through resultCallback.onSuccess, including a failed
        // discussion lookup and a caught exception, so callers always receive a list, possibly
        // empty, and never an error. Each id has "|<ryudid>" removed before it is added.
        final List<String> ids = new ArrayList<>();
        Conversation.ConversationType conversationType = getConversationTypeById(targetId);

        // ryudid is the suffix that turns a bare user id into the "user|ryudid" form used by
        // conversation ids; it is read from RongContext's shared preferences, with "" when nothing
        // is stored.
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");

        try {
            // For a private chat the two members are the current user first and the target second,
            // built locally and delivered before this method returns.
            if (Conversation.ConversationType.PRIVATE == conversationType) {

                String conversationToId = RongIM.getInstance().getCurrentUserId().replace("|" + ryudid, "");
                String conversationFromId = targetId.replace("|" + ryudid, "");

                ids.add(conversationToId);
                ids.add(conversationFromId);
                if (resultCallback != null) {
                    resultCallback.onSuccess(ids);
                }
            } else {
                // Discussion members arrive asynchronously, so the callback fires later; the
                // shared ids list is filled inside the anonymous callback right before onSuccess
                // is called.
                RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
                    @Override
                    public void onSuccess(Discussion discussion) {
                        List<String> idList = discussion.getMemberIdList();
                        String id;
                        for (String s : idList) {
                            id = s.replace("|" + ryudid, "");
                            ids.add(id);
                        }
                        if (resultCallback != null) {
                            resultCallback.onSuccess(ids);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (resultCallback != null) {
                            resultCallback.onSuccess(ids);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onSuccess(ids);
            }
        }
    }

    public static int sp2px(Context context, float spValue) {
        // Same rounding as dip2px but with scaledDensity, so the result follows the user's
        // font-size setting too: 14 sp at scaledDensity 2.0 is 28 + 0.5 = 28.5, which gives 28.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static String getVoteMessageId(String url, String msgid) {
        // Returns whatever MessageDatabaseManager.queryVoteMessage gives for this url and msgid
        // pair.
        return MessageDatabaseManager.getInstance().queryVoteMessage(url, msgid);
    }

    public static void openAppPersonCard(Context context, String id) {
        // Opens the user card through an implicit ACTION_VIEW intent on the app's own URI scheme,
        // with the process name as host, path open_user_card and server and userId as query
        // parameters; appendQueryParameter percent-encodes both values. Any failure, such as no
        // activity handling the URI, is printed and swallowed.
        try {
            Uri uri = Uri.parse("weaver://" + context.getApplicationInfo().processName).buildUpon()
                    .appendPath("open_user_card")
                    .appendQueryParameter("server", RongContext.getInstance().getCurrentServiceUrl())
                    .appendQueryParameter("userId", id)
                    .build();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentUserIdNotContainsUid() {
        String currentUserId = null;

        try {
            // Reads the stored current id and removes "|<ryudid>" from it, so "12|r" with ryudid
            // "r" gives "12". Nothing stored gives "", and any exception gives null.
            currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");

            currentUserId = currentUserId.replace("|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""), "");
        } catch (Exception e) {
            e.printStackTrace();
            currentUserId = null;
        }

        return currentUserId;
    }

    public static void openMobileAddress(Context context, String contacts) {
        try {
            // Same deep-link pattern as openAppPersonCard, with path open_mobile_address and the
            // contacts text passed as all_contacts.
            Uri uri = Uri.parse("weaver://" + context.getApplicationInfo().processName).buildUpon()
                    .appendPath("open_mobile_address")
                    .appendQueryParameter("server", RongContext.getInstance().getCurrentServiceUrl())
                    .appendQueryParameter("all_contacts", contacts)
                    .build();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openSelectPeople(Activity context, String server, String totalNum, int requestCode) {
        try {
            // Unlike the other deep links, this one names SelectHrmActivity explicitly, passes the
            // URI as data and starts it for a result, so the chosen people come back to the
            // calling activity's onActivityResult under requestCode.
            Uri uri = Uri.parse("weaver://" + context.getApplicationInfo().processName).buildUpon()
                    .appendPath("select_people")
                    .appendQueryParameter("server", server)
                    .appendQueryParameter("totalNum", totalNum)
                    .build();

            Intent i = new Intent();
            i.setClass(context, SelectHrmActivity.class);
            i.setData(uri);
            context.startActivityForResult(i, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openCurrentDiscussionSelectMember(Activity context, String targetId, String calltype, String totalNum) {
        try {
            // Opens ConversationMemberSelectActivity with the target and call type, with isMeeting
            // fixed to "true" and isSelectedMode to "false"; it is started without a result, so
            // nothing comes back to the caller here.
            Uri uri = Uri.parse("weaver://" + context.getApplicationInfo().processName).buildUpon()
                    .appendPath("discussion_select_member")
                    .appendQueryParameter("targetId", targetId)
                    .appendQueryParameter("calltype", calltype)
                    .appendQueryParameter("isMeeting", "true")
                    .appendQueryParameter("totalNum", totalNum)
                    .appendQueryParameter("isSelectedMode", "false")
                    .build();

            Intent intent = new Intent();
            intent.setData(uri);
            intent.setClass(context, ConversationMemberSelectActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DisplayMetrics getDisplayMetrics(Activity context) {
        // Fills a new DisplayMetrics from the activity's default display, giving density and pixel
        // sizes for the display that window is on.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    public static String getString(JSONObject obj, String key) {
        // Wrapper that does not throw for ordinary JSON: a null object, a missing key or a JSON
        // null all give "". org.json's getString turns numbers and booleans into text, so {"n":5}
        // gives "5".
        String text = "";
        if (obj == null) {
            return text;
        }

        try {
            if (!obj.isNull(key)) {
                text = obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String getDataFromJson(JSONObject jsonObject, String str) {
        // Adds one rule on top of getString: the literal text "null" also becomes "", so callers
        // can treat "" as the only absent value. A null jsonObject gives "" as well.
        try {
            String messageData = getString(jsonObject, str);
            if ("null".equals(messageData)) {
                return "";
            } else {
                return messageData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static JSONArray getArrDataFromJson(JSONObject obj, String str) {
        // A missing key, a value that is not an array or a null obj throws inside the try and
        // yields a new empty JSONArray, so the result is never null and callers can loop over it
        // directly.
        JSONArray arr = null;
        try {
            arr = obj.getJSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
            arr = new JSONArray();
        }
        return arr;
    }

    /**
     * 拼接消息 extra 的 json 字符串
     * bubbleID 为空时取本地保存的气泡颜色
     */
    public static String setJsonStr(String reserved, String msgID, String atUserId, String recers, boolean showBubbleColor,
                                    String bubbleID) {
        // When StringUtil.isNotEmpty rejects bubbleID, the stored "bubbleColorKey" preference is
        // used instead, or "" if reading the preferences throws.
        if (!StringUtil.isNotEmpty(bubbleID)) {
            try {
                bubbleID = WeaverApplication.mPref.getString("bubbleColorKey", "");
            } catch (Exception e) {
                e.printStackTrace();
                bubbleID = "";
            }
        }
        // Builds the extra JSON by string concatenation in one of four shapes, always with keys in
        // the order msg_id, bubblecolor, msg_at_userid, receiverids; bubblecolor appears only when
        // showBubbleColor is true and msg_at_userid only when atUserId is not empty. Example:
        // msgID "m1", no @ user, showBubbleColor false and recers "a,b" give
        // {"msg_id":"m1","receiverids":"a,b"}.
        StringBuffer sb = new StringBuffer();
        if (StringUtil.isEmpty(atUserId)) {// 没有@用户的情况
            if (showBubbleColor) {
                sb.append("{\"msg_id\":\"" + msgID + "\"" + "," + "\"bubblecolor\":\"" + bubbleID + "\"" + "," +
                        "\"receiverids\":\"" + recers + "\"}");
            } else {
                sb.append("{\"msg_id\":\"" + msgID + "\"" + "," + "\"receiverids\":\"" + recers + "\"}");
            }
        } else {
            // 带@的情况，显示聊天气泡
            if (showBubbleColor) {
                sb.append("{\"msg_id\":\"" + msgID + "\"" + "," + "\"bubblecolor\":\"" + bubbleID + "\"" + "," +
                        "\"msg_at_userid\":\"" + atUserId + "\"" + "," + "\"receiverids\":\"" + recers + "\"}");
            } else {
                // 带@的情况， 不显示聊天气泡
                sb.append("{\"msg_id\":\"" + msgID + "\"" + "," + "\"msg_at_userid\":\"" + atUserId + "\"" + "," +
                        "\"receiverids\":\"" + recers + "\"}");
            }
        }
        return sb.toString();
    }

    public static void setSaveData(final Context context, final String Msguuid, final String ConversationId, final String reciverids) {
        // Records a sent message's receiver list in MsgReadStatus on an EMobileTask background
        // thread; the completion callback does nothing, so callers get no signal when the row is
        // written. The row holds conversation_id, msg_only_uuid and msg_reciver_ids.
        EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> map = new HashMap<>();
                map.put("conversation_id", ConversationId);
                map.put("msg_only_uuid", Msguuid);
                map.put("msg_reciver_ids", reciverids);
                // The transaction is opened in non-exclusive (IMMEDIATE) mode, so other
                // connections may still read while the existence check and the insert are
                // committed together.
                EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                // When the read receipt came first, its row (with the readers) is already there and is
                // the one to keep last, so no empty row is added after it.
                if (EM_DBHelper.getEMDBHelper().queryBySql("select recoderId from MsgReadStatus where msg_only_uuid = ?", Msguuid).isEmpty()) {
                    EM_DBHelper.getEMDBHelper().insert("MsgReadStatus", map);
                }
                EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();

                // After the commit, the local message-id table is queried for this conversation
                // and uuid as a SENT message; an exception there is printed and the task still
                // returns true, so the row written above stays in place.
                try {
                    MessageDatabaseManager.getInstance().getMessageIdfromMessageIdTab(ConversationId, Msguuid, null, Message.MessageDirection.SEND);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean data) {
            }
        });


    }

    /**
     * 获取发送时间（urn:xmpp:time 扩展中的 stamp）
     */
    public static long getESendTime(org.jivesoftware.smack.packet.Message message) {
        // Returns 0 when the packet has no "time" extension in the urn:xmpp:time namespace or that
        // extension has no "stamp" value. Otherwise the stamp, written in UTC as
        // yyyy-MM-dd'T'HH:mm:ss.SSS'Z', is converted by MessageService.utc2Local into the returned
        // number.
        long sendTime = 0;
        DefaultPacketExtension dpe = (DefaultPacketExtension) message.getExtension("time", "urn:xmpp:time");
        if (dpe != null && dpe.getNames().contains("stamp")) {
            String stamp = dpe.getValue("stamp");
            sendTime = MessageService.utc2Local(stamp, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        return sendTime;
    }

    public static boolean isInteger(String str) {
        // The pattern allows an optional sign followed by zero or more digits, so "+12" and "-7"
        // match while "1.5" and "1e3" do not; because zero digits are allowed, "", "+" and "-"
        // also match. A null str throws NullPointerException, and the pattern is compiled again on
        // each call.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static String getFilePath() {
        File dir = null;

        // Prefers a photo directory on mounted external storage and otherwise uses one under the
        // app's internal files directory. mkdirs runs on every call and simply returns false when
        // the directory already exists, and the returned path has no trailing slash, so callers
        // join file names with new File(dir, name).
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            dir = Environment.getExternalStorageDirectory();
        }

        String dirPath;
        if (dir == null) {
            File file = new File(RongContext.getInstance().getFilesDir().getPath() + "data/photo");
            file.mkdirs();
            dirPath = RongContext.getInstance().getFilesDir().getPath() + "data/photo";
        } else {
            dirPath = dir.toString() + "/Android/data/com.zalmevel.fw/photo";
            File f = new File(dirPath);
            f.mkdirs();
        }

        return dirPath;
    }

    public static List<Phase> getPhaseData(final Context context) {
        // Posts an empty JSON body to /api/phrase/get and maps each phraselist entry to a Phase
        // with id, name, value, phrase_type and right_type. The response is returned directly, so
        // the call blocks and belongs off the main thread. An errcode other than "0" or a failed
        // request gives an empty list, and a bad entry mid-loop returns the entries parsed before
        // it.
        Map<String, Object> params = null;
        List<Phase> list = new ArrayList<>(1);
        params = new HashMap<>();
        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/phrase/get";

        try {
            JSONObject result = OkHttpHelper.getInstance(context).postJsonAndGetJson(url, params);
            if ("0".equals(ActivityUtil.getDataFromJson(result, "errcode"))) {
                JSONArray phrase = result.getJSONArray("phraselist");

                for (int i = 0; i < phrase.length(); i++) {
                    JSONObject jo = phrase.getJSONObject(i);
                    Phase phrases = new Phase();
                    phrases.id = ActivityUtil.getDataFromJson(jo, "phrase_id");
                    phrases.setName(ActivityUtil.getDataFromJson(jo, "phrase_name"));
                    phrases.setValue(ActivityUtil.getDataFromJson(jo, "phrase_content"));
                    phrases.setPhrase_type(ActivityUtil.getDataFromJson(jo, "phrase_type"));
                    phrases.setRight_type(ActivityUtil.getDataFromJson(jo, "right_type"));
                    list.add(phrases);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static void addCurrentUser2HrmManager() {
        // Registers the logged-in user in HrmManager under its user id, filling id, userId, names
        // and avatar fields from the config and setting forbidCancle to true. The avatar config is
        // a JSON string holding media_id, show_name and show_color. A null config or malformed
        // avatar JSON aborts inside the try, and then nothing is added.
        try {
            PersonNode node = new PersonNode();

            node.id = WeaverApplication.config.contacts.userId;
            node.userId = WeaverApplication.config.contacts.userId;
            node.baseUserName = WeaverApplication.config.contacts.userName;
            node.userName = WeaverApplication.config.contacts.userName;
            String avatar = WeaverApplication.config.contacts.avatar;

            JSONObject job = new JSONObject(avatar);

            String media_id = ActivityUtil.getDataFromJson(job, "media_id");
            String show_name = ActivityUtil.getDataFromJson(job, "show_name");
            String show_color = ActivityUtil.getDataFromJson(job, "show_color");

            node.media_id = media_id;
            node.show_color = show_color;
            node.show_name = show_name;

            node.name = node.userName;
            node.forbidCancle = true;

            HrmManager.getManager().add(node.id, node);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getUserDatafromServer(Context context, String id) {
        // For an id containing "|", every "|" and every occurrence of ryudid are removed, so
        // "12|r" with ryudid "r" becomes "12" before it is sent.
        if (id.contains("|")) {
            String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
            id = id.replace("|", "").replace(ryudid, "");
        }

        JSONObject result = null;

        try {
            // Posts {"userlist":[id]} to the simple user-info endpoint through OkHttpHelper's user
            // client and returns the response as it came, or null if the request throws. The call
            // blocks until the response arrives.
            String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/msg/userinfo/simplelist";
            Map<String, Object> params = new HashMap<>();
            JSONArray idlist = new JSONArray();
            idlist.put(id);
            params.put("userlist", idlist);
            result = OkHttpHelper.getInstance(context).postJsonAndGetJsonWithUserOkhttpclient(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject getUsersfromServer(Context context, JSONArray idlist) {
        // Same endpoint as getUserDatafromServer for a whole id list, sent through the default
        // client with the ids exactly as given and no suffix removal. The call blocks and returns
        // null on failure.
        JSONObject result = null;
        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/msg/userinfo/simplelist";
        Map<String, Object> params = new HashMap<>();
        params.put("userlist", idlist);

        try {
            result = OkHttpHelper.getInstance(context).postJsonAndGetJson(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getUserType2UrlData(Context context, String id) {
        // Resolves the extra JSON for a user of type "2", first from the local table through
        // SQLTransaction and, on a miss, from the server. The id is normalised by removing
        // "<ryudid>|" and "|<ryudid>" first. Any other user type, a server error code or a failure
        // while reading the response returns null.
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");

        if (id.contains("|")) {
            id = id.replace(ryudid + "|", "").replace("|" + ryudid, "");
        }
        //数据库查询
        Map<String, String> map = SQLTransaction.getInstance().queryUserTypeAndUrl(id);

        // On a local miss the server response is first stored through HrmUtil, so a later call can
        // find the user locally, and then the first userlist entry decides the result.
        if (map == null || map.isEmpty()) {
            JSONObject baseUserInfo = getUserDatafromServer(context, id);

            if ("0".equals(ActivityUtil.getDataFromJson(baseUserInfo, "errcode"))) {
                try {
                    HrmUtil.getInstance().insertBaseAllUserData(baseUserInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray ja = ActivityUtil.getArrDataFromJson(baseUserInfo, "userlist");

                try {
                    JSONObject job = (JSONObject) ja.get(0);
                    String type = ActivityUtil.getDataFromJson(job, "user_type");
                    String dialog = ActivityUtil.getDataFromJson(job, "dialog_url");
                    // Type "2" with a dialog_url produces a new JSON string {dialog_url, agentid,
                    // tenant_corpid}, where tenant_corpid comes from the nested tenant_info
                    // object. getJSONFromJson gives an empty object when tenant_info is absent, so
                    // tenant_corpid becomes "" instead of failing the lookup.
                    if ("2".equals(type) && StringUtil.isNotEmpty(dialog)) {
                        try {
                            String agentID = getDataFromJson(job, "agentid");
                            JSONObject jsonFromJson = getJSONFromJson(job, "tenant_info");
                            String tenant_corpid = getDataFromJson(jsonFromJson, "tenant_corpid");
                            JSONObject extra1 = new JSONObject();
                            extra1.put("dialog_url", dialog);
                            extra1.put("agentid", agentID);
                            extra1.put("tenant_corpid", tenant_corpid);

                            String extra = extra1.toString();

                            return extra;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // On a local hit only user_type "2" returns the stored extra1 column; every other type
            // returns null.
            String user_type = map.get("user_type");

            if ("2".equals(user_type)) {
                return map.get("extra1");
            }
        }

        return null;
    }

    public static void sendFileMessage(String filePath, Conversation.ConversationType conversationType, String targetId) {
        // Sends a file with its file name as content and an extra of {"fileSize":"<bytes>"}; a
        // file that does not exist has length 0, so the extra then says "0". Only the
        // SERVER_ERTURN_PARAMETER_IS_NULL error shows a toast; other errors and all attach,
        // progress and success events are ignored.
        FileMessage fileMessage = new FileMessage();
        String fileName = FileUtils.getFileName(filePath);
        fileMessage.setContent(fileName);
        File file = new File(filePath);
        String jsonData = "{\"fileSize\":\"" + file.length() + "\"}";

        fileMessage.setExtra(jsonData);
        RongIM.getInstance().sendFileMessage(filePath, conversationType, targetId, fileMessage, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                try {
                    if (code != null && code == RongIMClient.ErrorCode.SERVER_ERTURN_PARAMETER_IS_NULL) {
                        Toast.makeText(WeaverApplication.application, LanguageUtil.getText(WeaverApplication.application, "request_return_null"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
    }

    /**
     * Same send as the variant above, but the outcome goes to callback.onSuccess with false on
     * error and true on success, so onError is never called on the callback and callers must test
     * the Boolean.
     */
    public static void sendFileMessage(String filePath, Conversation.ConversationType conversationType, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        FileMessage fileMessage = new FileMessage();
        String fileName = FileUtils.getFileName(filePath);
        fileMessage.setContent(fileName);
        File file = new File(filePath);
        String jsonData = "{\"fileSize\":\"" + file.length() + "\"}";

        fileMessage.setExtra(jsonData);
        RongIM.getInstance().sendFileMessage(filePath, conversationType, targetId, fileMessage, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                if (callback != null) {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
    }

    /**
     * Sends each path as its own image message; an exception for one image is caught inside the
     * loop, so the remaining images are still sent. With sendOriginal false the image is copied,
     * thumbnailed and recompressed first; with true the picked file serves both as thumbnail
     * source and as local path.
     */
    public static void sendImageMessage(ArrayList<String> lp, Conversation.ConversationType type, String targetId, boolean sendOriginal) {
        for (String s : lp) {
            try {
                ImageMessage img = new ImageMessage();
                if (!sendOriginal) {
                    File myFile = new File(s);
                    String filePath = MessageUtils.getFilePath();
                    // A copy named after the current millisecond is made in the photo directory,
                    // so the thumbnail steps below work on that copy and not on the picked file;
                    // both streams are closed in finally blocks even when copying fails.
                    File copyFile = new File(filePath, System.currentTimeMillis() + ".jpg");
                    InputStream inputStream = new FileInputStream(myFile.getPath());
                    try {
                        OutputStream outputStream = new FileOutputStream(copyFile);
                        try {
                            byte[] buffer = new byte[8192];
                            int length;
                            while ((length = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                        } finally {
                            outputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                    // The copy is reduced by ActivityUtil.resizePicThuim with argument 12 and then
                    // compressed to at most 1024×1024 JPEG at quality 95; that file is the
                    // thumbnail, and its base64 text is embedded in the message unless
                    // Constants.msg_thumbnail_mode is set.
                    ActivityUtil.resizePicThuim(copyFile.getPath(), 12);
                    copyFile = new Compressor.Builder(RongContext.getInstance()).setQuality(95).setMaxHeight(1024)
                            .setMaxWidth(1024).setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(ActivityUtil.getCompresssSaveFilePath()).build().compressToFile(copyFile);
                    Uri thumbUri = Uri.parse("file:///" + copyFile.getPath());
                    if (!Constants.msg_thumbnail_mode) {
                        img.setBase64(ActivityUtil.imageToBase64(copyFile.getPath()));
                    }
                    img.setThumUri(thumbUri);

                    File file = new File(s);
                    long length1 = file.length();
                    // The full image's JPEG quality depends on the source file size: above 3 MB it
                    // is 75, above 2 MB 80, above 1 MB 95, otherwise 90. Example: a 2.5 MB file
                    // passes the 2 MB test but not the 3 MB one, so quality is 80. The result is
                    // capped at 1024×1024 and becomes the message's local path.
                    int quality;
                    if (length1 > 1024 * 1024 * 3) {
                        quality = 75;
                    } else if (length1 > 1024 * 1024 * 2) {
                        quality = 80;
                    } else if (length1 > 1024 * 1024) {
                        quality = 95;
                    } else {
                        quality = 90;
                    }

                    copyFile = new Compressor.Builder(RongContext.getInstance()).setQuality(quality)
                            .setMaxHeight(1024).setMaxWidth(1024).setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(FileManager.getCompresssSaveFilePath()).build().compressToFile(file);
                    s = copyFile.getPath();

                    img.setLocalPath(s);
                } else {
                    Uri thumbUri = Uri.parse("file:///" + s);
                    if (!Constants.msg_thumbnail_mode) {
                        img.setBase64(ActivityUtil.imageToBase64(s));
                    }
                    img.setThumUri(thumbUri);
                    img.setLocalPath(s);
                }
                // The local URI is built from whichever path s holds at this point, the
                // recompressed file or the picked one.
                img.setLocalUri(Uri.parse("file://" + s));
                RongIM.getInstance().sendImageMessage(type, targetId, img, null, null, new RongIMClient.SendImageMessageCallback() {

                    @Override
                    public void onAttached(io.rong.imlib.model.Message message) {

                    }

                    @Override
                    public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                        try {
                            if (errorCode != null && errorCode == RongIMClient.ErrorCode.SERVER_ERTURN_PARAMETER_IS_NULL) {
                                Toast.makeText(WeaverApplication.application, LanguageUtil.getText(WeaverApplication.application, "request_return_null"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {

                    }

                    @Override
                    public void onProgress(io.rong.imlib.model.Message message, int i) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendConversationOperation(final String targetId, final String type, String value) {
        // Sends a ConversationOperationMessage with empty content and an extra of {targetid,
        // optype, opvalue} to the current user's own id in a PRIVATE conversation. A target ending
        // in "|ding" is rewritten to "bing_<userId>", with the user id taken from config when
        // present and otherwise from the stored current_msg_userId before its "|". If that stored
        // id has no "|", substring throws, the exception is caught and the unchanged targetId is
        // sent.
        ConversationOperationMessage message = new ConversationOperationMessage();
        String realTargetId = targetId;
        try {
            if (targetId.endsWith("|ding")) {
                if (WeaverApplication.config == null || WeaverApplication.config.contacts == null || StringUtil.isEmpty(WeaverApplication.config.contacts.userId)) {
                    String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
                    currentUserId = currentUserId.substring(0, currentUserId.indexOf("|"));
                    realTargetId = "bing_" + currentUserId;
                } else {
                    realTargetId = "bing_" + WeaverApplication.config.contacts.userId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject extraData = new JSONObject();
            extraData.put("targetid", realTargetId);
            extraData.put("optype", type);
            extraData.put("opvalue", value);

            message.setExtra(extraData.toString());
            message.setContent("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both send callbacks are empty, so success or failure of the operation message is not
        // reported to the caller.
        String currentUserId = RongIM.getInstance().getCurrentUserId();

        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                currentUserId, message,
                null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer integer) {

                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    public static JSONObject initXmppCodeString(String name, String value) {
        // Builds a one-key JSON object {name: value}. The value is XML-escaped for &, < and >
        // first, so "a<b&c" becomes "a&lt;b&amp;c", then encodeName turns [/u<hex>] tokens into
        // characters and the UTF-8 JSON bytes are parsed back into a JSONObject. A null value
        // throws NullPointerException before any try block, while a failure in encoding or parsing
        // returns an empty JSONObject.
        byte[] data = null;


        // & must be escaped first. Escaping it after < or > would also catch the & inside &lt; and
        // &gt; and escape them twice.
        if (value.contains("&")) {
            String realValueEnd = StringEscapeUtils.escapeXml("&");
            value = value.replaceAll("&", realValueEnd);
        }

        if(value.contains("<")){
            String realValueEnd = StringEscapeUtils.escapeXml("<");
            value = value.replaceAll("<", realValueEnd);
        }

        if(value.contains(">")){
            String realValueEnd = StringEscapeUtils.escapeXml(">");
            value = value.replaceAll(">", realValueEnd);
        }

        try {
            data = encodeName(name, value);
        } catch (Exception e) {
            e.printStackTrace();

        }

        JSONObject result = null;

        try {
            result = data != null ? new JSONObject(new String(data)) : new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            result = new JSONObject();
        }
        return result;
    }

    public static byte[] encodeName(String loginName, String inputValue) {
        // Puts the emoji-expanded value under loginName and returns the JSON text as UTF-8 bytes.
        // If getEmotion throws, for example on an out-of-range code point, or put rejects a null
        // name, the exception is caught and the bytes of "{}" are returned.
        JSONObject json = new JSONObject();
        try {
            json.put(loginName, getEmotion(inputValue));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] utfBytes = null;
        try {
            utfBytes = json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return utfBytes;
    }

    private static String getEmotion(String str) {
        // Replaces each token "[/u<hex>]" with the character for that hex code point: "[/u41]"
        // becomes "A" and "[/u1F600]" becomes a two-char surrogate pair. A hex number too large
        // for an int, or a value above U+10FFFF, throws to the caller. Text outside the tokens is
        // copied unchanged, and appendTail adds whatever follows the last token.
        Pattern p = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            m.appendReplacement(sb, String.valueOf(Character.toChars(Integer.parseInt(m.group(1), 16))));
        }

        m.appendTail(sb);
        return sb.toString();
    }

    public static void showDialog(Context mcontext, String content, String title) {

        // Shows a non-cancelable message dialog with a single OK button, built through the library
        // AlertDialog; the OK handler runs no code of its own.
        AlertDialog dialog = new AlertDialog(mcontext).builder();
        dialog.setMsg(content);
        dialog.setTitle(title);
        dialog.setCancelable(false);

        dialog.setPositiveButton(LanguageUtil.getText(mcontext, "ok"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

        dialog.show();
    }

    public static boolean base64ToFile(String strBase64, String outPutFilePath) {
        // Decodes standard base64 and writes the bytes to outPutFilePath, replacing any existing
        // file. Returns true after a successful write, flush and close, and false when the file
        // cannot be opened or written. Malformed base64 makes Base64.decode throw
        // IllegalArgumentException to the caller.
        byte[] buffer = Base64.decode(strBase64, Base64.DEFAULT);
        for (int i = 0; i < buffer.length; ++i) {
            if (buffer[i] < 0) {
                buffer[i] += 256;
            }
        }
        try {
            // The stream is closed in finally, so it is released even when write or flush fails,
            // and an IOException from close is reported as false like a write failure.
            OutputStream out = new FileOutputStream(outPutFilePath);
            try {
                out.write(buffer);
                out.flush();
            } finally {
                out.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void sendClearUnreadMessage(String targetId) {
        // Sends a ClearUnReadCountMessage whose content is the target id to the current user's own
        // id from current_msg_userId, in a PRIVATE conversation. A "|ding" target is rewritten to
        // "bing_<userId>" in the same way as in sendConversationOperation, and an empty target
        // sends nothing. All four callbacks are empty.
        if (StringUtil.isNotEmpty(targetId)) {
            ClearUnReadCountMessage message = new ClearUnReadCountMessage();
            try {
                if (targetId.endsWith("|ding")) {
                    String realTargetId = null;
                    if (WeaverApplication.config == null || WeaverApplication.config.contacts == null || StringUtil.isEmpty(WeaverApplication.config.contacts.userId)) {
                        String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
                        currentUserId = currentUserId.substring(0, currentUserId.indexOf("|"));
                        realTargetId = "bing_" + currentUserId;
                    } else {
                        realTargetId = "bing_" + WeaverApplication.config.contacts.userId;
                    }
                    targetId = realTargetId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.setContent(targetId);
            String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                    currentUserId, message,
                    null, null, new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Integer arg0) {
                        }

                        @Override
                        public void onError(Integer arg0,
                                            RongIMClient.ErrorCode arg1) {

                        }
                    }, new RongIMClient.ResultCallback<Message>() {

                        @Override
                        public void onError(RongIMClient.ErrorCode arg0) {
                        }

                        @Override
                        public void onSuccess(Message arg0) {
                        }

                    });
        }
    }

    /**
     * Catches only JSONException: a missing key or a value that is not an object gives an empty
     * JSONObject, but a null obj throws NullPointerException to the caller.
     */
    public static JSONObject getJSONFromJson(JSONObject obj, String str) {
        JSONObject object = null;
        try {
            object = obj.getJSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    /***
     * 发送已读回执
     */
    public static void checkReciveMsgReadStatus(final String uuid, final UIMessage msg, MessageContent messageContent) {
        // Sends a read receipt to the message's sender unless the target is a group with receipts
        // disabled, the target starts with "a_" or "s_", or the message already has status "1",
        // the value set here once a receipt has gone out.
        if (isGroupAndDisableMsgRead(msg.getTargetId())) {
            return;
        }

        if (StringUtil.isNotEmpty(msg.getTargetId()) && (msg.getTargetId().startsWith("a_") || msg.getTargetId().startsWith("s_"))) {
            return;
        }

        if (!"1".equals(msg.getReadOrUnreadStatus())) {
            // The receipt is a MsgStatusTagMessage carrying the message uuid, sent privately to
            // the sender. The status becomes "1" and the count tip is refreshed only after the
            // send succeeds, so a failed send leaves the message eligible for another receipt on
            // the next call.
            MsgStatusTagMessage message = new MsgStatusTagMessage();
            message.setContent(uuid);
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                    msg.getSenderUserId(), message,
                    null, null, new RongIMClient.SendMessageCallback() {

                        @Override
                        public void onSuccess(Integer arg0) {
                            msg.setReadOrUnreadStatus("1");

                            //已读回执发送成功后，需要更新缓存
                            RongContext.getInstance().updateMessageSendCountTip(uuid, msg.getTargetId());
                        }

                        @Override
                        public void onError(Integer arg0,
                                            RongIMClient.ErrorCode arg1) {

                        }
                    }, new RongIMClient.ResultCallback<Message>() {

                        @Override
                        public void onError(RongIMClient.ErrorCode arg0) {
                        }

                        @Override
                        public void onSuccess(Message arg0) {
                        }

                    });
        }


    }

    private static void showReadStatusView(final String uuid, Context context, UIMessage uiMessage, TextView read_state) {
        // Sets the receipt label from the server status string; "-1" or an empty status hides it.
        // In a private chat "0" shows read and any other value unread, and the outcome is stored
        // in MMKV under uuid as "1" or "0". In a group "0" shows all read and any other value is
        // shown as that number of unread people, so "3" gives "3 <person><unread>".
        String unReadStatus = uiMessage.getReadOrUnreadStatus();

        if ("-1".equals(unReadStatus) || StringUtil.isEmpty(unReadStatus)) {//其 他 情 况
            read_state.setVisibility(View.GONE);
            return;
        } else {
            if (uiMessage.getConversationType() == Conversation.ConversationType.PRIVATE) {
                read_state.setVisibility(View.VISIBLE);

                //0 对方已读，其他为未读
                if ("0".equals(unReadStatus)) {
                    read_state.setText(LanguageUtil.getText(context, "msg_has_read"));

                    setMMKV_data(uuid, "1");
                } else {
                    read_state.setText(LanguageUtil.getText(context, "doc_unread"));

                    setMMKV_data(uuid, "0");
                }
            } else {
                if (isGroupAndDisableMsgRead(uiMessage.getTargetId())) {
                    read_state.setVisibility(View.GONE);
                } else {
                    read_state.setVisibility(View.VISIBLE);
                }
                //0 所有人已读，否则为未读人数
                if ("0".equals(unReadStatus)) {
                    read_state.setText(LanguageUtil.getText(context, "msg_all_read"));
                } else {
                    read_state.setText(unReadStatus
                            + " " + LanguageUtil.getText(context, "person") + LanguageUtil.getText(context, "doc_unread"));
                }
            }
        }
    }

    public static boolean isGroupAndDisableTalk(String targetId) {
        // Groups are ids without "|"; for them the no-talk flag comes from RongContext's cache,
        // and a group with no cache entry counts as false. Private ids and empty ids always return
        // false.
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        boolean isGroup = !targetId.contains("|");
        if (isGroup) {
            Boolean ret = RongContext.getInstance().getCacheGroupNoTalk().get(targetId);
            return ret != null ? ret.booleanValue() : false;
        }
        return false;
    }

    public static boolean isGroupAndDisableMsgRead(String targetId) {
        // Same lookup as isGroupAndDisableTalk, against RongContext's cache of groups whose read
        // receipts are disabled.
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        boolean isGroup = !targetId.contains("|");
        if (isGroup) {
            Boolean ret = RongContext.getInstance().getCacheDisableGroupMsgRead().get(targetId);
            return ret != null ? ret.booleanValue() : false;
        }
        return false;
    }

    /**
     * @param mContext
     * @param read_status
     * @param targetId    不使用，取 uiMessage 的 targetId；单聊(targetId包含"|") 分组(targetId不包含"|")
     * @param uuid        消息uuid
     */
    public static void setSendMsgReadStatus(final Context mContext, final TextView read_status,
                                            final String uuid, final UIMessage uiMessage,
                                            String targetId, final MessageContent content) {
        // The targetId argument is overwritten with the message's own target, so the value a
        // caller passes has no effect.
        targetId = uiMessage.getMessage().getTargetId();
        boolean isDisableMsgRead = MessageUtils.isGroupAndDisableMsgRead(targetId);

        // The label is hidden when Constants.read_state is off. Otherwise private chats hide it
        // for "s_" and "a_" targets, and groups hide it when receipts are disabled or when the
        // cached member count exceeds getReadStateLimit(); a limit of -1 or an uncached discussion
        // skips the size check. Example: limit 50 with 51 cached members hides the label.
        if (Constants.read_state) {
            if (targetId.contains("|")) {
                if (targetId.startsWith("s_") || targetId.startsWith("a_")) {
                    read_status.setVisibility(View.GONE);
                    return;
                } else {
                    read_status.setVisibility(View.VISIBLE);
                }
            } else {
                if (isDisableMsgRead) {
                    read_status.setVisibility(View.GONE);
                    return;
                }

                int limit = RongContext.getInstance().getReadStateLimit();
                Discussion di = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
                if (limit != -1 && di != null && di.getMemberIdList() != null && di.getMemberIdList().size() > limit) {
                    read_status.setVisibility(View.GONE);
                    return;
                } else {
                    read_status.setVisibility(View.VISIBLE);
                }
            }

            // Server messages already carry their status and are shown directly; locally sent ones
            // are resolved from MsgReadStatus on a background task, and the label stays hidden
            // until that query returns.
            if (uiMessage.isServerMessage()) {
                showReadStatusView(uuid, mContext, uiMessage, read_status);
            } else {
                read_status.setVisibility(View.GONE);

                EMobileTask.doAsync(mContext, null, null, new Callable<ArrayList<Map<String, String>>>() {
                    @Override
                    public ArrayList<Map<String, String>> call() {
                        // Single quotes in the uuid are doubled so it stays inside the SQL string
                        // literal; a null uuid becomes the text "null" through the "" + uuid
                        // concatenation.
                        String sql = "select has_read_user_ids,msg_reciver_ids from MsgReadStatus where msg_only_uuid = '" + ("" + uuid).replace("'", "''") + "' ";
                        ArrayList<Map<String, String>> data = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                        return data;
                    }
                }, new Callback<ArrayList<Map<String, String>>>() {
                    @Override
                    public void onCallback(ArrayList<Map<String, String>> data) {
                        Conversation.ConversationType mType = uiMessage.getConversationType();

                        // The stored current_msg_userId must contain "|", because indexOf returns
                        // -1 otherwise and substring throws inside this callback; currentUserId is
                        // the text before that "|".
                        String currentMsgUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
                        String currentUserId = currentMsgUserId.substring(0, currentMsgUserId.indexOf("|"));
                        // With no MsgReadStatus row the label falls back to the message's own
                        // status through showReadStatusView.
                        if (data == null || data.size() == 0) {
                            read_status.setVisibility(View.GONE);
                            showReadStatusView(uuid, mContext, uiMessage, read_status);
                        } else {
                            read_status.setVisibility(View.VISIBLE);
                            // Only the last returned row counts. When its msg_reciver_ids is empty
                            // the label stays visible and keeps whatever text it had before.
                            String reciverids = data.get(data.size() - 1).get("msg_reciver_ids");
                            String hasreadIds = data.get(data.size() - 1).get("has_read_user_ids");
                            if (StringUtil.isNotEmpty(reciverids)) {
                                if (mType == Conversation.ConversationType.PRIVATE) {
                                    read_status.setVisibility(View.VISIBLE);

                                    // In a private chat any non-empty has_read_user_ids means
                                    // read, and the outcome is also written to MMKV under uuid as
                                    // "1" or "0".
                                    if (StringUtil.isEmpty(hasreadIds)) {
                                        read_status.setText(LanguageUtil.getText(mContext, "doc_unread"));
                                        setMMKV_data(uuid, "0");
                                    } else {
                                        read_status.setText(LanguageUtil.getText(mContext, "msg_has_read"));
                                        setMMKV_data(uuid, "1");
                                    }
                                } else { //分组
                                    if (isDisableMsgRead) {
                                        read_status.setVisibility(View.GONE);
                                    } else {
                                        read_status.setVisibility(View.VISIBLE);
                                    }
                                    // Receivers and readers are comma lists filtered the same way:
                                    // empty items, the text "null" and the current user, matched
                                    // either as the full stored id ignoring case or as the bare
                                    // id, are dropped. The unread number is receivers minus
                                    // readers. Example: receivers "u1,u2,12|r", readers "u1" and
                                    // current id "12|r" give 2 - 1 = 1 unread person.
                                    List<String> receiveIds = new ArrayList<String>();

                                    String[] array = reciverids.split(",");

                                    for (int i = 0; i < array.length; i++) {
                                        String tempId = array[i];
                                        if (!StringUtil.isEmpty(tempId) && !"null".equals(tempId)
                                                && tempId.equalsIgnoreCase(currentMsgUserId) == false && tempId.equals(currentUserId) == false) {
                                            receiveIds.add(tempId);
                                        }
                                    }

                                    if (StringUtil.isEmpty(hasreadIds)) {
                                        if (receiveIds.size() == 0) {
                                            read_status.setText(LanguageUtil.getText(mContext, "msg_all_read"));
                                        } else {
                                            read_status.setText(receiveIds.size() + " "
                                                    + LanguageUtil.getText(mContext, "person") + " " + LanguageUtil.getText(mContext, "doc_unread"));
                                        }
                                    } else {
                                        List<String> hasreadideList = new ArrayList<String>();
                                        String[] array1 = hasreadIds.split(",");

                                        for (int i = 0; i < array1.length; i++) {
                                            String tempId = array1[i];
                                            if (!StringUtil.isEmpty(tempId) && !"null".equals(tempId)
                                                    && tempId.equalsIgnoreCase(currentMsgUserId) == false && tempId.equals(currentUserId) == false) {
                                                hasreadideList.add(tempId);
                                            }
                                        }

                                        // Only the two counts are compared, and a difference of
                                        // zero or less shows all read; a positive difference is
                                        // shown as that many unread people.
                                        if (receiveIds.size() == hasreadideList.size()) {
                                            read_status.setText(LanguageUtil.getText(mContext, "msg_all_read"));
                                        } else if (receiveIds.size() - hasreadideList.size() <= 0) {
                                            read_status.setText(LanguageUtil.getText(mContext, "msg_all_read"));
                                        } else {
                                            read_status.setText((receiveIds.size() - hasreadideList.size()) + " "
                                                    + LanguageUtil.getText(mContext, "person") + " " + LanguageUtil.getText(mContext, "doc_unread"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }

        } else {
            read_status.setVisibility(View.GONE);
        }

    }

    public static void setDingSureMethod(final String dingId, final RongIMClient.ResultCallback<Object> callBack) {

        // Sends an IQ of type SET with method "confirm" and the dingId through XmppClient; the
        // result object reaches callBack.onSuccess, and failures are not reported to the caller.
        HashMap<String, String> obj = new HashMap<>();
        obj.put("method", "confirm");
        obj.put("dingId", dingId);
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String messageId, Object obj) {
                if (callBack != null) {
                    callBack.onSuccess(obj);
                }
            }

            @Override
            public void onFailed(String messageId, Object obj) {
            }
        }, obj, IQ.Type.SET);
    }

    public static void freshIconCache(String id, String mediaId) {
        // Points the discussion's cached icon at /api/media/get?media_id=<mediaId>, then records
        // id → mediaId in the "discussion_icon" object file. That file holds a list of
        // single-entry maps: the first map containing id is updated, otherwise a new map is
        // appended, and when the file has no list a new one is started. Each change rewrites the
        // whole file.
        RongUserInfoManager.getInstance().updateDicussionIcon(id, Uri.parse(RongContext.getInstance().getCurrentServiceUrl()
                + "/api/media/get?media_id=" + mediaId), false);

        try {
            List<Map<String, String>> iconData = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");

            if (iconData != null) {
                boolean isUpdate = false;
                for (Map<String, String> map : iconData) {
                    if (map.containsKey(id)) {
                        isUpdate = true;
                        map.put(id, mediaId);
                        ObjectToFile.writeObject(iconData, "discussion_icon");
                        break;
                    }
                }

                if (!isUpdate) {
                    Map<String, String> map = new HashMap<>();
                    map.put(id, mediaId);
                    iconData.add(map);
                    ObjectToFile.writeObject(iconData, "discussion_icon");
                }
            } else {
                List<Map<String, String>> list = new ArrayList<>();
                Map<String, String> map = new HashMap<>();
                map.put(id, mediaId);
                list.add(map);
                ObjectToFile.writeObject(list, "discussion_icon");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SpannableString matcherSearchTitle(int i, String s, String regex) {
        // A null search text becomes "", which matches with zero length at every position, so the
        // spans below cover no characters.
        if (regex == null) {
            regex = "";
        }
        try {
            // Titles of 15 or more chars whose match starts at index 10 or later are shortened to
            // "..." plus the 3 chars before the match and everything from the match on, so the hit
            // stays visible. Example: a 20-char title with the keyword at index 12 becomes "..." +
            // chars 9 to 11 + chars 12 to 19. A keyword that is not found gives index -1,
            // substring throws, and the title is kept whole.
            if (s.length() >= 15) {
                String upperCase = s.toUpperCase();
                String upperCase1 = regex.toUpperCase();
                int key = upperCase.indexOf(upperCase1);
                int Keylength = s.substring(0, key).length();
                if (Keylength >= 10) {
                    String needStr = s.substring(key - 3, key);
                    s = "..." + needStr + s.substring(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SpannableString spannableString = new SpannableString(s);
        // The search text is quoted and matched literally, ignoring case, so characters such as
        // "+", "?", "(" or "*" do not break the pattern.
        regex = Pattern.quote(regex);
        // Each case-insensitive occurrence gets its own ForegroundColorSpan in colour i; the
        // search runs over the possibly shortened text, so the spans line up with what is
        // displayed.
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(i), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 显示弹出对话框
     */
    public static void showResendTypeDialog(Activity context, String myName, final RongIMClient.Callback callback) {
        // Returns at once if ActivityUtil reports the activity as destroyed. Only the confirm
        // button calls callback.onSuccess; the cancel handler runs no code, so a cancelled dialog
        // reports nothing.
        if (ActivityUtil.isActivityDestory(context)) {
            return;
        }

        AlertDialog dialog = new AlertDialog(context).builder();
        dialog.setTitle(LanguageUtil.getText(context, "sure_to_send_to") + ":");
        dialog.setMsg(myName);
        dialog.setPositiveButton(LanguageUtil.getText(context, "sure"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
        dialog.setNegativeButton(LanguageUtil.getText(context, "cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();
    }

    /**
     * 获取当前消息用户 id（去掉 "|" 之后的部分）
     */
    public static String getUseridByMessageUserid() {
        // Returns the stored current id up to its first "|", or null when nothing is stored; a
        // stored id without "|" makes substring throw to the caller.
        String userid = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");

        if (StringUtil.isNotEmpty(userid)) {
            userid = userid.substring(0, userid.indexOf("|"));
            return userid;
        } else {
            return null;
        }
    }

    /**
     * 同步搜索人员数据
     */
    public static JSONObject getHrmResourceContainsData(Context context, String keyword) throws Exception {
        // Searches users by keyword with search_type=0, the keyword URI-encoded so spaces and
        // symbols survive in the query. The call blocks for the request and passes any exception
        // to the caller.
        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/search?search_type=0&keyword=" + Uri.encode(keyword);
        JSONObject obj = OkHttpHelper.getInstance(context).getAndGetJson(url);
        return obj;
    }

    /**
     * 同步搜索人员数据
     */
    public static JSONObject getHrmResourceContainsDataFoeSearch(Context context, String searchKey, boolean isSearchApp) throws Exception {
        // Same search endpoint: isSearchApp true adds search_type=0 and false leaves the
        // search_type parameter out. The call blocks and exceptions propagate to the caller.
        String url = null;

        if (isSearchApp) {
            url = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/search?search_type=0&keyword=" + Uri.encode(searchKey);
        } else {
            url = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/search?keyword=" + Uri.encode(searchKey);
        }

        JSONObject obj = OkHttpHelper.getInstance(context).getAndGetJson(url);
        return obj;
    }

    /**
     * 搜索群组标题包含关键字的数据
     */
    public static void getGroupTitleContainsData(final String searchKey, int pageIndex, int pageSize, final RongIMClient.ResultCallback callback) {
        // Results are delivered only when the response id equals the latest id stored under
        // "GroupTitleContainsIQ" in SearchMessageIQCache, so answers to older queries are dropped
        // without any callback. Failures report PARAMETER_ERROR through onFail.
        XmppClient.getInstance().getMyConversationDataForAddress(searchKey, pageIndex, pageSize, new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String messageId, Object obj) {
                if (messageId.equals(RongContext.getInstance().SearchMessageIQCache.get("GroupTitleContainsIQ"))) {
                    if (callback != null) {
                        callback.onSuccess(obj);
                    }
                }
            }

            @Override
            public void onFailed(String arg0, Object arg1) {
                if (callback != null) {
                    callback.onFail(RongIMClient.ErrorCode.PARAMETER_ERROR);
                }
            }
        });
    }

    /**
     * 获取聊天信息
     */
    public static void getMessageContainsData(final String conversationId, final String searchKey,
                                              int pageIndex, int pageSize, final RongIMClient.ResultCallback callback) {
        // Same filtering as getGroupTitleContainsData, keyed by "MessageContainsIQ", for a message
        // search inside one conversation.
        XmppClient.getInstance().getSearchMessageContains(conversationId, searchKey, pageIndex, pageSize, new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String messageId, Object obj) {
                if (messageId.equals(RongContext.getInstance().SearchMessageIQCache.get("MessageContainsIQ"))) {
                    if (callback != null) {
                        callback.onSuccess(obj);
                    }
                }
            }

            @Override
            public void onFailed(String arg0, Object arg1) {
                if (callback != null) {
                    callback.onFail(RongIMClient.ErrorCode.PARAMETER_ERROR);
                }
            }
        });
    }

    /**
     * 获取文本消息 extra 中的 msg_id
     */
    public static String getTextMessageMsgId(TextMessage textMessage) {
        // Returns msg_id from the text message's extra, or "" when the key is absent; malformed
        // extra JSON is caught and also leaves "".
        String msgId = "";
        try {
            JSONObject jsonObject = new JSONObject(textMessage.getExtra());
            msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgId;
    }

    /**
     * 通过反射 获取uuid
     */
    public static String getMessageUdid(MessageContent messageContent) {
        // Calls a public getExtra() found by reflection, so any message content type with that
        // method works. Content without it throws NoSuchMethodException, which is caught and gives
        // null; an empty extra also gives null, and an extra without msg_id gives "".
        String resultExtra = null;
        String dataFromJson = null;
        try {
            Method method = messageContent.getClass().getMethod("getExtra");

            if (method != null) {
                resultExtra = (String) method.invoke(messageContent);
                if (StringUtil.isNotEmpty(resultExtra)) {
                    JSONObject jsonObject = new JSONObject(resultExtra);
                    dataFromJson = getDataFromJson(jsonObject, "msg_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataFromJson;
    }

    /**
     * 通过方法获取extra
     */
    public static String getMessageExtra(MessageContent messageContent) {
        // Same reflection as getMessageUdid, returning the raw extra string, or null when there is
        // no public getExtra or the call throws.
        String resultExtra = null;

        try {
            Method method = messageContent.getClass().getMethod("getExtra");
            if (method != null) {
                resultExtra = (String) method.invoke(messageContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultExtra;
    }

    /**
     * 判断传入的targetId是否是自己
     *
     * @param targetId return true是自己 ; false不是自己
     */
    public static boolean isCurrentUser(String targetId) {
        try {
            // Compares bare user ids, the text before the first "|": a current id "12|r" matches
            // both "12|r" and a plain "12". No current user gives false, and a current id without
            // "|" makes substring throw, which is caught and also gives false.
            String currentUserId = RongIM.getInstance().getCurrentUserId();

            if (StringUtil.isNotEmpty(currentUserId)) {
                String currentId = currentUserId.substring(0, currentUserId.indexOf("|"));

                String myId = StringUtil.isNotEmpty(targetId) && targetId.contains("|") ? targetId.substring(0, targetId.indexOf("|")) : targetId;
                if (currentId.equals(myId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否是管理员列表的成员
     *
     * @param managerIds return true是; false不是
     */
    public static boolean isManagerUser(List<String> managerIds) {
        try {
            // Compares the full current id, "|<ryudid>" included, with each entry ignoring case;
            // null or empty lists give false, and a null entry throws, is caught and gives false.
            String currentUserId = RongIM.getInstance().getCurrentUserId();

            if (StringUtil.isNotEmpty(currentUserId) && managerIds != null && !managerIds.isEmpty()) {
                for (String s : managerIds) {
                    if (s.equalsIgnoreCase(currentUserId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取会话扩展列表数据
     */
    public static JSONObject getConversationExtendList(Context context) {
        // Fetches the extension list with client_type=3; the call blocks and returns null when the
        // request throws.
        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/msg/extend/list?client_type=3";
        JSONObject result = null;
        try {
            result = OkHttpHelper.getInstance(context).getAndGetJson(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 加载会话扩展：列表里每一项成为单聊和讨论组"+"面板里的一个ExtendInputProvider（随站点配置缓存时重新加载）
     */
    public static void loadConversationExtendList(Context context) {
        // The list replaces the extensions added before, so recaching the config never adds them twice.
        JSONObject result = getConversationExtendList(context);
        // Only errcode "0" replaces the providers; any other code, or a failed request giving "",
        // returns early and leaves the current extensions in place.
        if (!"0".equals(getDataFromJson(result, "errcode"))) return;
        JSONArray list = ActivityUtil.getArrDataFromJson(result, "extendlist");
        RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
        RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
        // Each entry becomes one ExtendInputProvider, and the same instance is registered for both
        // private and discussion conversations, so any state set on it is shared by both.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            ExtendInputProvider provider = new ExtendInputProvider(RongContext.getInstance());
            provider.setCorpid(getDataFromJson(json, "corpid"));
            provider.setAgentid(getDataFromJson(json, "agentid"));
            provider.setExtend_name(getDataFromJson(json, "extend_name"));
            provider.setExtend_logo(getDataFromJson(json, "extend_logo"));
            provider.setExtend_url(getDataFromJson(json, "extend_url"));
            provider.setExtra(getDataFromJson(json, "extra"));
            RongContext.getInstance().addInputExtentionProvider(Conversation.ConversationType.PRIVATE, provider);
            RongContext.getInstance().addInputExtentionProvider(Conversation.ConversationType.DISCUSSION, provider);
        }
    }

    /**
     * 获取用户在线状态
     */
    public static void getUserOnlineStatus(List<String> userIds) {
        // Each id is cut at its first "|" and wrapped in double quotes, so "12|r" becomes
        // "\"12\"", before the list goes to XmppClient. Only a non-null success result is used,
        // and failures are ignored.
        List<String> userIdsList = new ArrayList<>();
        for (String userId : userIds) {
            if (userId.contains("|")) {
                userId = userId.substring(0, userId.indexOf("|"));
            }

            userIdsList.add("\"" + userId + "\"");
        }

        XmppClient.getInstance().getUserOnLineStatus(userIdsList, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                if (o != null) {
                    initOnlineStatusData((JSONArray) o);
                }
            }

            @Override
            public void onFailed(String s, Object o) {

            }
        });
    }

    /**
     * 初始化用户在线状态数据
     */
    public static void initOnlineStatusData(JSONArray array) {
        // Builds two index-aligned lists, user ids and status types, from entries that hold
        // offlineUsers or onlineUsers; an entry with both keys is read only as offline and one
        // with neither is skipped. An empty array posts nothing.
        try {
            if (array.length() > 0) {
                List<String> onLineUserIdList = new ArrayList<>();
                List<Integer> onLineUserTypesList = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);

                    if (obj.has("offlineUsers")) {
                        JSONArray offArray = obj.getJSONArray("offlineUsers");

                        for (int j = 0; j < offArray.length(); j++) {
                            onLineUserIdList.add(offArray.getString(j));
                            onLineUserTypesList.add(Constants.onlineStatusType.OFFLINE);
                        }
                    } else if (obj.has("onlineUsers")) {
                        JSONArray onArray = obj.getJSONArray("onlineUsers");//元素形如 "userId/away"

                        for (int j = 0; j < onArray.length(); j++) {
                            // Online items look like "userId/status": the id is the text before
                            // the first "/" with backslashes removed, and the status is matched by
                            // substring as "/away", "/busy" or "/mobile", anything else counting
                            // as PC online. Example: "u1/mobile" gives u1 and MOBILE_ONLINE, while
                            // an item without "/" is PC online.
                            String hasType = onArray.getString(j);
                            if (hasType.contains("/")) {
                                String userId = hasType.substring(0, hasType.indexOf("/")).replace("\\", "");
                                if (hasType.contains("/away")) {
                                    onLineUserTypesList.add(Constants.onlineStatusType.AWAY);
                                } else if (hasType.contains("/busy")) {
                                    onLineUserTypesList.add(Constants.onlineStatusType.BUSY);
                                } else if (hasType.contains("/mobile")) {
                                    onLineUserTypesList.add(Constants.onlineStatusType.MOBILE_ONLINE);
                                } else {
                                    onLineUserTypesList.add(Constants.onlineStatusType.PC_ONLINE);
                                }
                                onLineUserIdList.add(userId);
                            } else {
                                String userId = hasType.replace("\\", "");
                                onLineUserTypesList.add(Constants.onlineStatusType.PC_ONLINE);
                                onLineUserIdList.add(userId);
                            }
                        }
                    }
                }

                // Posted as a sticky event, so subscribers that register later still receive the
                // latest status lists.
                RongContext.getInstance().getEventBus().postSticky(new Event.setUserOnlineStatusEvent(false, onLineUserIdList, onLineUserTypesList));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地存储群组头像
     */

    private static void initGroupIcon(String url, String targetId) {
        // Records targetId → url in the "discussion_icon" file with the same
        // list-of-single-entry-maps layout as freshIconCache; here an empty stored list is
        // replaced by a new one as well, and an empty url does nothing.
        if (StringUtil.isNotEmpty(url)) {
            try {
                List<Map<String, String>> iconData = (List<Map<String, String>>) ObjectToFile.readObject("discussion_icon");

                if (iconData != null && iconData.size() > 0) {
                    boolean isUpdate = false;
                    for (Map<String, String> map : iconData) {
                        if (map.containsKey(targetId)) {
                            isUpdate = true;
                            map.put(targetId, url);
                            ObjectToFile.writeObject(iconData, "discussion_icon");
                            break;
                        }
                    }

                    if (!isUpdate) {
                        Map<String, String> map = new HashMap<>();
                        map.put(targetId, url);
                        iconData.add(map);
                        ObjectToFile.writeObject(iconData, "discussion_icon");
                    }
                } else {
                    List<Map<String, String>> list = new ArrayList<>();
                    Map<String, String> map = new HashMap<>();
                    map.put(targetId, url);
                    list.add(map);
                    ObjectToFile.writeObject(list, "discussion_icon");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void createDiscussion(String groupName, List<String> userIds, final SyncResult callBack) {
        // Adapts RongIM's discussion callback to SyncResult: success passes the new discussion id
        // with a null stamp, and an error passes its numeric ErrorCode value.
        RongIM.getInstance().createDiscussion(groupName, userIds, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String s) {
                if (callBack != null) {
                    callBack.onSuccess(s, null);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callBack != null) {
                    callBack.onFailure(errorCode.getValue());
                }
            }
        });
    }

    private static void isDelMethod(Conversation.ConversationType mType, String currentUserIdTar) {
        try {
            // Removes the conversation from the local database and posts ConversationRemoveEvent
            // only when the removal returns true; exceptions are printed.
            if (MessageDatabaseManager.getInstance().removeConversation(mType, currentUserIdTar)) {
                //删除会话成功
                RongContext.getInstance().getEventBus().post(new Event.ConversationRemoveEvent(mType, currentUserIdTar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserNameFromRongUserInfoCache(String currentUserId) {
        // Looks up the cached name for a user, adding "|<ryudid>" when the id has no "|"; a null
        // user info makes getName throw, which is caught and returns "".
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        String id = currentUserId;
        String userNaem = "";
        try {
            if (!currentUserId.contains("|")) {
                id = currentUserId + "|" + ryudid;
            }
            userNaem = RongUserInfoManager.getInstance().getUserInfo(id).getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userNaem;
    }

    /**
     * Requests one page of messages through getMessagesByObjectName for the current bare user id,
     * and every returned entry is rendered with the objectName given here.
     */
    public static void getMessageDataFromServer(final String ryudid, final String targetId, final String iqId, final String from, final long messageId, final String objectName, final int unreadcount,
                                                final int pagesize, final SyncResult<List<Message>> callBackData) {

        // Sender ids get "|<ryudid>" appended, and the extra is set to the opBody "content". The
        // stamp passed back is the messageId given here. A parse error in any entry or a failed
        // request reports NOT_FOLLOWED.
        XmppClient.getInstance().getMessagesByObjectName(iqId, getUseridByMessageUserid(), from, messageId, unreadcount, pagesize, objectName, new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String s, Object obj) {
                JSONObject jsonObject = (JSONObject) obj;

                // A response without searchedHistory yields "", which JSONArray cannot parse, so
                // the request reports NOT_FOLLOWED; an empty array reports success with an empty
                // list.
                String searchedHistory = getDataFromJson(jsonObject, "searchedHistory");
                List<Message> resultList = new ArrayList<>();
                try {
                    JSONArray messageArray = new JSONArray(searchedHistory);
                    if (messageArray.length() > 0) {//消息条目大于0
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject oo = messageArray.getJSONObject(i);
                            String fromUserId = getDataFromJson(oo, "fromUserId");
                            String opBody = getDataFromJson(oo, "opBody");
                            String sendTime = getDataFromJson(oo, "sendTime");

                            JSONObject mm = new JSONObject(opBody);
                            String msgContent = getDataFromJson(mm, "content");

                            Message rm = new Message();
                            MessageContent content = NativeClient.getNativeInstance().renderMessageContent(objectName, opBody.getBytes(), rm);//通过文本解析成消息对象

                            rm.setContent(content);

                            rm.setObjectName(objectName);
                            rm.setTargetId(targetId);
                            rm.setSenderUserId(fromUserId + "|" + ryudid);
                            rm.setSentTime(NumberUtils.toLong(sendTime));
                            rm.setExtra(msgContent);

                            resultList.add(rm);
                        }
                    }

                    if (callBackData != null) {
                        callBackData.onSuccess(resultList, "" + messageId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBackData != null) {
                        callBackData.onFailure(RongIMClient.ErrorCode.NOT_FOLLOWED.getValue());
                    }
                }

            }

            @Override
            public void onFailed(String arg0, Object arg1) {
                //获取最新消息返回错误
                if (callBackData != null) {
                    callBackData.onFailure(RongIMClient.ErrorCode.NOT_FOLLOWED.getValue());
                }
            }
        });
    }

    public static void getConversationListFromOpenfire(final Context mContext, String pageSize, final SyncResult conversationSyncResult) {
        // Loads conversations from the XMPP server, stores them in RCT_CONVERSATION and returns
        // them through conversationSyncResult. The stored pull stamp is moved back one day (86 400
        // 000 ms) so the last day is fetched again: a stored 100000000 gives 13600000. A result of
        // zero or less sends a null stamp, and an empty or absent stored value is sent as it is.
        String pullStamp = null;
        String object = null;
        try {
            object = (String) weaver.fw.com.util.ObjectToFile.readObject(mContext, "pull_conversations_stamp", null);
            if (StringUtil.isNotEmpty(object)) {
                long yesTime = 24 * 3600 * 1000;
                long yesData = NumberUtils.toLong(object) - yesTime;

                if (yesData > 0) {
                    pullStamp = "" + yesData;
                }
            } else {
                pullStamp = object;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pullStamp = object;
        }

        // On success conversationSyncResult is called without a null check, so it must not be
        // null; onFailed reports an empty list through onSuccess rather than an error.
        XmppClient.getInstance().getConversationFromOpenfire(pageSize, pullStamp, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                final JSONObject jsonObject = (JSONObject) o;
                final JSONArray arr = MessageUtils.getArrDataFromJson(jsonObject, "conversations");
                final List<Conversation> resultList = new ArrayList<>();

                // Parsing and database writes run on an EMobileTask background thread; an empty
                // conversations array skips that work and reports an empty list at once.
                if (arr != null && arr.length() > 0) {
                    EMobileTask.doAsync(mContext, null, null, new Callable<List<Map<String, String>>>() {
                        @Override
                        public List<Map<String, String>> call() {
                            List<LinkedHashMap<String, String>> result = new ArrayList<>();

                            String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                            String userId = MessageUtils.getDataFromJson(jsonObject, "userid");
                            List<String> conversationsId = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                try {
                                    JSONObject o = (JSONObject) arr.get(i);
                                    String targetId;
                                    String targetType;
                                    String msgContent;
                                    String sendId;
                                    String istop;
                                    String sentTime;
                                    String secretLevel;
                                    LinkedHashMap<String, String> rsMap = new LinkedHashMap<>();

                                    sentTime = MessageUtils.getDataFromJson(o, "lasttime");
                                    // The first entry's lasttime is saved as the next pull stamp
                                    // before any filtering, so it is kept even when that entry is
                                    // skipped below.
                                    if (i == 0) {
                                        try {
                                            weaver.fw.com.util.ObjectToFile.writeObject(mContext, sentTime, "pull_conversations_stamp", null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    targetId = MessageUtils.getDataFromJson(o, "targetid");
                                    targetType = MessageUtils.getDataFromJson(o, "targettype");
                                    msgContent = MessageUtils.getDataFromJson(o, "msgcontent");
                                    sendId = MessageUtils.getDataFromJson(o, "sendId");
                                    // istop holds the unreadcount field and istop2 the istop
                                    // field, while secretLevel below holds the server msgid.
                                    istop = MessageUtils.getDataFromJson(o, "unreadcount");
                                    String istop2 = MessageUtils.getDataFromJson(o, "istop");
                                    String groupIcon = MessageUtils.getDataFromJson(o, "groupIconUrl");
                                    String isDel = MessageUtils.getDataFromJson(o, "isdel");
                                    secretLevel = MessageUtils.getDataFromJson(o, "msgid");

                                    // Targets with any of these prefixes are skipped entirely:
                                    // they get no list entry, no database row and no stamp besides
                                    // the one saved above.
                                    if (targetId.startsWith("notice_") || targetId.startsWith("wf_") || targetId.startsWith("schedus_")
                                            || targetId.startsWith("SysNotice_") || targetId.startsWith("mails_") || targetId.startsWith("meetting_")
                                            || targetId.startsWith("doc_") || targetId.startsWith("sysnotice_")) {
                                        //过滤系统消息
                                        continue;
                                    }

                                    Conversation con = new Conversation();
                                    Conversation.ConversationType type;
                                    // targettype "1" is a discussion kept under its server id, and
                                    // anything else is private and rewritten to "<id>|<ryudid>". A
                                    // "bing_" id becomes "<ryudid>|ding". A comma pair names both
                                    // members and keeps the one that is not the current user: with
                                    // userid "7" and ryudid "r", both "7,9" and "9,7" give "9|r".
                                    // A "private_" pair keeps its prefix, and a pair whose other
                                    // member is empty is skipped.
                                    if ("1".equals(targetType)) {
                                        type = Conversation.ConversationType.DISCUSSION;
                                    } else {
                                        type = Conversation.ConversationType.PRIVATE;
                                        if (targetId.startsWith("bing_")) {
                                            targetId = ryudid + "|ding";
                                        } else {
                                            String[] split = targetId.split(",");
                                            String tempTarget = split[0];
                                            if (tempTarget.startsWith("private_")) {
                                                if (tempTarget.equals("private_" + userId)) {
                                                    tempTarget = split[1];
                                                    if (StringUtil.isEmpty(tempTarget)) {
                                                        continue;
                                                    }
                                                    targetId = "private_" + split[1] + "|" + ryudid;
                                                } else {
                                                    targetId = "private_" + tempTarget.replace("private_", "") + "|" + ryudid;
                                                }
                                            } else {
                                                targetId = (tempTarget.equals(userId) ? split[1] : tempTarget) + "|" + ryudid;
                                            }
                                        }
                                    }

                                    // A conversation flagged isdel "1" is removed locally and left
                                    // out of both the returned list and the rows to store.
                                    if ("1".equalsIgnoreCase(isDel)) {
                                        isDelMethod(type, targetId);
                                        continue;
                                    }


                                    // For discussions with a groupIconUrl, the icon URI in the
                                    // user-info cache and the "discussion_icon" file are both
                                    // updated with that value.
                                    if (type == Conversation.ConversationType.DISCUSSION && StringUtil.isNotEmpty(groupIcon)) {
                                        try {
                                            Uri uri = Uri.parse(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + groupIcon);
                                            RongUserInfoManager.getInstance().updateDiscussionIconCache(targetId, uri);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        initGroupIcon(groupIcon, targetId);
                                    }

                                    // The server's last message is represented by an empty
                                    // MessageContent whose uuid is the msgid, while its text goes
                                    // into setPullConversationContent; the unread count becomes 0
                                    // when unreadcount is not a number.
                                    con.setSenderUserId(sendId + "|" + ryudid);
                                    con.setReceivedStatus(new Message.ReceivedStatus(1));

                                    MessageContent messageContent = new MessageContent() {
                                        @Override
                                        public int describeContents() {
                                            return 0;
                                        }

                                        @Override
                                        public void writeToParcel(Parcel dest, int flags) {
                                        }

                                        @Override
                                        public byte[] encode() {
                                            return new byte[0];
                                        }
                                    };
                                    messageContent.setUuid(secretLevel);
                                    con.setLatestMessage(messageContent);
                                    int i2 = NumberUtils.toInt(istop, 0);
                                    con.setUnreadMessageCount(i2);
                                    con.setSentTime(NumberUtils.toLong(sentTime));

                                    String conversationTitle;
                                    // Private titles come from cached user info, looked up with
                                    // "private_" removed, and fall back to the target id;
                                    // discussion titles come from targetname.
                                    if (type == Conversation.ConversationType.PRIVATE) {
                                        UserInfo userInfo;
                                        if (targetId.startsWith("private_")) {
                                            String replace = targetId.replace("private_", "");
                                            userInfo = RongUserInfoManager.getInstance().getUserInfo(replace);
                                        } else {
                                            userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                                        }
                                        if (userInfo != null) {
                                            conversationTitle = userInfo.getName();
                                            Log.e("test25", "conversationtitle id = " + targetId + "; conversationtitle = " + userInfo.getName());
                                        } else {
                                            conversationTitle = targetId;
                                        }
                                    } else {
                                        conversationTitle = MessageUtils.getDataFromJson(o, "targetname");
                                    }

                                    con.setConversationTitle(conversationTitle);
                                    con.setConversationType(type);

                                    // The last message counts as SENT when sendId equals the
                                    // userid from the response, otherwise as RECEIVED.
                                    if (sendId.equals(userId)) {
                                        con.setSentStatus(Message.SentStatus.SENT);
                                    } else {
                                        con.setSentStatus(Message.SentStatus.RECEIVED);
                                    }

                                    con.setDraft(null);
                                    con.setNotificationStatus(Conversation.ConversationNotificationStatus.NOTIFY);
                                    con.setPullConversationContent(msgContent);


                                    rsMap.put("category_id", "" + type.getValue());
                                    rsMap.put("conversation_title", conversationTitle);

                                    // istop2 "0" or empty clears the top flag and "1" sets it; any
                                    // other value leaves the Conversation's default and puts no
                                    // is_top key into the row.
                                    if ("0".equals(istop2) || StringUtil.isEmpty(istop2)) {
                                        con.setTop(false);
                                        rsMap.put("is_top", "0");
                                    } else if ("1".equals(istop2)) {
                                        con.setTop(true);
                                        rsMap.put("is_top", "1");
                                    }

                                    con.setTargetId(targetId);

                                    rsMap.put("target_id", targetId);
                                    rsMap.put("last_time", sentTime);
                                    rsMap.put("extra_column5", msgContent);
                                    rsMap.put("extra_column1", "" + i2);

                                    // Every kept id is collected for the unread reset, but
                                    // "private_" conversations are left out of the returned list
                                    // while their rows are still stored.
                                    conversationsId.add(targetId);
                                    if (!targetId.startsWith("private_")) {
                                        resultList.add(con);
                                    }

                                    rsMap.put("draft_message", "");
                                    rsMap.put("extra_column6", "");

                                    // For own last messages in ordinary private chats, MMKV maps
                                    // the target id to that message's msgid.
                                    if (type == Conversation.ConversationType.PRIVATE) {
                                        if (!targetId.startsWith("a_") && !targetId.startsWith("s_")) {
                                            if (con.getSentStatus() == Message.SentStatus.SENT) {
                                                setMMKV_data(targetId, secretLevel);
                                            }
                                        }
                                    }

                                    result.add(rsMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The caller receives the list before the database work below, still
                            // on this background thread, so any UI work in it must switch threads
                            // itself.
                            conversationSyncResult.onSuccess(resultList, null);

                            if (result.size() > 0) {
                                List<Map<String, String>> list = null;
                                try {
                                    // Existing drafts and extra_column6 values are copied into the
                                    // new rows for the same target, so the write below carries
                                    // them over instead of the empty strings set above.
                                    list = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select target_id,extra_column6,draft_message from RCT_CONVERSATION where draft_message is not null or extra_column6 is not null");
                                    if (list != null && !list.isEmpty()) {
                                        for (Map<String, String> map : list) {
                                            String targetIdStr = map.get("target_id");
                                            String extraColumn6 = map.get("extra_column6");
                                            String draftMessage = map.get("draft_message");

                                            for (LinkedHashMap<String, String> tempMap : result) {
                                                if (targetIdStr.equals(tempMap.get("target_id"))) {
                                                    tempMap.put("draft_message", draftMessage);
                                                    tempMap.put("extra_column6", extraColumn6);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // SQLite REPLACE removes any row that conflicts on a unique
                                // constraint before inserting. Afterwards the unread state of
                                // stored messages for every synced id is cleared and a
                                // total-unread refresh is posted.
                                MessageDatabaseManager.getInstance().bigInsertData("replace into RCT_CONVERSATION (category_id,conversation_title,is_top,target_id,last_time,extra_column5,extra_column1,extra_column6,draft_message) VALUES (?,?,?,?,?,?,?,?,?)", result, false);

                                if (!conversationsId.isEmpty()) {
                                    StringBuffer buffer = new StringBuffer();

                                    for (int i = 0; i < conversationsId.size(); i++) {
                                        // Each id is wrapped in single quotes with inner quotes
                                        // doubled and joined by commas, giving text like
                                        // 'a|r','b|r' passed as one string.
                                        String escapedId = conversationsId.get(i).replace("'", "''");
                                        if (i == conversationsId.size() - 1) {
                                            buffer.append("'" + escapedId + "'");
                                        } else {
                                            buffer.append("'" + escapedId + "',");
                                        }
                                    }

                                    try {
                                        MessageDatabaseManager.getInstance().clearMessageUnreadStatusOnlyRctMessageByTargetid(buffer.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    RongContext.getInstance().getEventBus().post(new Event.refreshTotalUnreadEvent());
                                }
                            }

                            return null;
                        }
                    }, new Callback<List<Map<String, String>>>() {
                        @Override
                        public void onCallback(List<Map<String, String>> data) {

                        }
                    });
                } else {
                    conversationSyncResult.onSuccess(resultList, null);
                }
            }

            @Override
            public void onFailed(String s, Object o) {
                if (conversationSyncResult != null) {
                    conversationSyncResult.onSuccess(new ArrayList(), null);
                }
            }
        });
    }

    /**
     * Callback for the XMPP-backed fetches: onSuccess carries the result and a stamp that some
     * callers fill, with the requested messageId or the server's lastTime, and others leave null;
     * onFailure carries a RongIMClient.ErrorCode value, NOT_FOLLOWED for most fetch failures in
     * this class.
     */
    public static abstract class SyncResult<T> {

        public abstract void onFailure(int errorCode);

        public abstract void onSuccess(T result, String stamp);
    }

    public static String getXmppTargetType(Conversation.ConversationType mType, String targetId, int type) {
        // Maps a conversation to the target type code the XMPP requests take. Private ids starting
        // with "s_notice", "s_assist", "s_phone" or "a_" get fixed codes whatever type is; other
        // private ids give "1" for GET_ALL_MESSAGE and "0" for GET_RECENT_MESSAGE, and discussions
        // give "2" and "1". Any other combination returns "0", so a discussion with
        // GET_RECENT_MESSAGE gives "1".
        if (mType == Conversation.ConversationType.PRIVATE) {
            if (targetId.startsWith("s_notice")) {
                return "101";
            }

            if (targetId.startsWith("s_assist")) {
                return "102";
            }

            if (targetId.startsWith("s_phone")) {
                return "103";
            }

            if (targetId.startsWith("a_")) {
                return "111";
            }

            if (type == GET_ALL_MESSAGE) {
                return "1";
            } else if (type == GET_RECENT_MESSAGE) {
                return "0";
            }
        } else if (mType == Conversation.ConversationType.DISCUSSION) {
            if (type == GET_ALL_MESSAGE) {
                return "2";
            } else if (type == GET_RECENT_MESSAGE) {
                return "1";
            }
        }

        return "0";
    }

    /**
     * 会话设置中搜索上下文消息
     */
    public static void getMessagesForConversationSetSearch(final Conversation.ConversationType mType, final String targetId, final String sourceId,
                                                           final String ryudid, final String iqId, final String from,
                                                           final long messageId, final String searchUserId, final int page,
                                                           final int pageSize, final SyncResult<List<Message>> callBackData) {

        // Requests a page of history around the given message for the conversation-settings
        // search; a message counts as own when fromUserId equals searchUserId.
        String targetType = MessageUtils.getXmppTargetType(mType, targetId, GET_ALL_MESSAGE);

        XmppClient.getInstance().requestAllHistoryMessage(sourceId, targetType, iqId, from, messageId, page, pageSize, new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String messageId, Object obj) {
                JSONObject jsonObject = (JSONObject) obj;

                String searchedHistory = getDataFromJson(jsonObject, "searchedHistory");
                List<Message> resultList = new ArrayList<>();
                try {
                    JSONArray messageArray = new JSONArray(searchedHistory);
                    if (messageArray.length() > 0) {//消息条目大于0
                        for (int i = 0; i < messageArray.length(); i++) {
                            JSONObject oo = messageArray.getJSONObject(i);
                            String fromUserId = getDataFromJson(oo, "fromUserId");
                            String opBody = getDataFromJson(oo, "opBody");
                            String sendTime = getDataFromJson(oo, "sendTime");

                            JSONObject mm = new JSONObject(opBody);
                            String msgContent = getDataFromJson(mm, "content");
                            String objectName = getDataFromJson(mm, "objectName");

                            String withdrawNew = "RC:InfoNtf:withdraw:";

                            // Withdrawal records are dropped here, whereas the other history
                            // loaders turn them into notifications.
                            if (objectName.startsWith(withdrawNew)) {
                                //消息撤回，过滤掉消息
                                continue;
                            }

                            Message rm = new Message();
                            MessageContent content = NativeClient.getNativeInstance().renderMessageContent(objectName, opBody.getBytes(), rm);//通过文本解析成消息对象

                            // Own messages take the server's unreadcount as status; received ones
                            // become "1" when the server marks them read and "2" otherwise, and
                            // every built message is flagged as a server message.
                            if (callBackData != null) {
                                rm.setContent(content);

                                if (fromUserId.equals(searchUserId)) {
                                    rm.setMessageDirection(Message.MessageDirection.SEND);
                                    rm.setSentStatus(Message.SentStatus.SENT);

                                    String myUnReadStatus = getDataFromJson(oo, "unreadcount");
                                    rm.setReadOrUnreadStatus(myUnReadStatus);
                                } else {
                                    rm.setMessageDirection(Message.MessageDirection.RECEIVE);
                                    rm.setSentStatus(Message.SentStatus.RECEIVED);

                                    String destUnReadStatus = getDataFromJson(oo, "read");
                                    if ("1".equals(destUnReadStatus)) {
                                        rm.setReadOrUnreadStatus("1");
                                    } else {
                                        rm.setReadOrUnreadStatus("2");
                                    }
                                }

                                rm.setObjectName(objectName);
                                rm.setTargetId(targetId);
                                rm.setSenderUserId(fromUserId + "|" + ryudid);
                                rm.setSentTime(NumberUtils.toLong(sendTime));

                                rm.setConversationType(mType);
                                rm.setReceivedStatus(new Message.ReceivedStatus(1));

                                rm.setExtra(msgContent);
                                rm.setServerMessage(true);

                                resultList.add(rm);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A parse error stops the loop, but the messages built before it are still
                // delivered as a success.
                if (callBackData != null) {
                    callBackData.onSuccess(resultList, null);
                }

            }

            @Override
            public void onFailed(String arg0, Object arg1) {

                if (callBackData != null) {
                    callBackData.onFailure(RongIMClient.ErrorCode.NOT_FOLLOWED.getValue());
                }
            }
        });
    }

    /**
     * 会话设置中搜索，加载第一页的消息
     */
    public static void getMessageDataBySearchPageOne(final Conversation.ConversationType mType, final String targetId,
                                                     final String ryudid, final String iqId, final long messageId, final String currentUserId,
                                                     final int historyCount, final int sortRule, final SyncResult<List<Message>> callBackData) {

        // Loads the first page of a conversation for search; a private peer is sent as a bare id
        // with ryudid and "|" removed, while a discussion id is sent unchanged.
        String targetType = MessageUtils.getXmppTargetType(mType, targetId, GET_ALL_MESSAGE);

        String currentUserIdStr = targetId;
        if (mType == Conversation.ConversationType.PRIVATE) {
            currentUserIdStr = targetId.replace(ryudid, "").replace("|", "");
        }

        XmppClient.getInstance().getSearchHistoryMessage(null, targetType, iqId, currentUserIdStr, messageId, historyCount, sortRule,
                new OnMessageSendStatueCallBack() {

                    @Override
                    public void onScuccess(String messageId, Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;

                        String searchedHistory = getDataFromJson(jsonObject, "searchedHistory");
                        List<Message> resultList = new ArrayList<>();
                        try {
                            JSONArray messageArray = new JSONArray(searchedHistory);
                            if (messageArray.length() > 0) {//消息条目大于0
                                for (int i = 0; i < messageArray.length(); i++) {
                                    JSONObject oo = messageArray.getJSONObject(i);
                                    String fromUserId = getDataFromJson(oo, "fromUserId");
                                    String opBody = getDataFromJson(oo, "opBody");
                                    String sendTime = getDataFromJson(oo, "sendTime");

                                    JSONObject mm = new JSONObject(opBody);
                                    // msg_id is read from the extra JSON of each body and becomes
                                    // the message UId; an empty extra leaves it null.
                                    String content = getDataFromJson(mm, "extra");
                                    String objectName = getDataFromJson(mm, "objectName");
                                    String msgUdid = null;
                                    if (StringUtil.isNotEmpty(content)) {
                                        JSONObject contentJson = new JSONObject(content);
                                        msgUdid = getDataFromJson(contentJson, "msg_id");
                                    }

                                    boolean withdraw = false;
                                    String withdrawNew = "RC:InfoNtf:withdraw:";
                                    String withdrawInfo = null;

                                    // A withdrawn message is shown as an RC:InfoNtf notification
                                    // whose text is "<sender name> <withdrawn text>" and whose
                                    // extra comes from ActivityUtil.setJsonStr(msg_id). The cast
                                    // below relies on RC:InfoNtf rendering as an
                                    // InformationNotificationMessage.
                                    if (objectName.startsWith(withdrawNew)) {
                                        objectName = "RC:InfoNtf";

                                        withdraw = true;
                                        content = ActivityUtil.setJsonStr(msgUdid);
                                        withdrawInfo = getUserNameFromRongUserInfoCache(fromUserId) + " "
                                                + LanguageUtil.getText(WeaverApplication.application, "someone_withdrew_message");
                                    }

                                    Message rm = new Message();
                                    MessageContent resultMessageContent = NativeClient.getNativeInstance().renderMessageContent(objectName, opBody.getBytes(), rm);//通过文本解析成消息对象

                                    if (callBackData != null) {
                                        if (withdraw) {
                                            InformationNotificationMessage withdrawMsg = ((InformationNotificationMessage) resultMessageContent);
                                            withdrawMsg.setMessage(withdrawInfo);
                                            withdrawMsg.setExtra(content);
                                            rm.setContent(withdrawMsg);
                                        } else {
                                            rm.setContent(resultMessageContent);
                                        }

                                        // Own messages count as server messages only when the
                                        // entry carries unreadcount; without it isServerMessage is
                                        // false, so setSendMsgReadStatus resolves their status
                                        // from the local MsgReadStatus table.
                                        if (fromUserId.equals(currentUserId)) {
                                            rm.setMessageDirection(Message.MessageDirection.SEND);
                                            rm.setSentStatus(Message.SentStatus.SENT);

                                            if (oo.has("unreadcount")) {
                                                String myUnReadStatus = getDataFromJson(oo, "unreadcount");
                                                rm.setReadOrUnreadStatus(myUnReadStatus);
                                                rm.setServerMessage(true);
                                            } else {
                                                rm.setServerMessage(false);
                                            }
                                        } else {
                                            rm.setMessageDirection(Message.MessageDirection.RECEIVE);
                                            rm.setSentStatus(Message.SentStatus.RECEIVED);

                                            String destUnReadStatus = getDataFromJson(oo, "read");
                                            if ("1".equals(destUnReadStatus)) {
                                                rm.setReadOrUnreadStatus("1");
                                            } else {
                                                rm.setReadOrUnreadStatus("2");
                                            }
                                            rm.setServerMessage(true);
                                        }

                                        rm.setObjectName(objectName);
                                        rm.setTargetId(targetId);

                                        rm.setSenderUserId(fromUserId + "|" + ryudid);

                                        rm.setSentTime(NumberUtils.toLong(sendTime));

                                        rm.setConversationType(mType);
                                        rm.setReceivedStatus(new Message.ReceivedStatus(1));

                                        rm.setUId(msgUdid);

                                        resultList.add(rm);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (callBackData != null) {
                            callBackData.onSuccess(resultList, null);
                        }
                    }

                    @Override
                    public void onFailed(String arg0, Object arg1) {

                        if (callBackData != null) {
                            callBackData.onFailure(RongIMClient.ErrorCode.NOT_FOLLOWED.getValue());
                        }
                    }
                });
    }

    /**
     * 远程获取 消息
     */
    public static void getAllRemoteHistoryMessage(final Conversation.ConversationType mType, final String targetId, final String ryudid,
                                                  final String userId, final String iqId, final long messageId, final String currentUserId,
                                                  final int historyCount, final int sortRule, final SyncResult<List<Message>> callBackData) {

        // Loads remote history, returns it through callBackData and inserts into RCT_MESSAGE the
        // entries that are not yet stored; entries already known by msg_id only get their extra
        // tag updated.
        String targetType = MessageUtils.getXmppTargetType(mType, targetId, GET_ALL_MESSAGE);

        XmppClient.getInstance().requestAllHistoryMessage(null, targetType, userId, iqId, messageId, historyCount, sortRule,
                new OnMessageSendStatueCallBack() {

                    @Override
                    public void onScuccess(String messageId, Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;

                        String searchedHistory = getDataFromJson(jsonObject, "searchedHistory");
                        boolean withdraw;
                        List<Message> resultList = new ArrayList<>();
                        List<LinkedHashMap<String, String>> recordList = new ArrayList<>();
                        try {
                            JSONArray messageArray = new JSONArray(searchedHistory);
                            if (messageArray.length() > 0) {//消息条目大于0
                                for (int i = 0; i < messageArray.length(); i++) {
                                    // withdraw is reset for each entry, so one withdrawn message
                                    // does not mark the next one.
                                    withdraw = false;
                                    JSONObject oo = messageArray.getJSONObject(i);
                                    String fromUserId = getDataFromJson(oo, "fromUserId");
                                    String opBody = getDataFromJson(oo, "opBody");
                                    String sendTime = getDataFromJson(oo, "sendTime");

                                    JSONObject mm = new JSONObject(opBody);
                                    String content = getDataFromJson(mm, "extra");
                                    String objectName = getDataFromJson(mm, "objectName");
                                    String msgUdid = null;
                                    if (StringUtil.isNotEmpty(content)) {
                                        JSONObject contentJson = new JSONObject(content);
                                        msgUdid = getDataFromJson(contentJson, "msg_id");
                                    }

                                    String withdrawNew = "RC:InfoNtf:withdraw:";
                                    String withdrawInfo = null;

                                    if (objectName.startsWith(withdrawNew)) {
                                        objectName = "RC:InfoNtf";

                                        withdraw = true;
                                        content = ActivityUtil.setJsonStr(msgUdid);
                                        withdrawInfo = getUserNameFromRongUserInfoCache(fromUserId) + " "
                                                + LanguageUtil.getText(WeaverApplication.application, "someone_withdrew_message");
                                    }

                                    Message rm = new Message();
                                    MessageContent resultMessageContent = NativeClient.getNativeInstance().renderMessageContent(objectName, opBody.getBytes(), rm);//通过文本解析成消息对象
                                    // params becomes this entry's RCT_MESSAGE row, filled in the
                                    // column order that insertMessagesToDB lists.
                                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

                                    if (callBackData != null) {
                                        if (withdraw) {
                                            InformationNotificationMessage withdrawMsg = ((InformationNotificationMessage) resultMessageContent);
                                            withdrawMsg.setMessage(withdrawInfo);
                                            withdrawMsg.setExtra(content);
                                            rm.setContent(withdrawMsg);
                                        } else {
                                            rm.setContent(resultMessageContent);
                                        }

                                        if (fromUserId.equals(currentUserId)) {
                                            rm.setMessageDirection(Message.MessageDirection.SEND);
                                            rm.setSentStatus(Message.SentStatus.SENT);

                                            String myUnReadStatus = getDataFromJson(oo, "unreadcount");
                                            rm.setReadOrUnreadStatus(myUnReadStatus);

                                            params.put("extra_column4", myUnReadStatus);
                                        } else {
                                            rm.setMessageDirection(Message.MessageDirection.RECEIVE);
                                            rm.setSentStatus(Message.SentStatus.RECEIVED);

                                            String destUnReadStatus = getDataFromJson(oo, "read");
                                            if ("1".equals(destUnReadStatus)) {
                                                rm.setReadOrUnreadStatus("1");
                                            } else {
                                                rm.setReadOrUnreadStatus("2");
                                            }

                                            params.put("extra_column4", destUnReadStatus);
                                        }

                                        rm.setObjectName(objectName);
                                        rm.setTargetId(targetId);
                                        rm.setSenderUserId(fromUserId + "|" + ryudid);
                                        rm.setSentTime(NumberUtils.toLong(sendTime));
                                        rm.setConversationType(mType);
                                        rm.setReceivedStatus(new Message.ReceivedStatus(1));
                                        rm.setServerMessage(true);
                                        rm.setUId(msgUdid);

                                        resultList.add(rm);
                                    }

                                    // Row values: direction "0" for own messages and "1"
                                    // otherwise, read_status "1", receive_time the current time,
                                    // and extra_column5 "private" for "private_" targets or the
                                    // text "null" otherwise.
                                    params.put("target_id", targetId);
                                    params.put("category_id", "" + mType.getValue());
                                    params.put("content", new String(resultMessageContent.encode()));
                                    params.put("clazz_name", objectName);

                                    if (fromUserId.equals(currentUserId)) {
                                        params.put("message_direction", "0");
                                        params.put("send_status", "" + Message.SentStatus.SENT.getValue());
                                    } else {
                                        params.put("message_direction", "1");
                                        params.put("send_status", "" + Message.SentStatus.RECEIVED.getValue());
                                    }

                                    params.put("sender_id", fromUserId + "|" + ryudid);

                                    params.put("read_status", "1");
                                    params.put("receive_time", System.currentTimeMillis() + "");
                                    params.put("send_time", sendTime);
                                    if (targetId.startsWith("private_")) {
                                        params.put("extra_column5", "private");
                                    } else {
                                        params.put("extra_column5", "null");
                                    }

                                    // When a local row already has this msg_id it is updated
                                    // instead of inserted. For received voice messages a
                                    // single-character extra_column1 from that row becomes the
                                    // received status, so the local voice read state is kept. rm
                                    // is already in resultList and the callback runs after the
                                    // loop, so the caller sees that change.
                                    if (StringUtil.isNotEmpty(msgUdid)) {
                                        Message.MessageDirection messageDirection = rm.getMessageDirection();
                                        ArrayList<Map<String, String>> data = MessageDatabaseManager.getInstance().getMessageIdfromMessageIdTab(targetId, msgUdid, objectName, messageDirection);
                                        if (data != null && !data.isEmpty()) {
                                            MessageDatabaseManager.getInstance().updateExtra3Tag(rm.getContent(), withdraw, targetId, msgUdid, params.get("extra_column4"));
                                            //语音已读状态提前修改
                                            if (objectName.equalsIgnoreCase("RC:VcMsg") && messageDirection == Message.MessageDirection.RECEIVE) {
                                                String receivedStatus = data.get(0).get("extra_column1");
                                                if (StringUtil.isNotEmpty(receivedStatus) && receivedStatus.length() == 1) {
                                                    rm.setReceivedStatus(new Message.ReceivedStatus(Integer.parseInt(receivedStatus)));
                                                }
                                            }
                                            continue;
                                        }
                                    }

                                    // extra_column3 "1" is set only on rows that are about to be
                                    // inserted.
                                    params.put("extra_column3", "1");

                                    recordList.add(params);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The caller gets the list before the insert; a parse error ends the loop
                        // but still delivers the messages built so far and stores their rows.
                        if (callBackData != null) {
                            callBackData.onSuccess(resultList, null);
                        }

                        insertMessagesToDB(recordList);
                    }

                    @Override
                    public void onFailed(String arg0, Object arg1) {
                        if (callBackData != null) {
                            callBackData.onFailure(RongIMClient.ErrorCode.NOT_FOLLOWED.getValue());
                        }
                    }
                });
    }

    private static void insertMessagesToDB(List<LinkedHashMap<String, String>> recordList) {
        // Batch-inserts the collected rows; the column list follows the key order the callers use
        // for each LinkedHashMap, starting with extra_column4. An empty list skips the call.
        if (!recordList.isEmpty()) {
            MessageDatabaseManager.getInstance().bigInsertData("INSERT INTO RCT_MESSAGE (extra_column4,target_id,category_id,content,clazz_name,message_direction,send_status,sender_id,read_status,receive_time,send_time,extra_column5,extra_column3)" +
                    " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", recordList, true);
        }
    }

    /**
     * Handler bound to the main looper and created on first use by getMainHandler, so work posted
     * to it runs on the UI thread.
     */
    private static Handler mainHandler;

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * 远程获取 消息
     */
    public static void getRecentHistoryMessage(final String tabletId, final Conversation.ConversationType mType, final String ryudid,
                                               final String userId, final String messageId, final String currentUserId,
                                               final SyncResult callBackData) {
        // Fetches up to 10 recent messages relative to a timestamp; messageId is parsed as that
        // timestamp, and text that is not a number, such as "abc", falls back to the current time.
        long lastTimeStamp = NumberUtils.toLong(messageId, System.currentTimeMillis());
        String targetType = MessageUtils.getXmppTargetType(mType, tabletId, GET_RECENT_MESSAGE);

        XmppClient.getInstance().getRecentHistoryMessage(targetType, currentUserId, userId, lastTimeStamp, "10", new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(final String messageId, final Object objR) {
                // The response is handled on an EMobileTask background thread, so callBackData is
                // called off the main thread, with the response's lastTime as the stamp.
                EMobileTask.doAsync(RongContext.getInstance(), null, null, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        JSONObject obj = (JSONObject) objR;
                        JSONArray messageArray = getArrDataFromJson(obj, "history");
                        List<Message> resultList = null;
                        List<LinkedHashMap<String, String>> recordList = null;
                        String lastTime = null;
                        if (callBackData != null) {
                            resultList = new ArrayList<>();
                            lastTime = getDataFromJson(obj, "lastTime");
                        }

                        recordList = new ArrayList<>();
                        String cacheMsgUId = null;
                        boolean withdraw;

                        try {
                            // Each entry has its own try, so one malformed entry is skipped while
                            // the rest are kept.
                            for (int i = 0; i < messageArray.length(); i++) {
                                try {
                                    withdraw = false;
                                    JSONObject oo = (JSONObject) messageArray.get(i);
                                    String opBody = getDataFromJson(oo, "opBody");
                                    String fromUserId = getDataFromJson(oo, "fromUserId");
                                    String sendTime = getDataFromJson(oo, "sendTime");

                                    JSONObject mm = new JSONObject(opBody);
                                    String content = getDataFromJson(mm, "extra");
                                    // Here the UId comes from the body's msgid field, whereas the
                                    // other loaders read msg_id from the extra.
                                    String msgUdid = getDataFromJson(mm, "msgid");

                                    //跳过与上一条 msgid 相同的消息
                                    if (StringUtil.isEmpty(cacheMsgUId) || !cacheMsgUId.equals(msgUdid)) {
                                        // Only consecutive repeats are dropped: msgids m1, m1, m2,
                                        // m1 keep m1, m2 and the last m1. An entry with an empty
                                        // msgid is always kept, and so is the entry after it.
                                        cacheMsgUId = msgUdid;

                                        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

                                        String objectName = getDataFromJson(mm, "objectName");
                                        String withdrawNew = "RC:InfoNtf:withdraw:";

                                        if (objectName.startsWith(withdrawNew)) {
                                            objectName = "RC:InfoNtf";

                                            withdraw = true;
                                            content = ActivityUtil.setJsonStr(msgUdid);
                                        }

                                        Message rm = new Message();
                                        MessageContent content1 = NativeClient.getNativeInstance().renderMessageContent(objectName, opBody.getBytes(), rm);//通过文本解析成消息对象

                                        if (callBackData != null) {
                                            if (withdraw) {
                                                String withdrawInfo = getUserNameFromRongUserInfoCache(fromUserId) + " "
                                                        + LanguageUtil.getText(WeaverApplication.application, "someone_withdrew_message");
                                                InformationNotificationMessage withdrawMsg = ((InformationNotificationMessage) content1);
                                                withdrawMsg.setMessage(withdrawInfo);
                                                withdrawMsg.setExtra(content);
                                                rm.setContent(withdrawMsg);
                                            } else {
                                                rm.setContent(content1);
                                            }

                                            // Status mapping matches getAllRemoteHistoryMessage:
                                            // own messages take unreadcount, and received ones
                                            // become "1" when read and "2" otherwise.
                                            if (fromUserId.equalsIgnoreCase(currentUserId)) {
                                                rm.setMessageDirection(Message.MessageDirection.SEND);
                                                rm.setSentStatus(Message.SentStatus.SENT);

                                                String myUnReadStatus = getDataFromJson(oo, "unreadcount");
                                                rm.setReadOrUnreadStatus(myUnReadStatus);
                                                params.put("extra_column4", myUnReadStatus);
                                            } else {
                                                rm.setMessageDirection(Message.MessageDirection.RECEIVE);
                                                rm.setSentStatus(Message.SentStatus.RECEIVED);

                                                String destUnReadStatus = getDataFromJson(oo, "read");
                                                if ("1".equals(destUnReadStatus)) {
                                                    rm.setReadOrUnreadStatus("1");
                                                } else {
                                                    rm.setReadOrUnreadStatus("2");
                                                }
                                                params.put("extra_column4", destUnReadStatus);
                                            }

                                            rm.setObjectName(objectName);

                                            rm.setTargetId(tabletId);

                                            rm.setSenderUserId(fromUserId + "|" + ryudid);

                                            rm.setSentTime(NumberUtils.toLong(sendTime));
                                            rm.setConversationType(mType);
                                            rm.setReceivedStatus(new Message.ReceivedStatus(1));
                                            rm.setServerMessage(true);
                                            rm.setUId(msgUdid);
                                            resultList.add(rm);
                                        }

                                        params.put("target_id", tabletId);
                                        params.put("category_id", "" + mType.getValue());
                                        params.put("content", new String(content1.encode()));
                                        params.put("clazz_name", objectName);
                                        if (fromUserId.equals(currentUserId)) {
                                            params.put("message_direction", "0");
                                            params.put("send_status", "" + Message.SentStatus.SENT.getValue());
                                        } else {
                                            params.put("message_direction", "1");
                                            params.put("send_status", "" + Message.SentStatus.RECEIVED.getValue());
                                        }

                                        params.put("sender_id", fromUserId + "|" + ryudid);

                                        params.put("read_status", "1");
                                        params.put("receive_time", System.currentTimeMillis() + "");
                                        params.put("send_time", sendTime);
                                        if (tabletId.startsWith("private_")) {
                                            params.put("extra_column5", "private");
                                        } else {
                                            params.put("extra_column5", "null");
                                        }

                                        // Rows already known by msgid are updated and skipped, as
                                        // in getAllRemoteHistoryMessage, including the voice
                                        // received-status carry-over.
                                        if (StringUtil.isNotEmpty(msgUdid)) {
                                            Message.MessageDirection messageDirection = rm.getMessageDirection();
                                            ArrayList<Map<String, String>> data = MessageDatabaseManager.getInstance().getMessageIdfromMessageIdTab(tabletId, msgUdid, objectName, messageDirection);
                                            //message_ID 存在。说明消息存在走update
                                            if (data != null && !data.isEmpty()) {
                                                MessageDatabaseManager.getInstance().updateExtra3Tag(rm.getContent(), withdraw, tabletId, msgUdid, params.get("extra_column4"));
                                                //语音已读状态提前修改
                                                if (objectName.equalsIgnoreCase("RC:VcMsg") && messageDirection == Message.MessageDirection.RECEIVE) {
                                                    String receivedStatus = data.get(0).get("extra_column1");

                                                    if (StringUtil.isNotEmpty(receivedStatus) && receivedStatus.length() == 1) {
                                                        rm.setReceivedStatus(new Message.ReceivedStatus(Integer.parseInt(receivedStatus)));
                                                    }
                                                }
                                                continue;
                                            }
                                        }
                                        params.put("extra_column3", "1");

                                        recordList.add(params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The callback runs first and the batch insert of new rows second.
                            if (callBackData != null) {
                                callBackData.onSuccess(resultList, lastTime);
                            }

                            insertMessagesToDB(recordList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean data) {

                    }
                });
            }

            @Override
            public void onFailed(String arg0, Object arg1) {
                if (callBackData != null) {
                    callBackData.onFailure(RongIMClient.ErrorCode.NOT_FOLLOWED.getValue());
                }
                Log.e("test808", "onFailed:" + arg1.toString());
            }
        });
    }

    /**
     * Blocks the calling thread for up to 8 seconds waiting for the read/unread data, so it
     * belongs off the main thread. Returns the JSON on success and null on failure, timeout or
     * interruption.
     */
    public static JSONObject getMessageReadInfoCount(List<String> list) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot holder shared with the callback; the latch makes the callback's write to
        // result.t visible to this thread once await returns after countDown.
        final RongIMClient.ResultCallback.Result result = new RongIMClient.ResultCallback.Result();

        XmppClient.getInstance().getMessageUnreadInfoData(list, new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String s, Object o) {
                result.t = o;
                latch.countDown();
            }

            @Override
            public void onFailed(String s, Object o) {
                latch.countDown();
            }
        });

        try {
            latch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return (JSONObject) result.t;
    }

    public static void getAndInsertMessageReadCountData(final String conversationId, final List<String> list) {
        // Fetches read and unread ids for each message uuid and inserts one MsgReadStatus row per
        // uuid holding all ids, read then unread and comma-joined, plus the read ids. Rows get
        // conversation_id only when conversationId is not empty. Afterwards a local
        // "Msg_Read_Status_Change" broadcast carries the first uuid and the whole list.
        XmppClient.getInstance().getMessageUnreadInfoData(list, new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String messageId, Object obj) {
                JSONObject rootData = (JSONObject) obj;

                SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
                String sql = null;
                if (StringUtil.isNotEmpty(conversationId)) {
                    sql = "insert into MsgReadStatus (conversation_id,msg_reciver_ids,msg_only_uuid,has_read_user_ids) VALUES (?,?,?,?)";
                } else {
                    sql = "insert into MsgReadStatus (msg_reciver_ids,msg_only_uuid,has_read_user_ids) VALUES (?,?,?)";
                }

                // All inserts share one transaction and one compiled statement, whose bindings are
                // cleared before each row.
                db.beginTransaction();
                SQLiteStatement compileStatement = db.compileStatement(sql);

                try {
                    if (StringUtil.isNotEmpty(conversationId)) {
                        for (String uId : list) {
                            JSONObject jsonObj = MessageUtils.getJSONFromJson(rootData, uId);
                            JSONArray read = MessageUtils.getArrDataFromJson(jsonObj, "read");
                            JSONArray unrad = MessageUtils.getArrDataFromJson(jsonObj, "unread");

                            List<String> readIdlist = getArrayToList(read);
                            List<String> unReadIdlist = getArrayToList(unrad);

                            List<String> total = new ArrayList<>();
                            total.addAll(readIdlist);
                            total.addAll(unReadIdlist);

                            String hasReadIDs = StringUtils.join(readIdlist.toArray(), ",");
                            String allIds = StringUtils.join(total.toArray(), ",");

                            compileStatement.clearBindings();

                            compileStatement.bindString(1, conversationId);
                            compileStatement.bindString(2, allIds);
                            compileStatement.bindString(3, uId);
                            compileStatement.bindString(4, hasReadIDs);
                            compileStatement.executeInsert();

                            // For ordinary private chats, ids with "|" not starting with "s_" or
                            // "a_", the per-uuid MMKV flag becomes "1" if anyone has read the
                            // message and "0" otherwise, and one unread refresh is posted after
                            // the loop.
                            if (conversationId.contains("|") && !conversationId.startsWith("s_") && !conversationId.startsWith("a_")) {
                                if (readIdlist.isEmpty()) {
                                    setMMKV_data(uId, "0");
                                } else {
                                    setMMKV_data(uId, "1");
                                }
                            }
                        }

                        if (conversationId.contains("|") && !conversationId.startsWith("s_") && !conversationId.startsWith("a_")) {
                            RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(conversationId, Conversation.ConversationType.PRIVATE));
                        }
                    } else {
                        for (String uId : list) {
                            JSONObject jsonObj = MessageUtils.getJSONFromJson(rootData, uId);
                            JSONArray read = MessageUtils.getArrDataFromJson(jsonObj, "read");
                            JSONArray unrad = MessageUtils.getArrDataFromJson(jsonObj, "unread");

                            List<String> readIdlist = getArrayToList(read);
                            List<String> unReadIdlist = getArrayToList(unrad);

                            List<String> total = new ArrayList<>();
                            total.addAll(readIdlist);
                            total.addAll(unReadIdlist);

                            String hasReadIDs = StringUtils.join(readIdlist.toArray(), ",");
                            String allIds = StringUtils.join(total.toArray(), ",");

                            compileStatement.clearBindings();

                            compileStatement.bindString(1, allIds);
                            compileStatement.bindString(2, uId);
                            compileStatement.bindString(3, hasReadIDs);
                            compileStatement.executeInsert();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The transaction is committed even after an exception in the loop, so rows
                // inserted before the failure are kept.
                db.setTransactionSuccessful();
                db.endTransaction();
                compileStatement.close();

                try {//通知消息已读状态变更
                    // list must be an ArrayList for this extra, and an empty list makes get(0)
                    // throw; both failures are caught and only skip the broadcast.
                    Intent intent = new Intent("Msg_Read_Status_Change");
                    intent.putExtra("status_msgid", list.get(0));
                    intent.putStringArrayListExtra("msgids", (ArrayList<String>) list);
                    LocalBroadcastManager.getInstance(WeaverApplication.application).sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String messageId, Object obj) {
            }
        });
    }

    /**
     * 更新特殊应用
     */
    public static List<Conversation> initSpecailAppConversations() {
        // Applies two server configs, reading only the first tenant of each. undisturb_info marks
        // each listed user's "<base_user_id>|<ryudid>" conversation as do-not-disturb and
        // force-blocked, after the force-block cache is cleared so users no longer listed drop
        // out.
        if (WeaverApplication.undisturb_info != null) {
            try {
                JSONObject rootJob = WeaverApplication.undisturb_info;
                JSONArray tenantArray = rootJob.getJSONArray("tenantlist");
                JSONObject jobData = tenantArray.getJSONObject(0);
                JSONArray undisturblist = ActivityUtil.getArrDataFromJson(jobData, "undisturblist");
                RongContext.getInstance().forceBlockNotifyCache.clear();//清空forceBlockNotifyCache

                if (undisturblist != null && undisturblist.length() > 0) {
                    String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                    for (int i = 0; i < undisturblist.length(); i++) {
                        try {
                            JSONObject o = undisturblist.getJSONObject(i);
                            String baseUserId = ActivityUtil.getDataFromJson(o, "base_user_id");
                            String bingConversationId = baseUserId + "|" + ryudid;
                            ConversationKey obtain = ConversationKey.obtain(bingConversationId, Conversation.ConversationType.PRIVATE);
                            RongContext.getInstance().setConversationNotifyStatusToCache(obtain, Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
                            RongContext.getInstance().forceBlockNotifyCache.put(bingConversationId, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // top_info turns each toplist entry into a forced-top private conversation whose preview
        // text is the description, or the name when the description is empty. Returns null when
        // top_info is absent, otherwise the list, possibly empty.
        if (WeaverApplication.top_info != null) {
            List<Conversation> resultList = new ArrayList<>();

            try {
                JSONObject rootJob = WeaverApplication.top_info;
                JSONArray tenantArray = rootJob.getJSONArray("tenantlist");
                JSONObject job = tenantArray.getJSONObject(0);
                JSONArray toplist = job.getJSONArray("toplist");
                String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");

                for (int i = 0; i < toplist.length(); i++) {
                    try {
                        JSONObject o = toplist.getJSONObject(i);
                        String toplistName = getDataFromJson(o, "name");
                        String toplistDescription = getDataFromJson(o, "description");
                        String toplistBaseUserID = getDataFromJson(o, "base_user_id");

                        Conversation conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, toplistBaseUserID + "|" + ryudid, toplistName);
                        conversation.setTop(true);

                        if (!StringUtil.isEmpty(toplistDescription)) {
                            toplistName = toplistDescription;
                        }

                        conversation.setPullConversationContent(toplistName);
                        conversation.setIsforceTop(true);
                        resultList.add(conversation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For server addresses that pass the check below, one more forced-top conversation is
            // put at index 0, ahead of all configured ones.
            if (WeaverApplication.application != null) {
                if (WeaverApplication.application.getServerAddress().contains("8083")) {
                    String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");

                    Conversation conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, "eteams|" + ryudid, "ET\u6d88\u606f\u5217\u8868");
                    conversation.setTop(true);
                    conversation.setIsforceTop(true);
                    conversation.setPullConversationContent("eteams-消息");
                    resultList.add(0, conversation);
                }
            }

            return resultList;
        }

        return null;
    }

    /**
     * Starts a new Timer that polls each agent's unread count. The period is the smallest non-zero
     * count_cycle, in seconds. Example: cycles 30, 10 and 0 give 10 s, and a result of 0 falls
     * back to 60 s. The first run comes after 50 ms. The Timer is returned so that its owner can
     * cancel it.
     */
    public static Timer initAndStartTimer(final Context context,
                                         final CopyOnWriteArrayList<Map<String, String>> reqSystemChatUnread,
                                         final Timer timer) {
        long period = 0;
        long value = 0;

        for (int i = 0; i < reqSystemChatUnread.size(); i++) {
            try {
                Map<String, String> map = reqSystemChatUnread.get(i);
                String countCycle = map.get("count_cycle");//多少秒更新一次

                if (StringUtil.isNotEmpty(countCycle)) {
                    long countCycleLong = NumberUtils.toLong(countCycle, 0);

                    // The first entry seeds the value. Later entries replace it only when they are
                    // non-zero and not larger, or when the value is still 0.
                    if (i == 0) {
                        value = countCycleLong;
                    } else if ((value == 0 || value >= countCycleLong) && countCycleLong != 0) {
                        value = countCycleLong;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new Timer is always created and returned; its task cancels that Timer once the
        // isLogOut preference reads true.
        final Timer finalChatUnreadTimer2 = new Timer();

        if (value == 0) {
            period = 60;
        } else {
            period = value;
        }

        finalChatUnreadTimer2.schedule(new TimerTask() {
            @Override
            public void run() {

                try {
                    boolean logout = WeaverApplication.mPref.getBoolean("isLogOut", false);

                    if (logout) {
                        finalChatUnreadTimer2.cancel();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each run polls every agent synchronously on the timer thread and posts a
                // SpecialConversationEvent for "<base_user_id>|<ryudid>" with the count, or 0 when
                // it is not a number; an errcode other than "0" or a failed request skips that
                // agent. The list is read by index on every run, so later changes to it take
                // effect on the next run.
                try {
                    String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                    String bindConversationID;

                    for (int i = 0; i < reqSystemChatUnread.size(); i++) {
                        Map<String, String> map = reqSystemChatUnread.get(i);
                        String agentID = map.get("agentid");
                        String baseUserID = map.get("base_user_id");
                        String tenantCorpID = map.get("tenant_corpid");
                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/agent/client/link/count?corpid=" + tenantCorpID + "&agentid=" + agentID + "&em_client_type=3";

                        try {
                            JSONObject jsonObject = OkHttpHelper.getInstance(context).getAndGetJsonWithSingleHttpClient(url);

                            if (jsonObject != null) {
                                if (MessageUtils.getDataFromJson(jsonObject, "errcode").equals("0")) {
                                    String count = MessageUtils.getDataFromJson(jsonObject, "count");
                                    bindConversationID = baseUserID + "|" + ryudid;

                                    RongContext.getInstance().getEventBus().post(new Event.SpecialConversationEvent(bindConversationID, NumberUtils.toInt(count, 0)));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50, period * 1000);
        return finalChatUnreadTimer2;
    }

    public static void specialMsgTimer(Context context) {
        // Registers a timer entry through RongContext.addTimerData for each first-tenant toplist
        // entry whose count_type is "2", passing its count_cycle, agentid and base_user_id
        // together with the tenant's corp id. Nothing happens without top_info.
        if (WeaverApplication.top_info != null) {
            JSONArray toplist = null;
            String corpID = null;

            try {
                JSONObject rootJob = WeaverApplication.top_info;
                JSONArray tenantArray = rootJob.getJSONArray("tenantlist");
                JSONObject job = tenantArray.getJSONObject(0);
                corpID = getDataFromJson(job, "tenant_corpid");
                toplist = job.getJSONArray("toplist");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (toplist != null && toplist.length() > 0) {
                for (int i = 0; i < toplist.length(); i++) {
                    try {
                        JSONObject o = toplist.getJSONObject(i);
                        String toplistCountType = getDataFromJson(o, "count_type");

                        if ("2".equals(toplistCountType)) {//count_type 为 2 时单独定时获取
                            String toplistCountCycle = getDataFromJson(o, "count_cycle");
                            String agentID = getDataFromJson(o, "agentid");
                            String toplistBaseUserID = getDataFromJson(o, "base_user_id");

                            try {//添加定时更新
                                RongContext.getInstance().addTimerData(context, toplistCountType, toplistCountCycle, agentID, corpID, toplistBaseUserID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void createDiscussionOrPluginActivity(Context mContext, String url) {
        // Starts discussion creation from the people selected in HrmManager, and does nothing when
        // none are selected. ResendListActivity.createDiscussionMap is cleared unless the caller
        // is that activity.
        if (!(mContext instanceof ResendListActivity)) {
            ResendListActivity.createDiscussionMap = null;
        }
        Map<String, Node> data = HrmManager.getManager().getData();

        if (data == null || data.values().isEmpty()) {
            return;
        }

        // With see_history set, each selected key plus "|<ryudid>" (ryudid lowercased), and the
        // lowercased current id when not already present, are checked against existing discussions
        // first. More than 10 ids skip the check and open the create screen directly: 9 selected
        // plus the current user make 10 and are checked, 10 plus the user make 11 and are not.
        if (StringUtil.isNotEmpty(Constants.see_history)) {
            String ryudId = RongContext.getInstance().sharedPreferences.getString("ryudid", "").toLowerCase();
            String currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").toLowerCase();

            List<String> list = new ArrayList<>();
            boolean isHasCurrentUserId = false;

            for (String str : data.keySet()) {
                String finalStr = str + "|" + ryudId;
                list.add(finalStr);

                if (finalStr.equals(currentUserId)) {
                    isHasCurrentUserId = true;
                }
            }

            if (!isHasCurrentUserId) {
                list.add(currentUserId);
            }


            if (list.size() > 10) {
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                try {
                    Uri uri = Uri.parse("weaver://" + mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("createDiscussion")
                            .appendQueryParameter("ids", ids.toString())
                            .appendQueryParameter("names", names.toString())
                            .appendQueryParameter("server", url)
                            .build();

                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.setClass(mContext, CreateDiscussionActivity.class);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ConversationSetActivity callers are finished after the next screen opens, on
                // every path through this method.
                if (mContext instanceof ConversationSetActivity) {
                    ((ConversationSetActivity) mContext).finish();
                }
                return;
            }

            // A loading dialog covers the XMPP lookup and is dismissed on both success and
            // failure.
            final Dialog dialog = ActivityUtil.createLoadingDialog(mContext, LanguageUtil.getText(mContext, "being_processed_please_wait"));
            dialog.show();

            XmppClient.getInstance().getDiscussionByIds(list, new OnMessageSendStatueCallBack() {

                @Override
                public void onScuccess(String s, Object object) {
                    JSONObject obj = (JSONObject) object;
                    JSONArray array = MessageUtils.getArrDataFromJson(obj, "allGroups");
                    ArrayList<Conversation> resultList = new ArrayList<Conversation>();

                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject job = array.getJSONObject(i);
                            String groupName = MessageUtils.getDataFromJson(job, "groupName");
                            String groupId = MessageUtils.getDataFromJson(job, "groupId");
                            String groupIconUrl = MessageUtils.getDataFromJson(job, "groupIconUrl");
                            String lasttime = MessageUtils.getDataFromJson(job, "lasttime");
                            String msgContent = MessageUtils.getDataFromJson(job, "msgContent");

                            Conversation conversation = Conversation.obtain(Conversation.ConversationType.DISCUSSION, groupId, groupName);
                            conversation.setPortraitUrl(groupIconUrl);

                            conversation.setSentTime(NumberUtils.toLong(lasttime, 0));
                            conversation.setDraft(msgContent);
                            resultList.add(conversation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // Found discussions go as Parcelable "exist_groups" to
                    // CreateDiscussionPluginActivity, each with its last message text set as
                    // draft; an empty result or a failed lookup opens the create screen instead.
                    // On every path the ids and names query parameters are the text of empty
                    // lists.
                    if (!resultList.isEmpty()) {
                        //已经存在讨论组
                        Intent intent = new Intent(mContext, CreateDiscussionPluginActivity.class);
                        intent.putParcelableArrayListExtra("exist_groups", resultList);
                        mContext.startActivity(intent);

                        if (mContext instanceof ConversationSetActivity) {
                            ((ConversationSetActivity) mContext).finish();
                        }
                    } else {
                        //初次创建讨论组
                        List<String> ids = new ArrayList<String>();
                        List<String> names = new ArrayList<String>();
                        try {
                            Uri uri = Uri.parse("weaver://" + mContext.getApplicationInfo().processName).buildUpon()
                                    .appendPath("createDiscussion")
                                    .appendQueryParameter("ids", ids.toString())
                                    .appendQueryParameter("names", names.toString())
                                    .appendQueryParameter("server", url)
                                    .build();

                            Intent intent = new Intent();
                            intent.setData(uri);
                            intent.setClass(mContext, CreateDiscussionActivity.class);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mContext instanceof ConversationSetActivity) {
                            ((ConversationSetActivity) mContext).finish();
                        }
                    }
                }

                @Override
                public void onFailed(String arg0, Object arg1) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    //创建讨论组
                    List<String> ids = new ArrayList<String>();
                    List<String> names = new ArrayList<String>();
                    try {
                        Uri uri = Uri.parse("weaver://" + mContext.getApplicationInfo().processName).buildUpon()
                                .appendPath("createDiscussion")
                                .appendQueryParameter("ids", ids.toString())
                                .appendQueryParameter("names", names.toString())
                                .appendQueryParameter("server", url)
                                .build();

                        Intent intent = new Intent();
                        intent.setData(uri);
                        intent.setClass(mContext, CreateDiscussionActivity.class);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mContext instanceof ConversationSetActivity) {
                        ((ConversationSetActivity) mContext).finish();
                    }
                }
            });
        } else {
            //创建讨论组
            List<String> ids = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            try {
                Uri uri = Uri.parse("weaver://" + mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("createDiscussion")
                        .appendQueryParameter("ids", ids.toString())
                        .appendQueryParameter("names", names.toString())
                        .appendQueryParameter("server", url)
                        .build();

                Intent intent = new Intent();
                intent.setData(uri);
                intent.setClass(mContext, CreateDiscussionActivity.class);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mContext instanceof ConversationSetActivity) {
                ((ConversationSetActivity) mContext).finish();
            }
        }
    }

    public static List<String> getSeeHistoryCount() {
        // Splits Constants.see_history on commas into a list in the same order, so "10,20" gives
        // ["10","20"]; an empty setting gives null.
        if (StringUtil.isNotEmpty(Constants.see_history)) {
            String historyCount[] = Constants.see_history.split(",");
            List<String> countList = new ArrayList<>();
            for (int i = 0; i < historyCount.length; i++) {
                String string = historyCount[i];
                countList.add(string);
            }
            return countList;
        }

        return null;
    }

    public static SpannableString initSingleSpanView(final Context context, String content, Map<String, String> map) {
        // Colours and links the first occurrence of each map value in content, and clicking it
        // opens the person card for that entry's key, which needs context to be an Activity. A
        // value absent from content gives start -1 and setSpan throws, so every value must occur
        // in content. Underlines are turned off.
        SpannableString spannableString = new SpannableString(content);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            final String key = entry.getKey();
            String value = entry.getValue();
            int start = content.indexOf(value);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#48BAF3")), start, start + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    try {
                        WeaverUtil.openPersonCard(((Activity) context), RongContext.getInstance().getCurrentServiceUrl(), key, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            spannableString.setSpan(clickableSpan, start, start + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Checks a TextMessage against the configured word list, where full-width commas count as
     * commas, ignoring case. The first matching word decides: dealtype 1 shows a toast naming it
     * and returns false, and any other dealtype masks every occurrence of that word with as many
     * asterisks and returns true. Example: words "abc,xy" and text "An ABC and xy" give "An ***
     * and xy". Other content, a disabled filter and exceptions return true.
     */
    public static boolean dealSensitive(io.rong.imlib.model.MessageContent messageContent) {
        try {
            if (messageContent instanceof TextMessage) {//发送消息时替换敏感词
                String txtContent = ((TextMessage) messageContent).getContent().toLowerCase();

                if (!Constants.sensitive_word_filter || TextUtils.isEmpty(Constants.sensitive_word_content)) {
                    return true;    //未启用敏感词检测则不执行之后逻辑
                }

                String[] sensitiveArray = Constants.sensitive_word_content.replace("，", ",").split(",");
                int hasSensitiveIndex = -1;

                for (int i = 0; i < sensitiveArray.length; i++) {
                    if (!TextUtils.isEmpty(sensitiveArray[i]) && txtContent.contains(sensitiveArray[i].toLowerCase())) {
                        hasSensitiveIndex = i;
                        break;
                    }
                }

                if (hasSensitiveIndex != -1) {
                    if (Constants.sensitive_word_dealtype == 1) {
                        ActivityUtil.DisplayToast(WeaverApplication.application,
                                "您发送的内容中包含:" + sensitiveArray[hasSensitiveIndex] + ",禁止发送");
                        return false;
                    } else if (!TextUtils.isEmpty(sensitiveArray[hasSensitiveIndex])) {
                        StringBuffer replaceStringBuffer = new StringBuffer();

                        for (int i = 0; i < sensitiveArray[hasSensitiveIndex].length(); i++) {
                            replaceStringBuffer.append("*");
                        }

                        txtContent = ((TextMessage) messageContent).getContent().replaceAll("(?iu)" + Pattern.quote(sensitiveArray[hasSensitiveIndex]), replaceStringBuffer.toString());    //发送替换后的内容
                        ((TextMessage) messageContent).setContent(txtContent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Runs the same first-match check as dealSensitive on plain text and returns true only when a
     * word matches and dealtype is 1; it shows no toast itself. Empty text or a disabled filter
     * gives false.
     */
    public static boolean isContainsSenAndToast(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            String txtContent = content.toLowerCase();

            if (!Constants.sensitive_word_filter || TextUtils.isEmpty(Constants.sensitive_word_content)) {
                return false;    //未启用敏感词检测则不执行之后逻辑
            }

            String[] sensitiveArray = Constants.sensitive_word_content.replace("，", ",").split(",");
            int hasSensitiveIndex = -1;

            for (int i = 0; i < sensitiveArray.length; i++) {
                if (!TextUtils.isEmpty(sensitiveArray[i]) && txtContent.contains(sensitiveArray[i].toLowerCase())) {
                    hasSensitiveIndex = i;
                    break;
                }
            }

            if (hasSensitiveIndex != -1) {
                if (Constants.sensitive_word_dealtype == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sums unread counts and finds the latest conversation time over the conversation list
     * adapter. type "0" covers every conversation except "a_" and "s_" targets, "1" covers only
     * those, and any other type returns zeros.
     */
    public static Map<String, Object> getMessageUnreadCountAndLastTime(String type) {
        Map<String, Object> map = new ConcurrentHashMap<String, Object>();

        final ConversationListAdapter mAdapter = RongContext.getInstance().getConversationListAdapter();
        int count = mAdapter.getItemCount();
        long lastTime = 0;
        int totalCount = 0;

        for (int i = 0; i < count; i++) {
            UIConversation uiConversation = mAdapter.getItem(i);
            String targetId = uiConversation.getConversationTargetId();
            long temp;

            if ("0".equals(type)) {//instant
                if (targetId.startsWith("a_") || targetId.startsWith("s_")) {
                    continue;
                }
                int UnReadMessageCount = uiConversation.getUnReadMessageCount();
                temp = uiConversation.getUIConversationTime();

                totalCount += UnReadMessageCount;

                if (temp > lastTime) {
                    lastTime = temp;
                }
            } else if ("1".equals(type)) {
                if (!targetId.startsWith("a_") && !targetId.startsWith("s_")) {
                    continue;
                }

                int UnReadMessageCount = uiConversation.getUnReadMessageCount();
                temp = uiConversation.getUIConversationTime();

                totalCount += UnReadMessageCount;

                if (temp > lastTime) {
                    lastTime = temp;
                }
            }
        }

        map.put("unreadCount", totalCount);
        map.put("lastTime", lastTime);
        return map;
    }

    /**
     * Only the first id in list is examined: its MMKV flag becomes "1" when the read array is not
     * empty and "0" otherwise, and the whole response goes to the callback. With a null callback
     * the flag is not written; failures report PARAMETER_ERROR.
     */
    public static void getConversationLastMessageReadStatus(final List<String> list, final RongIMClient.ResultCallback callback) {
        XmppClient.getInstance().getMessageUnreadInfoData(list, new OnMessageSendStatueCallBack() {

            @Override
            public void onScuccess(String s, Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                JSONObject object = MessageUtils.getJSONFromJson(jsonObject, list.get(0));

                JSONArray read = MessageUtils.getArrDataFromJson(object, "read");
                MessageUtils.getArrDataFromJson(object, "unread");

                List<String> readIdlist = getArrayToList(read);

                if (callback != null) {
                    if (readIdlist.isEmpty()) {
                        setMMKV_data(list.get(0), "0");
                        callback.onSuccess(jsonObject);
                    } else {
                        setMMKV_data(list.get(0), "1");
                        callback.onSuccess(jsonObject);
                    }
                }
            }

            @Override
            public void onFailed(String messageId, Object obj) {
                if (callback != null) {
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
                }
            }
        });
    }

    /**
     * Reads from the default MMKV instance; in this class keys are message uuids holding "0"/"1"
     * read flags, or private target ids holding the msgid of the last own message.
     */
    public static String getMMKV_value(String key) {
        return MMKV.defaultMMKV().decodeString(key);
    }

    /**
     * Writes to the default MMKV instance, replacing any earlier value for the same key.
     */
    public static void setMMKV_data(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }
}
