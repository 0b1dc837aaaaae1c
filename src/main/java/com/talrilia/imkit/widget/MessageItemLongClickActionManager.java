/*
 * Keeps two ordered lists of long-press menu actions for chat messages and hands out the subset
 * whose filter accepts a given message. Callers get the shared instance from getInstance() and
 * must call init() once before adding, removing or querying, because both lists start as null and
 * init() is what fills them with the built-in actions. The main list holds voice-to-text, forward,
 * peg, withdraw, copy, delete and save-to-cloud actions, and callers can add to it later. The
 * second list is separate and by default holds only a text-copy action. Each action pairs a
 * filter, which decides whether it is shown, with a listener that runs when it is picked; the
 * listener's boolean result reports whether it handled the message.
 */
package com.talrilia.imkit.widget;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.AudioPlayManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.activity.VoiceToTextActivity;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.widget.provider.VoiceMessageItemProvider;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.ExtensionMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.NewRichContentMessage;
import com.talrilia.message.NoticeMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoiceMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;
import com.talrilia.message.VoteMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.AddDingWorkActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MessageItemLongClickActionManager {
    /**
     * Main action list in display order; null until init() runs, and every add, remove and query
     * on it depends on that.
     */
    private List<MessageItemLongClickAction> messgeItemLongClickActions;
    /**
     * The one reply action and the one multi-select action registered through their dedicated
     * adders, kept so that registering a new one removes the old one first.
     */
    MessageItemLongClickAction replyItemAction, moreChoseItemAction;

    /**
     * The Holder class is loaded only on first access, so the instance is created lazily, and the
     * JVM's class initialisation makes that creation happen only once across threads.
     */
    public static MessageItemLongClickActionManager getInstance() {
        return Holder.inst;
    }

    private static class Holder {
        static MessageItemLongClickActionManager inst = new MessageItemLongClickActionManager();
    }

    /**
     * Callback shape for a long press on a "unite" item; it carries the item's content and message
     * along with the view and position.
     */
    public interface uniteMessageItemLongClickListener {
        void uniteMessageItemLongClickListener(View v, int position, MessageContent messageContent, UIMessage message);
    }

    /**
     * Second list of actions, queried by getUniteMessageItemLongClickActions; null until init()
     * runs.
     */
    private List<MessageItemLongClickAction> uniteMessageItenLongClickActions;

    private MessageItemLongClickActionManager() {
    }

    /**
     * Idempotent: each list is created and filled only while it is still null, so repeated calls
     * neither duplicate the built-in actions nor drop actions added later.
     */
    public void init() {
        if (messgeItemLongClickActions == null) {
            messgeItemLongClickActions = new ArrayList<MessageItemLongClickAction>();
            initCommonMessageItemLongClickActions();
        }
        if (uniteMessageItenLongClickActions == null) {
            uniteMessageItenLongClickActions = new ArrayList<MessageItemLongClickAction>();
            initUniteMessageItemLongClickActions();
        }
    }

    /**
     * Returns the live list itself, not a copy, so changes made by the caller change the menu for
     * everyone.
     */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions() {
        return messgeItemLongClickActions;
    }

    public void addMessageItemLongClickAction(MessageItemLongClickAction action) {
        addMessageItemLongClickAction(action, -1);
    }

    /**
     * Ensures at most one reply action is present: an earlier one is removed before the new one is
     * appended at the end.
     */
    public void addReplyItemLongClickAction(MessageItemLongClickAction action) {
        if (replyItemAction != null) {
            removeMessageItemLongClickAction(replyItemAction);
        }
        replyItemAction = action;
        addMessageItemLongClickAction(action, -1);
    }

    /**
     * Same single-slot replacement as the reply action, for the multi-select action.
     */
    public void addMoreChoseItemLongClickAction(MessageItemLongClickAction action) {
        if (moreChoseItemAction != null) {
            removeMessageItemLongClickAction(moreChoseItemAction);
        }
        moreChoseItemAction = action;
        addMessageItemLongClickAction(action, -1);
    }


    /**
     * Removes any equal entry before inserting, so an action never appears twice. A negative index
     * appends. Removal happens first, so indices refer to the shortened list: with [A,B,C], adding
     * A at 2 gives [B,C] and then [B,C,A]. An index beyond the shortened size makes List.add throw
     * IndexOutOfBoundsException.
     */
    public void addMessageItemLongClickAction(MessageItemLongClickAction action, int index) {
        if (messgeItemLongClickActions.contains(action))
            messgeItemLongClickActions.remove(action);
        if (index < 0)
            messgeItemLongClickActions.add(action);
        else
            messgeItemLongClickActions.add(index, action);
    }

    /**
     * 添加联合item的长按事件
     *
     * @param action
     */
    public void addUniteMessageItemLongClickAction(MessageItemLongClickAction action) {
        // Same de-duplication as the main list, but always appends; there is no position argument.
        if (uniteMessageItenLongClickActions.contains(action))
            uniteMessageItenLongClickActions.remove(action);
        uniteMessageItenLongClickActions.add(action);
    }

    public void removeMessageItemLongClickAction(MessageItemLongClickAction action) {
        messgeItemLongClickActions.remove(action);
    }

    /**
     * 移除多选项
     * @param context
     */
    public void removeMessageLongClickUniteItem(Context context) {
        // Any exception, including a null list before init(), is caught and only printed, so the
        // call fails silently.
        try {
            // The iterator's own remove is used so entries can be dropped while the list is being
            // walked.
            for (Iterator<MessageItemLongClickAction> iterator = messgeItemLongClickActions.iterator(); iterator.hasNext(); ) {
                MessageItemLongClickAction messageItemLongClickAction = iterator.next();
                String title = messageItemLongClickAction.getTitle(context);
                // Matches on the localized "more_select" title, ignoring case, so every action
                // whose title equals it is removed, whoever registered it.
                if (LanguageUtil.getText(context, "more_select").equalsIgnoreCase(title))
                    iterator.remove();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh list on each call and keeps registration order. Example: a sent text message
     * within the withdraw time limit, with ding_chat and del_msg on and copying allowed, yields
     * forward, peg, withdraw, copy and delete; the voice and file actions drop out.
     */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> actions = new ArrayList<>();
        for (MessageItemLongClickAction action : messgeItemLongClickActions) {
            if (action.filter(message))
                actions.add(action);
        }

        return actions;
    }

    public List<MessageItemLongClickAction> getUniteMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> actions = new ArrayList<>();
        for (MessageItemLongClickAction action : uniteMessageItenLongClickActions) {
            if (action.filter(message))
                actions.add(action);
        }

        return actions;
    }

    /**
     * Registers the only default "unite" action: it copies a text message's content, and it is
     * offered only for TextMessage content.
     */
    private void initUniteMessageItemLongClickActions() {
        MessageItemLongClickAction copyAction = new MessageItemLongClickAction.Builder()
                .title(LanguageUtil.getText(RongContext.getInstance(),"rc_dialog_item_message_copy"))
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        MessageContent content = message.getContent();
                        if (content instanceof TextMessage) {
                            // Returning true marks the press as handled; any other content type
                            // returns false and nothing is copied.
                            clipboard.setText(((TextMessage) content).getContent());
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        if (message.getContent() instanceof TextMessage) {     //不限制复制时间
                            return true;
                        } else {
                            return false;
                        }

                    }
                })

                .build();
        addUniteMessageItemLongClickAction(copyAction);
    }


    /**
     * Registers the built-in actions; the order of the add calls below is the order in which the
     * menu lists them.
     */
    private void initCommonMessageItemLongClickActions() {
        MessageItemLongClickAction recognizeItemAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.voice_2_txt)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        Intent intent = new Intent(context, VoiceToTextActivity.class);
                        // The unchecked cast depends on the filter below, which shows this action
                        // only for VoiceMessage content.
                        VoiceMessage content = (VoiceMessage) message.getContent();
                        intent.putExtra("voice_uri", content.getUri());
                        String voiceMsgExtra = content.getExtra();
                        String msgId = null;
                        // The voice message's extra is JSON carrying "msg_id"; if parsing fails,
                        // msgId stays null and is still put into the intent.
                        try {
                            JSONObject jsonObject = new JSONObject(voiceMsgExtra);
                            msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("msg_id", msgId);
                        context.startActivity(intent);

                        // 收到的未听语音标记为已听
                        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE
                                && !message.getReceivedStatus().isListened()) {
                            // Opening the transcript counts as listening, so a received voice
                            // message not yet heard is marked heard in memory before the status is
                            // stored.
                            message.getReceivedStatus().setListened();
                            MessageUtils.checkReciveMsgReadStatus(msgId, message, content);
                            // A non-zero message id means the message is in the local store and is
                            // updated by that id; otherwise the server msg_id plus the target id
                            // identify it.
                            if (message.getMessageId() != 0) {
                                RongIM.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(), message.getMessageDirection(), msgId, null);
                            } else {
                                RongIM.getInstance().setMessageReceivedStatus(msgId, message.getTargetId(), message.getReceivedStatus(), message.getMessageDirection(), null);
                            }
                            // Assumes the pressed view's tag is the voice item's ViewHolder; the
                            // unread dot is hidden at once instead of waiting for a list refresh.
                            VoiceMessageItemProvider.ViewHolder holder = (VoiceMessageItemProvider.ViewHolder) view.getTag();
                            holder.unread.setVisibility(View.GONE);
                            // Other parts of the UI learn from this event that the message has
                            // been listened to.
                            RongContext.getInstance().getEventBus().post(new Event.MessageListenedEvent(message.getConversationType(), message.getTargetId(), message.getMessageId()));
                        }

                        return true;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {

                    @Override
                    public boolean filter(UIMessage message) {
                        if (message.getContent() instanceof VoiceMessage) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).build();
        addMessageItemLongClickAction(recognizeItemAction);

        //消息转发
        MessageItemLongClickAction transmitAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.relay_the_message)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        // A failure while building or starting the forward screen is only printed;
                        // the listener still returns true.
                        try {
                            Intent intent = new Intent();
                            intent.setClass(context, ResendListActivity.class);
                            intent.putExtra("disscussTargetid", message.getTargetId());
                            intent.putExtra("content_msg", message.getContent());
                            context.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {

                    @Override
                    public boolean filter(UIMessage message) {
                        MessageContent content = message.getContent();
                        // Forwarding is hidden for notification, vote, extension, shake and
                        // unknown content; every other message type can be forwarded.
                        if (content instanceof CommonNotifyMsg || content instanceof VoteMessage || content instanceof ExtensionMessage
                                || content instanceof ShakeMessage || content instanceof UnknownMessage || content instanceof DiscussionNotificationMessage
                                || content instanceof InformationNotificationMessage)
                            return false;

                        return true;
                    }
                })
                .build();
        addMessageItemLongClickAction(transmitAction);


        MessageItemLongClickAction addDindan = new MessageItemLongClickAction
                .Builder()
                .titleResId(R.string.peg)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {

                    @Override
                    public boolean onMessageItemLongClick(Context context, View view,
                                                          UIMessage message) {
                        // Both the message content and its local id, as a string, go to the peg
                        // screen.
                        Intent intent = new Intent(context, AddDingWorkActivity.class);
                        intent.putExtra("message", message.getContent());
                        // The next line casts the context to Activity and starts the screen for a
                        // result with request code 101, so the caller's onActivityResult can tell
                        // this result apart; a non-Activity context fails at that cast.
                        intent.putExtra("local_id", "" + message.getMessageId());
                        ((Activity) context).startActivityForResult(intent, 101);

                        return true;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {

                    @Override
                    public boolean filter(UIMessage message) {
                        // Only sent text messages qualify. A message that AndroidEmoji.isEmoji
                        // accepts is always hidden; otherwise the global ding_chat switch decides.
                        if (message.getContent() instanceof TextMessage
                                && message.getMessageDirection() == Message.MessageDirection.SEND) {
                            return AndroidEmoji.isEmoji(((TextMessage) message.getContent()).getContent())
                                    ? false : Constants.ding_chat;
                        } else
                            return false;
                    }
                }).build();
        addMessageItemLongClickAction(addDindan);


        //撤回消息
        MessageItemLongClickAction withdrawAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.with_draw)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View v, final UIMessage message) {


                        // The udid identifies the message across the conversation. Without one the
                        // action does nothing and returns false.
                        final String udid = MessageUtils.getMessageUdid(message.getContent());
                        if (StringUtil.isNotEmpty(udid)) {

                            String informationMessageStr = "";
                            // The notice text is the current user's name followed by the localized
                            // "withdrew" phrase; if reading the config throws, a generic localized
                            // text is used instead.
                            try {
                                informationMessageStr = WeaverApplication.config.contacts.userName+ " " +LanguageUtil.getText(WeaverApplication.application,"someone_withdrew_message");

                            } catch (Exception e) {
                                e.printStackTrace();
                                informationMessageStr = LanguageUtil.getText(context, "withdrew_message");
                            }
                            final InformationNotificationMessage informationNotificationMessage =
                                    InformationNotificationMessage.obtain(informationMessageStr);
                            // The notice's extra carries the udid, so it can be matched to the
                            // message it replaces.
                            informationNotificationMessage.setExtra(ActivityUtil.setJsonStr(udid));

                            // The local store is rewritten first; the cache and the network send
                            // below happen only if this update reports success, and the listener
                            // still returns true when it does not.
                            if (MessageDatabaseManager.getInstance().updateMessageForWithDraw(informationNotificationMessage,
                                    udid, message.getTargetId())) {

                                if(message.getContent() instanceof TextMessage){
                                    Map<Long, String> textMap = new HashMap<>();
                                    // The withdrawn text is cached under its udid, keyed by the
                                    // time of the withdrawal; non-text content is not cached.
                                    textMap.put(System.currentTimeMillis(), ((TextMessage)message.getContent()).getContent()); //将撤回的text放入map缓存.
                                    RongContext.getInstance().withdrawCache.put(udid,textMap);
                                }

                                // The notice is then sent to the same conversation so the other
                                // side learns of the withdrawal.
                                RongIM.getInstance().sendMessage(message.getConversationType(), message.getTargetId(),
                                        informationNotificationMessage, null, null, new RongIMClient.SendMessageCallback() {
                                            @Override
                                            public void onSuccess(Integer integer) {
                                                // 发送成功后删除该条消息并刷新消息列表
                                                int[] messageIds = {integer};
                                                // The sent notice's own copy, identified by the id
                                                // the callback reports, is deleted locally, because
                                                // the store already shows the notice in place of the
                                                // original message.
                                                RongIM.getInstance().deleteMessages(messageIds);
                                                // The refresh event carries the notice and the
                                                // original message's local id, so the message list
                                                // can swap one for the other.
                                                RongContext.getInstance().getEventBus().post(new Event.OnRefreshMessageListEvent(
                                                        informationNotificationMessage, "" + message.getMessageId()));
                                            }

                                            @Override
                                            public void onError(Integer integer, io.rong.imlib.RongIMClient.ErrorCode errorCode) {
                                                // The notice did not reach the other side, which still shows the message.
                                                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "Send_failed"));
                                            }
                                        });
                            }

                            return true;
                        }
                        return false;
                    }
                }).showFilter(new MessageItemLongClickAction.Filter() {

                    @Override
                    public boolean filter(UIMessage message) {                    //撤回的过滤
                        MessageContent content = message.getContent();
                        // Notification, shake, extension and vote content can never be withdrawn,
                        // and received messages of any kind can't be withdrawn either.
                        if (content instanceof CommonNotifyMsg || content instanceof ShakeMessage || content instanceof ExtensionMessage
                                || content instanceof VoteMessage) {
                            return false;
                        } else {
                            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                                // A revoke_limit of "-1" turns the time check off for sent
                                // messages.
                                if ("-1".equals(Constants.revoke_limit)) {
                                    return true;        //不限制撤回时间

                                } else {
                                    long millisCur = System.currentTimeMillis();
                                    long millisSent = message.getSentTime();
                                    // revoke_limit is in seconds. Example: "120" gives 120000 ms,
                                    // so a message sent 100000 ms ago passes and one sent 130000
                                    // ms ago does not. Text that is not a number becomes 0 through
                                    // NumberUtils.toLong, which hides the action for any message
                                    // with a sent time in the past.
                                    long millisDiff = NumberUtils.toLong(Constants.revoke_limit) * 1000;

                                    if ((millisCur - millisSent) <= millisDiff)
                                        return true;
                                    return false;
                                }

                            }
                            return false;
                        }
                    }
                })
                .build();
        addMessageItemLongClickAction(withdrawAction);


        MessageItemLongClickAction copyAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rc_dialog_item_message_copy)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        MessageContent content = message.getContent();
                        // Text and notice content are copied as is; the other branches pull one
                        // field out of JSON.
                        if (content instanceof TextMessage) {
                            clipboard.setText(((TextMessage) content).getContent());
                            return true;
                        } else if (content instanceof NoticeMessage) {
                            clipboard.setText(((NoticeMessage) content).getContent());
                            return true;
                        } else if (content instanceof NewRichContentMessage) { //图文消息复制url
                            try {
                                // For rich content only the "url" value from the extra JSON is
                                // copied; a parse failure is printed and the action still reports
                                // that it handled the press.
                                JSONObject jsonObject = new JSONObject(((NewRichContentMessage) content).getExtra());
                                String url = ActivityUtil.getDataFromJson(jsonObject, "url");
                                clipboard.setText(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return true;
                        } else if (content instanceof CommonNotifyMsg) {
                            try {
                                // The notify content is nested JSON: the "para" string is parsed
                                // again, its "ding" string is parsed again, and "content" is
                                // copied. A missing level gives "", which fails to parse and ends
                                // in the catch, still returning true.
                                String content1 = new JSONObject(((CommonNotifyMsg) content).getContent()).optString("para");
                                String ding = new JSONObject(content1).optString("ding");
                                String dingContent = new JSONObject(ding).optString("content");
                                clipboard.setText(dingContent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // The msg_no_copy config flag turns copying off for every message type.
                        if (WeaverApplication.config != null && WeaverApplication.config.msg_no_copy)
                            return false;

                        MessageContent content = message.getContent();
                        if (content instanceof TextMessage
                                || content instanceof CommonNotifyMsg
                                || content instanceof NoticeMessage || content instanceof NewRichContentMessage) {
                            return true;
                        }
                        return false;
                    }
                })

                .build();
        addMessageItemLongClickAction(copyAction);


        MessageItemLongClickAction deleteAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rc_dialog_item_message_delete)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(Context context, View view, UIMessage message) {
                        // If the voice message being deleted is the one now playing, playback is
                        // stopped first.
                        if (message.getMessage().getContent() instanceof VoiceMessage) {
                            Uri uri = ((VoiceMessage) message.getMessage().getContent()).getUri();
                            Uri currentUri = AudioPlayManager.getInstance().getPlayingUri();
                            if (currentUri != null && currentUri.equals(uri)){
                                AudioPlayManager.getInstance().stopPlay();
                            }
                        }

                        String udid = MessageUtils.getMessageUdid(message.getContent());

                        // Deletion is by udid: the local copy is removed and a "delmsg" operation
                        // is sent for the conversation. Without a udid nothing is deleted, but the
                        // press is still reported as handled.
                        if (StringUtil.isNotEmpty(udid)) {
                            RongIM.getInstance().deleteMessages(message.getTargetId(), new String[]{udid}, null);
                            MessageUtils.sendConversationOperation(message.getTargetId(), "delmsg", udid);
                        }


                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // The global del_msg switch hides delete for every message; otherwise only
                        // discussion, information and vote notices are exempt.
                        if (!Constants.del_msg)
                            return false;

                        MessageContent content = message.getContent();
                        if (content instanceof DiscussionNotificationMessage ||
                                content instanceof InformationNotificationMessage
                                || content instanceof VoteInfomationNotifyMessage)
                            return false;
                        return true;
                    }
                })
                .build();
        addMessageItemLongClickAction(deleteAction);


        MessageItemLongClickAction saveAction = new MessageItemLongClickAction.Builder()
                .titleResId(R.string.save_cloud)
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(final Context context, View view, final UIMessage message) {

                        // The upload request runs through EMobileTask.doAsync with a localized
                        // "processing" text; its result goes to the first callback and any
                        // exception to the second.
                        EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "processing"), new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                MessageContent content = message.getContent();
                                String mediaId = "";
                                // The cast depends on the filter, which shows this action only for
                                // FileMessage content. The file's server id is read from the
                                // "fileid" field of the extra JSON, and bad JSON throws into the
                                // error callback.
                                String extra =  ((FileMessage)content).getExtra();
                                JSONObject jsonTmp = new JSONObject(extra);
                                mediaId = ActivityUtil.getDataFromJson(jsonTmp, "fileid");

                                String url = WeaverApplication.application.getServerAddressNoEmp()
                                        + "/emp/api/media/cloudDisk?media_id=" + mediaId;
                                // Success needs a response whose "errcode" is "0"; a null response
                                // or any other code gives the failure toast.
                                JSONObject json = OkHttpHelper.getInstance(context).getAndGetJson(url);
                                if (json != null &&
                                        "0".equals(MessageUtils.getDataFromJson(json, "errcode")))
                                    return true;
                                return false;
                            }
                        }, new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean saveRs) {
                                if (saveRs)
                                    ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "save_success"));
                                else
                                    ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "save_failure"));
                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {
                                ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "save_failure"));
                            }
                        }, true, true);
                        // Returns true right away; the result is reported only later, through the
                        // toasts.
                        return true;
                    }
                })
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        MessageContent content = message.getContent();
                        if (content instanceof FileMessage)
                            return true;

                        return false;
                    }
                })
                .build();
        addMessageItemLongClickAction(saveAction);

    }


    /**
     * Returns null when jsonStr cannot be parsed, and "" when the key is absent or null.
     */
    public static String getStringFromJsonStr(String jsonStr, String key) {
        String rs = null;
        try {
            rs = getDataFromJson(new JSONObject(jsonStr), key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }

    /**
     * Turns the literal string "null" into "", so a JSON null and a string value of "null" give
     * the same result.
     */
    public static String getDataFromJson(JSONObject json, String key) {
        String rs = "";
        try {
            rs = getString(json, key);
            if ("null".equals(rs)) {
                rs = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rs;
    }


    /**
     * JSONObject.isNull is also true when the key is absent, so a missing key, a null value and a
     * null object all give "" without an exception.
     */
    public static String getString(JSONObject json, String key1) {
        String rs = "";
        if (json == null)
            return rs;
        try {
            if (json.isNull(key1)) {
                return rs;
            }

            rs = json.getString(key1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rs;
    }


}
