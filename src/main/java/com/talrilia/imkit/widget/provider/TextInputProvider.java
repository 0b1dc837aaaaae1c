/*
 * Drives the main text input area of a chat screen: it builds the input layout, sends typed text
 * (optionally prefixed by a quoted reply) and switches between the voice, picture, camera, emoji,
 * phrase and plugin panels through a row of six radio buttons. Shared state lives in a ViewHolder
 * stored as the InputView's tag, so onCreateView must run before the click, focus, text and draft
 * handlers, which all read that tag. Text and reply drafts are loaded when the view is created and
 * are saved or cleared on pause, switch and detach by runnables on the background executor, which
 * then post Draft events on the event bus. Picture, video and camera flows start other screens by
 * request code and finish in onActivityResult, which either opens the single-picture confirm
 * screen (code 101) or sends image or file messages. In non-private conversations, a cached mute
 * state can replace the input with a notice and block the toolbar buttons for users who are
 * neither the creator nor an admin.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.Interface.OnLibraryCallBackListener;
import com.zalmevel.platform.adapter.SwipeBaseAdapter;
import com.zalmevel.platform.bean.Bimp;
import com.zalmevel.platform.bean.Phase;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PopNoRecordProxy;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.common.CameraTool;
import com.talrilia.common.FileUtils;
import com.talrilia.common.RLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.ItemPicture;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongMentionManager;
import com.talrilia.imkit.activity.AddOrEditPhaseActivity;
import com.talrilia.imkit.activity.AnnotationWithZoneActivity;
import com.talrilia.imkit.activity.ManagerPhaseActivity;
import com.talrilia.imkit.activity.SelectOnePictureActivity;
import com.talrilia.imkit.activity.SelectPictureActivity;
import com.talrilia.imkit.activity.VideoRecordActivity;
import com.talrilia.imkit.fragment.MessageInputFragment;
import com.talrilia.imkit.model.Draft;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.widget.BottomTextView;
import com.talrilia.imkit.widget.CustomEmojiTab;
import com.talrilia.imkit.widget.DefaultEmojiTab;
import com.talrilia.imkit.widget.HorizontalListView;
import com.talrilia.imkit.widget.InputView;
import com.talrilia.imkit.widget.MessageItemLongClickAction;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.adapter.EmoticonTabAdapter;
import com.talrilia.message.TextMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.DraftType;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TextFontUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 文本输入区域Provider.
 */
public class TextInputProvider extends InputProvider.MainInputProvider implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
    private static final String TAG = "TextInputProvider";
    /**
     * Last text draft returned by the IM client for the current conversation; DraftRenderRunnable
     * sets it and onDetached resets it to null.
     */
    private String mDraft;
    /**
     * Input view this provider draws into; its tag holds the ViewHolder that nearly every method
     * reads. It is declared volatile, and the draft runnables read it from the background
     * executor.
     */
    volatile InputView mInputView;
    //图片选择界面的布局
    private PopupWindow window;
    /**
     * Discussion info copied from the shared cache by initDisableWordsView; isControl blocks
     * buttons only once this is non-null.
     */
    private Discussion mDiscussion;

    /**
     * The six toolbar buttons in fixed order: voice, photo, camera, emoji, phrase, add.
     * onCreateView fills the array, and until then its entries are null, so every loop over it
     * assumes the view has been created.
     */
    private RadioButton[] radioButtons = new RadioButton[6];

    public TextInputProvider(RongContext context) {
        super(context);
    }

    /**
     * Called when the input becomes visible again: it stores the view and conversation first,
     * because showLastPic reads both to sync discussion members and offer a recent photo.
     */
    @Override
    public void onInputResume(InputView inputView, Conversation conversation) {
        mInputView = inputView;
        setCurrentConversation(conversation);

        showLastPic(mInputView);
    }

    @Override
    public void onInputPause() {
        // Saves the current text and reply drafts when the input pauses, so they can be restored
        // by the draft renderers the next time the view is created.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        saveDraftText(holder);
    }


    @Override
    public void onAttached(final MessageInputFragment fragment, final InputView inputView){
        super.onAttached(fragment, inputView);
    }

    @Override
    public void onDetached() {
        // Drafts are saved before the holder's emoji adapter is dropped and before the provider
        // unregisters from the event bus, so the save still sees the current text and reply panel.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        saveDraftText(holder);
        mDraft = null;
        holder.mEmotionTabAdapter = null;

        RongContext.getInstance().getEventBus().unregister(this);
        super.onDetached();
    }

    /**
     * Persists both kinds of draft in the background. Non-empty editor text is saved as a text
     * draft, and empty text clears it. The quoted reply is saved as a reply draft only while its
     * panel is visible; otherwise the stored reply draft is cleared.
     */
    private void saveDraftText(ViewHolder holder) {
        //添加文本草稿内容
        if (holder.mEdit != null) {
            String content = holder.mEdit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                RongContext.getInstance().executorBackground(new SaveDraftRunnable(getCurrentConversation(), content));
            } else {
                RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
            }
        }
        //回复草稿
        if (holder.lel_reply.getVisibility() == View.VISIBLE) {
            // The reply panel's full quoted text, which may hold several accumulated quotes, is
            // saved as-is even when the typed text is empty.
            String content = holder.tev_reply.getText().toString();
            RongContext.getInstance().executorBackground(new SaveReplyDraft(getCurrentConversation(), content));
        } else {
            RongContext.getInstance().executorBackground(new CleanReplyDraft(getCurrentConversation()));
        }
    }

    /**
     * 切换到语音输入按钮的背景图片.
     *
     * @param context
     * @return 键盘样式图片
     */
    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_keyboard);
    }


    /**
     * 创建该输入区域布局方法.
     *
     * @param inflater   LayoutInflater inflater
     * @param container  The parent view that the returned view will be
     *                   eventually attached to.
     * @param inputView  输入区域的view
     * @return 该输入区域的view
     */
    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView) {
        // Inflates the input layout into the container and wires every view to this provider. An
        // existing ViewHolder from the input view's tag is reused, so a re-created layout updates
        // the same holder object that other methods read.
        View layout = inflater.inflate(R.layout.rc_wi_txt_provider, container);
        ViewHolder holder = (ViewHolder) inputView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
        }
        holder.mEdit = (EditText) layout.findViewById(android.R.id.edit);
        holder.mBack = layout.findViewById(R.id.rc_frame);
        holder.rc_layout = (LinearLayout) layout.findViewById(R.id.rc_layout);

        holder.tev_disable_words = (TextView) layout.findViewById(R.id.tev_disable_words);
        holder.tev_disable_words.setText(LanguageUtil.getText(layout.getContext(),"all_in_disable_words"));

        holder.lel_reply = (LinearLayout) layout.findViewById(R.id.lel_reply);
        holder.tev_reply  = (TextView) layout.findViewById(R.id.tev_reply);
        holder.img_delete  = (ImageView) layout.findViewById(R.id.img_delete);

        // Tapping the reply panel's delete icon hides the quote and clears the stored reply draft
        // through hideReplyView.
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplyView();
            }
        });
        // The holder is stored on the input view before any listener can fire, because every
        // click, focus and text handler reads it back with getTag.
        inputView.setTag(holder);
        // On each delete key press the cursor position goes to the mention manager so it can
        // handle deletion around a mention. Returning false lets the EditText still perform the
        // normal delete.
        holder.mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText editText = (EditText) view;
                    int selectionStart = editText.getSelectionStart();
                    RongMentionManager.getInstance().onDeleteClick(getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), editText, selectionStart);

                }
                return false;
            }
        });

        holder.mButton = (ImageView) layout.findViewById(android.R.id.button1);
        holder.mEdit.setOnFocusChangeListener(this);
        holder.mEdit.setOnClickListener(this);
        holder.mEdit.setOnLongClickListener(this);

        //按下回车键的发送按钮事件
        if (WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()+"enter_send", false)) {
            // With enter-to-send enabled in the per-server-and-user preference, the editor becomes
            // a single-line text field whose IME action key reads "send" instead of inserting a
            // newline.
            holder.mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.mEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
            final ViewHolder finalHolder = holder;
            holder.mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The preference is checked again at key press, so turning the option off
                    // later stops sending even though this listener stays attached. Blank text is
                    // ignored. Unlike the send button, this path does not prepend the reply quote.
                    try {
                        if (actionId == EditorInfo.IME_ACTION_SEND &&
                                StringUtil.isNotEmpty(finalHolder.mEdit.getText().toString()) &&
                                WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString()+"enter_send", false)) {
                            TextMessage textMessage = TextMessage.obtain(finalHolder.mEdit.getText().toString());
                            publish(textMessage);
                            // Clearing through both getText().clear() and setText("") empties the
                            // editor, and onTextChanged then switches the send icon back to its
                            // unsend state.
                            finalHolder.mEdit.getText().clear();
                            finalHolder.mEdit.setText("");
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        } else {
            // Without enter-to-send, no IME action is set, so the enter key behaves as the
            // keyboard's default.
            holder.mEdit.setImeOptions(EditorInfo.IME_NULL);
        }

        holder.mBack.setOnClickListener(this);
        mInputView = inputView;
        holder.mButton.setOnClickListener(this);
        // Both draft renderers run in the background. DraftRenderRunnable also attaches this
        // provider as the editor's TextWatcher, so text watching only begins after the stored
        // draft has been written into the editor.
        RongContext.getInstance().executorBackground(new DraftRenderRunnable(getCurrentConversation()));
        RongContext.getInstance().executorBackground(new ReplayDraftRender(getCurrentConversation()));
        // Registration is guarded because onCreateView can run again for the same provider, and
        // registering twice with the event bus would deliver each event twice.
        if (!RongContext.getInstance().getEventBus().isRegistered(this)) {
            RongContext.getInstance().getEventBus().register(this);
        }
        holder.new_input_voice = (RadioButton) layout.findViewById(R.id.new_input_voice);
        holder.new_input_voice.setOnClickListener(this);
        holder.new_input_photo = (RadioButton) layout.findViewById(R.id.new_input_photo);
        holder.new_input_photo.setOnClickListener(this);
        holder.new_input_cammer = (RadioButton) layout.findViewById(R.id.new_input_cammer);
        holder.new_input_cammer.setOnClickListener(this);
        // The photo and camera buttons' containers are shown only when the shared context enables
        // chat photos. Their listeners are attached either way.
        if (RongContext.getInstance().isChatPhoto()) {
            layout.findViewById(R.id.lel_new_input_photo).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.lel_new_input_cammer).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.lel_new_input_photo).setVisibility(View.GONE);
            layout.findViewById(R.id.lel_new_input_cammer).setVisibility(View.GONE);
        }
        holder.new_input_imogi = (RadioButton) layout.findViewById(R.id.new_input_imogi);
        holder.new_input_imogi.setOnClickListener(this);
        holder.new_input_phase = (RadioButton) layout.findViewById(R.id.new_input_phase);
        View ll_phase = layout.findViewById(R.id.ll_phase);
        // The phrase button gets its click listener only when phrases are enabled; otherwise its
        // container is hidden and the button stays inert.
        if (!Constants.has_phrase) {
            ll_phase.setVisibility(View.GONE);
        } else {
            ll_phase.setVisibility(View.VISIBLE);
            holder.new_input_phase.setOnClickListener(this);
        }
        holder.new_input_add = (RadioButton) layout.findViewById(R.id.new_input_add);
        holder.new_input_add.setOnClickListener(this);
        // The array order must match the button set used by isControl and bottomCheckedChanged.
        // Each loop unchecks all six, so a button missing here would keep its checked state.
        radioButtons[0] = holder.new_input_voice;
        radioButtons[1] = holder.new_input_photo;
        radioButtons[2] = holder.new_input_cammer;
        radioButtons[3] = holder.new_input_imogi;
        radioButtons[4] = holder.new_input_phase;
        radioButtons[5] = holder.new_input_add;

        // A new reply action is registered each time the view is created. This method does not
        // remove the previous one.
        addReplyAction();
        return layout;
    }



    /**
     * Builds the long-press "reply" action for message items and hands it to the long-click action
     * manager. The filter limits it to received text messages, and the listener turns the message
     * into a quoted block above the editor.
     */
    private void addReplyAction() {
        MessageItemLongClickAction.Builder builder = new MessageItemLongClickAction.Builder();
        MessageItemLongClickAction replyAction = builder.title(LanguageUtil.getText(RongContext.getInstance(), "doc_feedback_text")).actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
            @Override
            public boolean onMessageItemLongClick(Context context, View view, final UIMessage uiMessage) {
                // The cast is safe only because the filter below shows this action solely for
                // TextMessage content.
                String content = ((TextMessage) (uiMessage.getContent())).getContent();
                UserInfo userInfo = ActivityUtil.setUserInfo(uiMessage.getSenderUserId());
                // The quote is built as the sender's name, a colon, the message, a closing
                // bracket, a newline and a dashed separator line. For example, sender "Ann" with
                // text "hi" gives 「Ann: hi」 followed by a newline and "--------" and another
                // newline. An unknown sender gives an empty name.
                String replyContent = "「" + (userInfo != null ? userInfo.getName() : "") + ": " + content + "」\n--------\n";
                showReplyView(replyContent);
                // In discussions, replying also adds the original sender as a mention, so the sent
                // text notifies them.
                if (uiMessage.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    RongMentionManager.getInstance().mentionMember(uiMessage.getConversationType(), uiMessage.getTargetId(), uiMessage.getSenderUserId());
                }
                return true;
            }
        }).showFilter(new MessageItemLongClickAction.Filter() {
                          @Override
                          public boolean filter(UIMessage message) {
                              // Only received text messages qualify; sent messages and non-text
                              // content do not show the reply entry.
                              return (message.getContent() instanceof TextMessage && message.getMessageDirection() == Message.MessageDirection.RECEIVE);
                          }
                      }
        ).build();
        MessageItemLongClickActionManager.getInstance().addReplyItemLongClickAction(replyAction);
    }

    /**
     * Shows the reply panel with the given quote. Null or empty text returns without changing the
     * panel, which is how an empty stored reply draft leaves it hidden.
     */
    private void showReplyView(String replyText) {
        if (TextUtils.isEmpty(replyText)) {
            return;
        }
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        // New quotes are appended to any text already in the panel, so replying to two messages in
        // a row stacks both quotes, and both are sent together.
        String savedReply  = holder.tev_reply.getText().toString();
        replyText = savedReply + replyText;
        holder.lel_reply.setVisibility(View.VISIBLE);
        holder.tev_reply.setText(replyText);
    }

    /**
     * Hides and empties the reply panel and clears the stored reply draft. It is called after each
     * send and when the delete icon is tapped.
     */
    private void hideReplyView() {
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        holder.lel_reply.setVisibility(View.GONE);
        holder.tev_reply.setText("");
        RongContext.getInstance().executorBackground(new CleanReplyDraft(getCurrentConversation()));
    }

    /**
     * Returns the quoted text only while the panel is visible, otherwise an empty string, so a
     * hidden panel never leaks stale text into the next message.
     */
    private String getReplyContent() {
        String replyContent = "";
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (holder.lel_reply.getVisibility() == View.VISIBLE) {
            replyContent = holder.tev_reply.getText().toString();
        }
        return replyContent;
    }

    //用于存储最新一张图片的路径
    private String lastImagePath;
    /**
     * IDs of media images already offered as a recent-photo hint, so the same image is offered at
     * most once while this provider lives.
     */
    private List<Long> lastPicHistory = new ArrayList<>();

    @SuppressLint("NewApi")
    private void showLastPic(final View holdView) {
        // Offers the newest photo as a quick-send hint. On API levels below 19 it returns at once.
        // The background part first refreshes discussion members and then queries the media store;
        // the main-thread callback shows a small popup with the thumbnail when one is returned.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            return;
        }
        EMobileTask.doAsync(getmInputView().getContext(), null, null, new Callable<Bitmap>() {
            @Override

            public Bitmap call() {
                try {
                    // Discussion members are re-synced at most once per 10 minutes per target. The
                    // shared cache maps target ID to the last sync time in milliseconds, and a
                    // target missing from it is synced at once and recorded.
                    if (Constants.isOpenfireModule){
                        if (getCurrentConversation() != null) {
                            if (getCurrentConversation().getConversationType() == Conversation.ConversationType.DISCUSSION) {
                                if (mInputView != null) {
                                    final String targetId = getCurrentConversation().getTargetId();
                                    Map<String, Long> cache_dis = RongContext.getInstance().getCacheSyncDiscussionMember();
                                    Long cache_long = cache_dis.get(targetId);
                                    if(cache_dis.containsKey(targetId)){
                                        // 超过10分钟才重新同步讨论组成员
                                        if (System.currentTimeMillis() - cache_long >= 10 * 60 * 1000L) {
                                            cache_dis.put(targetId, System.currentTimeMillis());
                                            getDiscuss(targetId);
                                        } else {
                                            // The false flag is passed instead of getDiscuss's
                                            // true. Both callbacks refresh the mute notice
                                            // whatever the outcome.
                                            CommonMessageRequest.getDiscussRequest(targetId, false, new CommonRequestCallback<Discussion, Integer>() {
                                                @Override
                                                public void onSuccess(Discussion discussion) {
                                                    initDisableWordsView();
                                                }
                                                @Override
                                                public void onFail(Integer errorCode) {
                                                    initDisableWordsView();
                                                }
                                            });
                                        }

                                    } else{
                                        cache_dis.put(targetId, System.currentTimeMillis());
                                        getDiscuss(targetId);
                                    }
                                }
                            }
                        }
                    }
                    // In private chats, a hosting context that implements
                    // OnLibraryCallBackListener gets its doWork hook called on this background
                    // thread.
                    if (getCurrentConversation().getConversationType() == Conversation.ConversationType.PRIVATE) {
                        Context context = getmInputView().getContext();
                        if (context instanceof OnLibraryCallBackListener) {
                            ((OnLibraryCallBackListener) context).doWork();
                        }
                    }
                    Cursor cursor = null;
                    String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};
                    Uri sdcImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver cr = holdView.getContext().getContentResolver();
                    long mImageId = 0;
                    try {
                        // The sort order string carries a LIMIT clause after the order, but only
                        // the first row, the newest image, is read.
                        String sel = " date_added desc LIMIT 10 ";
                        cursor = cr.query(sdcImages, projection, null, null, sel);
                        if (cursor.moveToFirst()) {
                            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                            int columnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                            mImageId = cursor.getLong(columnId);
                            // An image already offered is skipped, so reopening the chat does not
                            // show the same hint again.
                            if (lastPicHistory.contains(mImageId)) {
                                return null;
                            }
                            long date = cursor.getLong(idIndex);

                            // DATE_ADDED is in seconds and is scaled to milliseconds before
                            // comparing with a 2-minute window (120,000 ms). An image added 90 s
                            // ago (90,000 ms) is offered, and one added 150 s ago (150,000 ms) is
                            // not.
                            if ((System.currentTimeMillis() - date * 1000) > 2 * 60 * 1000) {
                                return null;
                            }
                            lastImagePath = cursor.getString(dataIndex);
                            // Only paths containing "Camera", "DCIM" or "Screenshot" qualify. The
                            // image ID is recorded in the history only after passing every check,
                            // so rejected images may be tested again later.
                            if (StringUtil.isEmpty(lastImagePath) || (!lastImagePath.contains("Camera") && !lastImagePath.contains("DCIM") && !lastImagePath.contains("Screenshot"))) {
                                return null;
                            } else {
                                lastPicHistory.add(mImageId);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    try {
                        // The micro thumbnail is loaded by image ID. Any failure yields null, and
                        // the callback then shows nothing.
                        return MediaStore.Images.Thumbnails.getThumbnail(cr, mImageId, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (Throwable throwable) {
                    // Any throwable from the body is rethrown unchanged through sneakyThrow, which
                    // casts it to an unchecked type parameter so the Callable signature needs no
                    // throws clause.
                    throw sneakyThrow(throwable);
                }
            }

            private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
                throw (T) t;
            }
        }, new Callback<Bitmap>() {
            @Override
            public void onCallback(Bitmap bitmap) {
                try {
                    // The version check is repeated on the main thread before the popup is built,
                    // so the popup is only ever created on API 19 and above.
                    if (bitmap != null && android.os.Build.VERSION.SDK_INT >= 19) {
                        View view = View.inflate(holdView.getContext(), R.layout.last_image_layout, null);
                        final PopupWindow pop = new PopupWindow(view, mContext.getResources().getDimensionPixelSize(R.dimen.swipe_delete), mContext.getResources().getDimensionPixelSize(R.dimen.last_image_pop_height), true);
                        PopNoRecordProxy.instance().noScreenRecord(pop);
                        // Tapping the hint sends the remembered path to the single-picture confirm
                        // screen with request code 101, and onActivityResult sends it from there.
                        // The popup closes either way.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ArrayList<String> array = new ArrayList<>();
                                    array.add(lastImagePath);
                                    Intent intent1 = new Intent(mContext, SelectOnePictureActivity.class);
                                    intent1.putStringArrayListExtra("Urilist", array);
                                    startActivityForResult(intent1, 101);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (pop != null) {
                                    pop.dismiss();
                                }
                            }
                        });
                        ImageView imageView = (ImageView) view.findViewById(R.id.image);
                        imageView.setImageBitmap(bitmap);
                        pop.setOutsideTouchable(true);
                        pop.setFocusable(true);
                        pop.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.collect_level_bg));
                        // Anchored below the input view, 3 px down, with right gravity.
                        pop.showAsDropDown(holdView, 0, 3, Gravity.RIGHT);
                        // A background task sleeps 4000 ms and its callback then dismisses the
                        // popup, so the hint disappears after about four seconds if not tapped.
                        EMobileTask.doAsync(getmInputView().getContext(), null, null, new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                Thread.sleep(4000);
                                return true;
                            }
                        }, new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean object) {
                                if (pop != null) {
                                    pop.dismiss();
                                }
                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception object) {
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception object) {
            }
        });
    }

    private void getDiscuss(String targetId) {
        // Forced (true) discussion request. Both outcomes refresh the mute notice, and a failure
        // is also logged with its error code.
        CommonMessageRequest.getDiscussRequest(targetId, true, new CommonRequestCallback<Discussion, Integer>() {
            @Override
            public void onSuccess(Discussion discussion) {
                initDisableWordsView();
            }
            @Override
            public void onFail(Integer errorCode) {
                initDisableWordsView();
                LogUtils.showErrorLog("ryt","errorCode = " + errorCode);

            }
        });
    }

    @Override
    public void setCurrentConversation(Conversation conversation) {
        super.setCurrentConversation(conversation);
    }

    /**
     * Decides whether a toolbar tap must be refused because the conversation is muted. Private
     * chats and taps on views other than the six toolbar buttons always pass. Otherwise the tap is
     * refused only when the group is muted, discussion info is cached and the user is neither its
     * creator nor an admin. On refusal all buttons are unchecked.
     */
    private boolean isControl(ViewHolder holder, View view) {
        //判断是否是群聊或讨论组才需要管控
        if (mCurrentConversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            return false;
        } else {
            if (holder.new_input_voice.equals(view) || holder.new_input_photo.equals(view) || holder.new_input_cammer.equals(view) || holder.new_input_imogi.equals(view) || holder.new_input_phase.equals(view) || holder.new_input_add.equals(view)) {
                if (MessageUtils.isGroupAndDisableTalk(mCurrentConversation.getTargetId()) && mDiscussion != null && !MessageUtils.isCurrentUser(mDiscussion.getCreatorId()) && !MessageUtils.isManagerUser(mDiscussion.getAdmins())) {
                    //禁言时不允许非群主和管理员操作，并取消选择的按钮
                    for (RadioButton backRb : radioButtons
                            ) {
                        backRb.setChecked(false);
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Shows or hides the mute notice from cached data: the group's mute flag and discussion info,
     * both keyed by target ID. When muted for an ordinary member, the editor and toolbar are
     * hidden and the notice is shown; otherwise the reverse. Any exception is caught, leaving the
     * views unchanged.
     */
    private void initDisableWordsView() {
        try {
            ViewHolder holder = (ViewHolder) mInputView.getTag();
            final String targetId = mCurrentConversation.getTargetId();
            Boolean disableWords = (Boolean) RongContext.getInstance().getCacheGroupNoTalk().get(targetId);
            mDiscussion = (Discussion) RongContext.getInstance().getCacheDiscussInfo().get(targetId);
            if (disableWords && mDiscussion != null && !MessageUtils.isCurrentUser(mDiscussion.getCreatorId()) && !MessageUtils.isManagerUser(mDiscussion.getAdmins())) {
                    // Views change only when the notice's visibility actually needs to flip, so
                    // repeated refreshes from sync callbacks do not re-apply the same state.
                    if (holder.tev_disable_words.getVisibility() != View.VISIBLE) {
                        holder.tev_disable_words.setVisibility(View.VISIBLE);
                        holder.mEdit.setVisibility(View.GONE);
                        holder.rc_layout.setVisibility(View.GONE);
                    }
            } else {
                if (holder.tev_disable_words.getVisibility() != View.GONE) {
                    holder.tev_disable_words.setVisibility(View.GONE);
                    holder.mEdit.setVisibility(View.VISIBLE);
                    holder.rc_layout.setVisibility(View.VISIBLE);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*
   *初始化自定义表情tab
   * */
    private void initCustomEmojiTab(ViewHolder holder) {
        // Adds one emoji tab per entry of the shared emoji data array, tagged "custom" plus its
        // index, e.g. "custom0", "custom1". An entry that fails to parse is skipped without
        // stopping the rest.
        if (Constants.emojiData != null && Constants.emojiData.length() > 0) {
            for (int i = 0; i < Constants.emojiData.length(); i++) {
                try {
                    JSONObject jb = Constants.emojiData.getJSONObject(i);
                    CustomEmojiTab customEmojiTab = new CustomEmojiTab(jb, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId());
                    holder.mEmotionTabAdapter.addTab(customEmojiTab, "custom" + i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 该输入区域View上的点击事件, 由{@link InputView} 代理.
     *
     * @param v 被点击view
     */

    @Override
    public void onClick(View v) {
        // Single click handler for the editor, the frame, the send button and the toolbar. The
        // mute check runs first, so a refused toolbar tap shows a toast and does nothing else.
        ViewHolder holder = (ViewHolder) mInputView.getTag();

        if (isControl(holder, v)) {
            ActivityUtil.DisplayShortToast(mContext, LanguageUtil.getText(mContext, "master_open_group_disable_words"));
            return;
        }

        // Send button: whitespace-only input is cleared and nothing is sent. Otherwise the reply
        // quote, if visible, is prepended to the typed text and published as one text message.
        if (v.equals(holder.mButton)) {
            if (TextUtils.isEmpty(holder.mEdit.getText().toString().trim())) {
                holder.mEdit.getText().clear();
                holder.mEdit.setText("");
                return;
            }

            String replyText = getReplyContent();
            String messageContent = holder.mEdit.getText().toString();
            // With a visible quote 「Ann: hi」 plus newline, separator line and newline, and typed
            // text "ok", the message reads the quote block followed by "ok".
            String content = replyText + messageContent;

            publish(TextMessage.obtain(content));
            // When MessageUtils.isContainsSenAndToast returns true, the typed text and its draft
            // are kept; otherwise the editor and the stored text draft are cleared. The reply
            // panel is hidden in both cases.
            Boolean isSend = MessageUtils.isContainsSenAndToast(content);
            if (!isSend) {
                holder.mEdit.getText().clear();
                holder.mEdit.setText("");
                RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
            }
            hideReplyView();
        } else if (holder.mEdit.equals(v)) {
            // Tapping the editor re-activates this provider, which brings up the keyboard, and
            // unchecks every toolbar button.
            mInputView.onProviderActive(getContext());
            for (RadioButton backRb : radioButtons
                    ) {
                backRb.setChecked(false);
            }
        } else if (v.equals(holder.mBack)) {
            mInputView.onProviderActive(getContext());
        } else if (v.equals(holder.new_input_voice)) {
            // Voice button: audio permission is requested first when missing. A second tap while
            // the voice layout is visible returns to the keyboard; otherwise the voice panel is
            // shown and the InputVoicePager is created once and reused.
            hasAudioPression((Activity) v.getContext());
            if (mInputView.input_voice_layout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton backRb : radioButtons
                        ) {
                    backRb.setChecked(false);
                }
            } else {
                bottomCheckedChanged(v);
                mInputView.setInputVoiceLayoutVisible(View.VISIBLE);
                if (holder.inputVoicePager == null) {
                    holder.inputVoicePager = new InputVoicePager(mInputView.input_voice_layout, this);
                }
                mInputView.onInputVoiceProvideActive(v.getContext());
                // The CLICK event lets other listeners on the event bus react to a panel opening.
                RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);

            }
        } else if (v.equals(holder.new_input_photo)) {
            // Photo button: the keyboard is hidden from the focused view's window, then the album
            // popup is opened.
            try {
                Activity activity = (Activity) mInputView.getContext();
                final View view = activity.getCurrentFocus();
                if (view != null) {
                    IBinder iBinder = view.getWindowToken();
                    if (iBinder != null) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showPopwindow();
        } else if (v.equals(holder.new_input_cammer)) {
            try {
                Activity activity = (Activity) mInputView.getContext();
                final View view = activity.getCurrentFocus();
                if (view != null) {
                    IBinder iBinder = view.getWindowToken();
                    if (iBinder != null) {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Camera button: it needs an Activity context and both CAMERA and RECORD_AUDIO
            // permissions. If either is missing, ActivityUtil.hasPermission is left to handle it
            // and the click stops.
            if (mInputView.getContext() != null) {
                if (mInputView.getContext() instanceof Activity) {
                    Activity activity = (Activity) mInputView.getContext();
                    if (!ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, LanguageUtil.getText(mContext, "no_cammer_permission"))) {
                        return;
                    }
                    if (!ActivityUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO, LanguageUtil.getText(mContext, "no_cammer_permission"))) {
                        return;
                    }
                    // Recordings come back under MessageUtils.REQUEST_CODE_FILE and are handled in
                    // onActivityResult.
                    Intent intent = new Intent(mContext, VideoRecordActivity.class); //跳转到视频录像页面
                    intent.putExtra("yasuo", false);
                    startActivityForResult(intent, MessageUtils.REQUEST_CODE_FILE);
                }
            }
        } else if (v.equals(holder.new_input_imogi)) {
            // Emoji button: a tap while the extend layout is visible closes it and unchecks the
            // toolbar.
            if (mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton backRb : radioButtons
                        ) {
                    backRb.setChecked(false);
                }
            } else {
                bottomCheckedChanged(v);
                // The emoji adapter is built once per holder: the default tab first, then the
                // custom tabs, then bound to the extend layout and shown. onDetached drops it, so
                // it is rebuilt after reattaching.
                if (holder.mEmotionTabAdapter == null) {
                    holder.mEmotionTabAdapter = new EmoticonTabAdapter(mInputView.getExtendLayout(), holder.mEdit);
                    holder.mEmotionTabAdapter.initTabs(new DefaultEmojiTab(holder.mEdit), "emoji_default");
                    initCustomEmojiTab(holder);
                    holder.mEmotionTabAdapter.bindView(mInputView.getExtendLayout());
                    if (holder.mEdit != null) {
                        holder.mEdit.requestFocus();
                    }

                    mInputView.onEmojiProviderActive(getContext());
                    mInputView.setExtendLayoutVisibility(View.VISIBLE);
                    holder.new_input_imogi.setChecked(true);
                } else {
                    // The outer branch already means the layout is not VISIBLE. A GONE layout is
                    // re-shown with emoji mode; any other hidden state deactivates the provider.
                    if (mInputView.getExtendLayout().getVisibility() == View.GONE) {
                        mInputView.onEmojiProviderActive(getContext());
                        mInputView.setExtendLayoutVisibility(View.VISIBLE);
                    } else if (mInputView.getExtendLayout().getVisibility() != View.VISIBLE) {
                        mInputView.onProviderInactive(getContext());
                    }
                }
            }

        } else if (v == holder.new_input_phase) {
            // Phrase button: a tap while the phrase layout is visible closes it. Otherwise the
            // layout is shown, and its contents are inflated only while the container has no
            // children, so the list and buttons are built once.
            if (mInputView.phase_layout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton backRb : radioButtons
                        ) {
                    backRb.setChecked(false);
                }
            } else {
                bottomCheckedChanged(v);
                mInputView.setPhaseLayoutVisibility(View.VISIBLE);
                LinearLayout phaseLayoutVisibility = mInputView.getPhaseLayoutVisibility();
                if (phaseLayoutVisibility.getChildCount() == 0) {
                    View phaseLayout = LayoutInflater.from(getContext()).inflate(R.layout.input_phase_layout, phaseLayoutVisibility);
                    tip_text = (TextView) phaseLayout.findViewById(R.id.rc_txt);
                    tip_text.setText(LanguageUtil.getText(mContext, "no_phase"));
                    rc_phase_list = (ListView) phaseLayout.findViewById(R.id.rc_list);
                    phaseLayout.findViewById(R.id.new_input_setting_phase).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity activity = (Activity) mInputView.getContext();
                            Intent intent = new Intent(mContext, ManagerPhaseActivity.class);
                            // Both the settings and the add buttons use request code 18, whose
                            // result makes the primary provider reload the phrase list.
                            startActivityForResult(intent, 18);
                        }
                    });
                    TextView new_input_add = (TextView) phaseLayout.findViewById(R.id.new_input_add);
                    new_input_add.setText(LanguageUtil.getText(mContext, "add_phase"));
                    new_input_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activity activity = (Activity) mInputView.getContext();
                            Intent intent = new Intent(mContext, AddOrEditPhaseActivity.class);

                            startActivityForResult(intent, 18);
                        }
                    });
                    loadPhaseData();
                }
                mInputView.onPhaseProvideActive(v.getContext());
                RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);
            }
        } else if (v.equals(holder.new_input_add)) {
            // Add button: a tap toggles the plugin layout. When the main provider is the voice
            // provider, main and slave are swapped so text input is the main provider while
            // plugins show.
            if (mInputView.mPluginsLayout.getVisibility() == View.VISIBLE) {
                mInputView.onProviderActive(getContext());
                for (RadioButton backRb : radioButtons
                        ) {
                    backRb.setChecked(false);
                }
            } else {
                bottomCheckedChanged(v);
                mInputView.onExtendProviderActive(v.getContext());
                mInputView.mPluginsLayout.setVisibility(View.VISIBLE);
                if (mInputView.mMainProvider instanceof VoiceInputProvider) {
                    mInputView.setInputProvider(mInputView.mSlaveProvider, mInputView.mMainProvider);
                }
                RongContext.getInstance().getEventBus().post(InputView.Event.CLICK);

            }

        }
    }

    /**
     * On Android 6.0 and later, requests RECORD_AUDIO with request code 100 when it has not been
     * granted and returns false; it returns true when granted or on older versions.
     */
    private boolean hasAudioPression(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionssList = new ArrayList<String>();
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionssList.add(permission);
                }
            }
            if (!permissionssList.isEmpty()) {
                activity.requestPermissions(permissionssList.toArray(new String[permissionssList.size()]), 100);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 隐藏底部栏
     */
    public void hideBottom(Activity activity) {

        // Collapses every bottom panel and hides the keyboard unless the activity is finishing or
        // destroyed; isDestroyed needs API 17, so older versions check only isFinishing. Each step
        // has its own try block, so a failure in one still lets the later steps run.
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            } else {
                if (activity.isFinishing()) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mInputView.onProviderForHideBottom(getContext());
            for (RadioButton backRb : radioButtons
                    ) {
                backRb.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final View view = activity.getCurrentFocus();
            if (view != null) {
                IBinder iBinder = view.getWindowToken();
                if (iBinder != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paths currently selected in the album popup, in tap order. It is replaced on each popup open
     * and cleared on cancel or outside tap.
     */
    private ArrayList<String> imageList;
    /**
     * Recent pictures shown in the popup's horizontal list. Item positions index into this list.
     */
    private List<ItemPicture> pictureList;
    /**
     * Phrase list and its status text, set when the phrase layout is first inflated. loadPhaseData
     * needs both, so it must not run before that.
     */
    private ListView rc_phase_list;
    private TextView tip_text;

    /**
     * True from popup open until the album query finishes or fails, so repeated photo taps do not
     * stack popups.
     */
    private boolean isLoading;

    /**
     * Opens a full-screen popup with up to nine recent pictures and four actions: edit, take or
     * send, open gallery, cancel. The popup is shown at once, and the picture list fills in when
     * the background query returns.
     */
    private void showPopwindow() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        pictureList = new ArrayList<>();
        imageList = new ArrayList<>();
        final Activity activity = (Activity) mInputView.getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.selectpic_popwindow, null);
        // The empty BitmapDrawable background, set together with focusable, lets the popup receive
        // outside touches and the back key.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        PopNoRecordProxy.instance().noScreenRecord(window);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the focused view when there is one, otherwise to the input view, always at
        // the bottom.
        if (activity.getCurrentFocus() == null) {
            window.showAtLocation(mInputView, Gravity.BOTTOM, 0, 0);
        } else {
            window.showAtLocation(activity.getCurrentFocus(), Gravity.BOTTOM, 0, 0);
        }


        RelativeLayout rl_popup = (RelativeLayout) view.findViewById(R.id.rl_popup);
        // Tapping the dimmed area outside the content closes the popup and forgets the selection.
        rl_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                imageList.clear();
            }
        });
        final HorizontalListView hListView = (HorizontalListView) view.findViewById(R.id.image_list);
        // Tapping a picture toggles its selection and check icon and updates the main button: with
        // 0 selected it reads as taking a picture, otherwise as the send text formatted with the
        // count. For example, selecting two pictures gives the send label with 2.
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemPicture itempicture = pictureList.get(position);
                if (itempicture.isSelected) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.check);
                    imageView.setImageResource(R.drawable.work_center_push_unselect);
                    itempicture.isSelected = false;
                    imageList.remove(itempicture.imagePath);
                    if (imageList.size() == 0) {
                        shootPic.setText(LanguageUtil.getText(mContext, "taking_pictures"));
                    } else {
                        shootPic.setText(String.format(mContext.getString(R.string.send_many), imageList.size()));
                    }
                } else {
                    ImageView imageView = (ImageView) view.findViewById(R.id.check);
                    imageView.setImageResource(R.drawable.work_center_push_select);
                    itempicture.isSelected = true;
                    imageList.add(itempicture.imagePath);
                    shootPic.setText(String.format(mContext.getString(R.string.send_many), imageList.size()));
                }
                // Edit is shown active, in the darker color, only with exactly one picture
                // selected, matching the edit click rule below.
                if (imageList.size() == 1) {
                    edit_pic.setTextColor(mContext.getResources().getColor(R.color.black_text));
                } else {
                    edit_pic.setTextColor(mContext.getResources().getColor(R.color.work_center_list_bottom_title));
                }
            }
        });
        edit_pic = (Button) view.findViewById(R.id.edit_pic);
        edit_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs exactly one selection. The picture is copied to a time-named file
                // under an app folder on external storage, and that path is stored in
                // AnnotationWithZoneActivity.PATH before the editor opens with request code 103.
                if (imageList.size() == 1) {
                    String folderPath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/Android/data/com.ecology.view/image/";

                    AnnotationWithZoneActivity.PATH = folderPath + AnnotationWithZoneActivity.getFileName();
                    FileUtils.copyFile(imageList.get(0), AnnotationWithZoneActivity.PATH, folderPath);
                    Intent intent = new Intent(mContext, AnnotationWithZoneActivity.class);
                    intent.putExtra("shouldAddToBitmap", true);
                    intent.putExtra("isFromPicEdit", true);
                    startActivityForResult(intent, 103);
                }
            }
        });
        shootPic = (Button) view.findViewById(R.id.shoot_pic);
        // The main button depends on selection size. With 0 it takes a new photo through
        // CameraTool, which reports back to this provider. With 1 it opens the confirm screen
        // (101). With 2 or more it sends all of them in the background with the flag set to false.
        shootPic.setOnClickListener(new View.OnClickListener() {
            private CameraTool cameraTool;

            @Override
            public void onClick(View v) {
                PatternLockUtils.setThirdChangeSymb();
                window.dismiss();
                if (imageList.size() == 0) {
                    if (ActivityUtil.hasPermission(activity, Manifest.permission.CAMERA, LanguageUtil.getText(mContext, "no_cammer_permission"))) {
                        cameraTool = CameraTool.getInstance(activity);
                        cameraTool.setUseTimeName(true);
                        cameraTool.setImageInputProvider(TextInputProvider.this);
                        cameraTool.takePicture();
                    }
                } else if (imageList.size() == 1) {
                    Intent intent1 = new Intent(mContext, SelectOnePictureActivity.class);
                    intent1.putStringArrayListExtra("Urilist", imageList);
                    startActivityForResult(intent1, 101);
                } else {
                    EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            MessageUtils.sendImageMessage(imageList, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), false);
                            return null;
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean object) {

                        }
                    });

                }
            }
        });
        Button select_pic = (Button) view.findViewById(R.id.select_pic);
        select_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();

                // The header color falls back to 0 when the top menu manager throws.
                int headColor = 0;
                try {
                    headColor = TopMenuManager.getManager().getBackGroundColor();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean no_screenshot = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;
                try {
                    // Opens the gallery picker for all media types, multiple selection up to 9
                    // items, a single video at most, and image preview on. Screenshot blocking
                    // follows the app config, which counts as false when the config is absent.
                    PictureSelector.create(activity)
                            .openGallery(PictureMimeType.ofAll())
                            //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .selectionMode(PictureConfig.MULTIPLE)
                            // 单选 or 多选
                            .isSingleVideoSelect(true)
                            .maxSelectNum(9)
                            // 最大图片选择数量
                            .setStatusBarColorPrimaryDark(headColor)
                            //状态栏颜色
                            .previewImage(true)
                            // 是否可预览图片
                            .NoSrceenShot(no_screenshot)
                            //是否禁止截屏
                            .previewVideo(false)
                            .forResult(MessageUtils.REQUEST_CODE_FILE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                imageList.clear();
            }
        });
        // The background query walks media images newest first and keeps only files that exist and
        // are non-empty. Missing or zero-length files are skipped without counting.
        EMobileTask.doAsync(activity, null, null, new Callable<List<ItemPicture>>() {
            @Override
            public List<ItemPicture> call() {
                List<ItemPicture> list = new ArrayList<>();
                Cursor cursor = null;
                try {
                    ContentResolver cr = activity.getContentResolver();
                    String[] projection = new String[]{
                            MediaStore.Images.ImageColumns.DATA};
                    cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
                    if (cursor.moveToFirst()) {
                        int dataIndex = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

                        // count starts at 1 and rises with each kept picture, and the loop stops
                        // at 10, so at most 9 pictures are kept. After the ninth is added count
                        // becomes 10 and the loop breaks, even if more rows remain.
                        int count = 1;
                        do {
                            String imagePath = cursor.getString(dataIndex);
                            File file = new File(imagePath);
                            if (file.exists() && file.length() > 0) {
                                ItemPicture itempicture = new ItemPicture(imagePath, false);
                                list.add(itempicture);
                                count++;
                            }
                            if (!cursor.moveToNext() || count >= 10) {
                                break;
                            }
                        } while (true);


                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return list;
            }
        }, new Callback<List<ItemPicture>>() {
            @Override
            public void onCallback(List<ItemPicture> list) {
                // The adapter is set only for a non-empty result; otherwise the list stays empty.
                // In both cases isLoading is reset so the popup can be opened again.
                if (list != null && !list.isEmpty()) {
                    pictureList.addAll(list);

                    ImageAdapter adapter = new ImageAdapter(mContext, R.layout.pic_select_item, pictureList);
                    hListView.setAdapter(adapter);
                }
                isLoading = false;
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                isLoading = false;
            }
        });
        // Applies the app's text font to the four popup buttons.
        TextFontUtil.setTextFont(shootPic, edit_pic, select_pic, cancel);
    }

    /**
     * Popup buttons kept as fields because the picture click listener changes their text and
     * color.
     */
    private Button edit_pic;
    private Button shootPic;


    /**
     * Loads phrases in the background. The list is hidden and a loading message shown meanwhile.
     * On success the list is shown only if non-empty; on failure the status text becomes a retry
     * button that calls this method again.
     */
    public void loadPhaseData() {
        rc_phase_list.setVisibility(View.INVISIBLE);
        tip_text.setText(LanguageUtil.getText(mContext, "loading_phase"));
        EMobileTask.doAsync(getContext(), null, null, new Callable<List<Phase>>() {
            @Override
            public List<Phase> call() throws Exception {
                return MessageUtils.getPhaseData(mContext);
            }
        }, new Callback<List<Phase>>() {
            @Override
            public void onCallback(final List<Phase> phases) {
                // The status text is reset to the "no phrases" message and the retry listener
                // removed, so an earlier failure's retry handler does not stay attached.
                tip_text.setText(LanguageUtil.getText(mContext, "no_phase"));
                tip_text.setOnClickListener(null);
                if (phases != null && !phases.isEmpty()) {
                    rc_phase_list.setVisibility(View.VISIBLE);
                } else {
                    rc_phase_list.setVisibility(View.GONE);
                }
                final PhaseAdapter adapter = new PhaseAdapter(phases);
                rc_phase_list.setAdapter(adapter);
                rc_phase_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            final Phase phase = phases.get(position);
                            ViewHolder holder = (ViewHolder) mInputView.getTag();
                            // Picking a phrase fills an empty editor, or appends it on a new line
                            // to existing text, then moves the cursor to the end. For example,
                            // "hello" plus phrase "thanks" gives "hello", a newline, then
                            // "thanks".
                            if (holder.mEdit.getText() == null || TextUtils.isEmpty(holder.mEdit.getText().toString())) {
                                holder.mEdit.setText(phase.getValue());
                            } else {
                                holder.mEdit.append("\n" + phase.getValue());
                            }
                            holder.mEdit.setSelection(holder.mEdit.getText().toString().length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception object) {
                rc_phase_list.setVisibility(View.GONE);
                tip_text.setText(LanguageUtil.getText(mContext, "click_try_again"));
                tip_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPhaseData();
                    }
                });
            }
        }, false, false);
    }

    /**
     * Renders each phrase by its name in a fixed grey. The row layout's root view must be a
     * BottomTextView, because getView casts the whole view to it.
     */
    class PhaseAdapter extends SwipeBaseAdapter {
        private int color = Color.parseColor("#868686");

        public PhaseAdapter(List datas) {
            this.datas = datas;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible and inflated only when no recycled view is given.
            if (convertView == null)
                convertView = View.inflate(TextInputProvider.this.getContext(), R.layout.phase, null);
            BottomTextView voiceTextView = (BottomTextView) convertView;
            Phase phase = (Phase) datas.get(position);
            voiceTextView.setPadding(50, 0, 0, 0);
            voiceTextView.setGravity(Gravity.CENTER_VERTICAL);
            voiceTextView.setText(phase.getName());
            voiceTextView.setTextColor(color);
            return convertView;
        }
    }

    /**
     * Unchecks every toolbar button except the tapped one, then deactivates text input, which
     * hides the keyboard before a panel opens. A null view does nothing.
     */
    private void bottomCheckedChanged(View v) {
        if (v == null) {
            return;
        }
        for (RadioButton backRb : radioButtons
                ) {
            if (!v.equals(backRb)) {
                backRb.setChecked(false);
            }
        }

        onInactive(mContext);
    }

    /**
     * 输入区域View上的长按事件, 由{@link InputView} 代.
     *
     * @param v 被长按的view.
     * @return 是否消费了此长按事件.
     */
    @Override
    public boolean onLongClick(View v) {
        // Long-pressing the editor closes an open extend layout. Returning false leaves the
        // long-press to the EditText, so text selection still works.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (mInputView != null && mInputView.getExtendLayout().getVisibility() == View.VISIBLE) {
            mInputView.onProviderInactive(getContext());
            mInputView.setExtendLayoutVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 该输入区域被激活时调用该方法.
     *
     */
    @Override
    public void onActive(Context context) {
        // Focuses the editor and asks the input method to show the keyboard for it.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (holder.mEdit != null) {
            holder.mEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(holder.mEdit, 0);
        }

    }

    /**
     * 该输入区域被取消激活时调用该方法.
     *
     */
    @Override
    public void onInactive(Context context) {
        // Hides the keyboard using the editor's window token. The extend layout visibility read
        // here does not change the outcome.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if (holder.mEdit != null) {
            int visibility = mInputView.getExtendLayout().getVisibility();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(holder.mEdit.getWindowToken(), 0);
        }

    }

    /**
     * 该输入区域被切换时调用该方法.
     * 代码实现默认输入区域切换时, 取消激活该输入区域.
     *
     */
    @Override
    public void onSwitch(Context context) {
        // On switching to another provider, the send button is hidden, the keyboard closed, and
        // the text draft saved when the editor has text or cleared when it is empty. The reply
        // draft is not touched here.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        holder.mButton.setVisibility(View.GONE);
        onInactive(context);
        if (holder.mEdit != null && !TextUtils.isEmpty(holder.mEdit.getText())) {
            RongContext.getInstance().executorBackground(new SaveDraftRunnable(getCurrentConversation(), holder.mEdit.getText().toString()));
        } else {
            RongContext.getInstance().executorBackground(new CleanDraftRunnable(getCurrentConversation()));
        }
    }


    /**
     * 输入区域View上的FocusChange事件, 由{@link InputView}代.
     *
     * @param v        被选中的View
     * @param hasFocus 是否拥有焦点.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the editor gains focus, the extend inputs are hidden and all toolbar buttons are
        // unchecked, so no panel stays open over the keyboard. Losing focus does nothing.
        if (mInputView != null && hasFocus) {
            mInputView.setExtendInputsVisibility(View.GONE);
            for (RadioButton backRb : radioButtons
                    ) {
                backRb.setChecked(false);
            }
        }
    }

    /**
     * 该输入区域的EditText的TextWatcher事件的beforeTextChanged方法,由InputView调用
     *
     * @param s      输入内容
     * @param start  将要替换的文本的起始索引.
     * @param count  被替换的字符个数.
     * @param after  新字符的个数.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 该输入区域的EditText的TextWatcher事件的onTextChanged方法,由InputView调用
     *
     * @param s      输入内容.
     * @param start  起始索引.
     * @param before 被替换掉的字符个数.
     * @param count  新添加的字符个数.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Swaps the send icon between its unsend state for empty text and its send state
        // otherwise. In discussions it also reports each edit to the mention manager so mention
        // ranges follow the text.
        LogUtils.showErrorLog("test1111", "onTextChanged 被执行---->" + "s=" + s + "----start=" + start + "----before=" + before + "----count" + count);
        if (mInputView != null) {
            ViewHolder holder = (ViewHolder) mInputView.getTag();
            if (holder.mButton != null) {
                if (TextUtils.isEmpty(s)) {
                    holder.mButton.setImageResource(R.drawable.new_input_unsend);
                } else
                    holder.mButton.setImageResource(R.drawable.new_input_send);
            }


            // 删除时以负数表示被删除的字符个数
            if (count == 0) {
                // Deleting 3 characters at index 5 arrives as start=5, before=3, count=0 and is
                // passed on as start=8, count=-3: the end of the deleted range and a negative
                // length.
                start = start + before;
                count = 0 - before;
            }
            Conversation conversation = this.getCurrentConversation();
            // Mention tracking is kept only for discussions; other conversation types skip it.
            if (conversation.getConversationType().equals(Conversation.ConversationType.DISCUSSION)) {
                RongMentionManager.getInstance().onTextEdit(conversation.getConversationType(), conversation.getTargetId(), start, count, s.toString());
            }
        }
    }

    /**
     * 该输入区域的EditText的TextWatcher事件的afterTextChanged方法,由InputView调用
     *
     * @param s 输入内容.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mInputView != null) {
            ViewHolder holder = (ViewHolder) mInputView.getTag();

            // When the text holds emoji, it is replaced by AndroidEmoji.ensure's version. The
            // watcher is removed during setText so this callback does not run again on its own
            // change, and the previous selection is then restored.
            if (AndroidEmoji.isEmoji(s.toString())) {
                int beforeSelectionStart = holder.mEdit.getSelectionStart();
                int beforeSelectionEnd = holder.mEdit.getSelectionEnd();
                holder.mEdit.removeTextChangedListener(this);
                holder.mEdit.setText(AndroidEmoji.ensure(s.toString()));
                holder.mEdit.addTextChangedListener(this);
                holder.mEdit.setSelection(beforeSelectionStart, beforeSelectionEnd);
            }

            // Empty text means no mention can remain, so the conversation's mention block is
            // cleared.
            if (s.toString().isEmpty()) {
                RongMentionManager.getInstance().clearMentionBlock(mCurrentConversation.getConversationType(), mCurrentConversation.getTargetId());
            }

            RLog.d(TAG, "afterTextChanged " + s.toString());
        }
    }

    /**
     * Replaces the editor text and puts the cursor at its end. Null text is ignored, and failures,
     * such as a missing holder, are caught.
     */
    public void setEditTextContent(CharSequence text) {
        try {
            ViewHolder holder = (ViewHolder) mInputView.getTag();
            if (holder.mEdit != null && text != null) {
                holder.mEdit.setText(text);
                holder.mEdit.setSelection(text.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听输入区域事件
     *
     * @param event
     */
    public void onEventMainThread(InputView.Event event) {
        // Unchecks checked toolbar buttons in response to input events. The combined condition
        // reduces to: the event is INACTION and the extend layout is GONE. CLICK events and a
        // visible or invisible extend layout never change the buttons.
        ViewHolder holder = (ViewHolder) mInputView.getTag();
        if ((event != InputView.Event.CLICK || mInputView.getExtendLayout().getVisibility() != View.GONE)
                && event == InputView.Event.INACTION && mInputView.getExtendLayout().getVisibility() == View.GONE) {
            for (RadioButton backRb : radioButtons
                    ) {
                if (backRb.isChecked()) {
                    backRb.setChecked(false);
                }
            }
        }
    }

    public void onEventMainThread(Event.ESearchCloseHintEvent event) {
        // A close-hint event for a message in the current conversation's target re-evaluates the
        // mute notice. Events for other targets are ignored.
        if (mCurrentConversation != null && event != null && event.uiMessage != null && event.uiMessage.getTargetId().equals(mCurrentConversation.getTargetId())) {
            initDisableWordsView();
        }
    }

    /**
     * Views of one inflated input layout plus the lazily created voice pager and emoji adapter. It
     * lives in the InputView's tag, which is the state shared by all handlers and draft runnables.
     */
    public class ViewHolder {
        public EditText mEdit;
        public View mBack;
        public ImageView mButton;
        public RadioButton new_input_voice;
        public RadioButton new_input_photo;
        public RadioButton new_input_cammer;
        public RadioButton new_input_imogi;
        public RadioButton new_input_phase;
        public RadioButton new_input_add;
        public InputVoicePager inputVoicePager;
        public LinearLayout rc_layout;
        public EmoticonTabAdapter mEmotionTabAdapter;
        public TextView tev_disable_words;
        LinearLayout lel_reply;
        TextView tev_reply;
        ImageView img_delete;
    }

    public InputView getmInputView() {
        return mInputView;
    }

    /**
     * Finishes flows started by this provider by request code. Single pictures generally go
     * through the confirm screen (101) first, and code 101 finally sends them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103: the edited pictures are taken from the keys of the shared Bimp.selectedMap, in
        // insertion order since it is a LinkedHashMap. The map is then cleared so the next flow
        // starts empty. One picture goes to confirm; more are sent with the compress flag read
        // from AppClose.
        if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            Conversation conversation = this.getCurrentConversation();
            LinkedHashMap<String, Bitmap> map = Bimp.selectedMap;
            if (map != null && map.size() > 0) {
                if (window != null) {
                    window.dismiss();
                }
                Iterator<Map.Entry<String, Bitmap>>
                        entries = map.entrySet().iterator();
                ArrayList<String> imageList = new ArrayList<>();
                while (entries.hasNext()) {
                    imageList.add(entries.next().getKey());
                }
                Bimp.selectedMap.clear();
                if (imageList.size() == 1) {
                    Intent intent1 = new Intent(mContext, SelectOnePictureActivity.class);
                    intent1.putStringArrayListExtra("Urilist", imageList);
                    startActivityForResult(intent1, 101);
                } else {
                    boolean isCompress = AppClose.getInstance().isChecked();
                    MessageUtils.sendImageMessage(imageList, conversation.getConversationType(), conversation.getTargetId(), isCompress);
                }
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // 101: the confirm screen returns the final path list and the original-size flag, and
            // the pictures are sent directly.
            ArrayList<String> imageList = data.getStringArrayListExtra("Urilist");
            boolean isOriginal = data.getBooleanExtra("isPictureOriginal", false);
            MessageUtils.sendImageMessage(imageList, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), isOriginal);

        } else if (resultCode == Activity.RESULT_OK && (requestCode == 105 || requestCode == 106)) {
            // 105 or 106: CameraTool processes the capture and exposes its cached file path, which
            // goes to the confirm screen as a one-item list.
            CameraTool cameraTool = CameraTool.getInstance(mContext);
            cameraTool.onActivityResult(requestCode, resultCode, data);
            String path = cameraTool.getCachePath();
            ArrayList<String> imageList = new ArrayList<>();
            imageList.add(path);
            Intent intent1 = new Intent(mContext, SelectOnePictureActivity.class);
            intent1.putStringArrayListExtra("Urilist", imageList);
            startActivityForResult(intent1, 101);

        } else if (requestCode == MessageUtils.REQUEST_CODE_FILE) {
            // Picker or recorder result. A result code of 0 (RESULT_CANCELED) reads paths from
            // Bimp.selectedMap as images. Any other code is treated as one video or file, taken
            // from the returned URI, or from SelectPictureActivity.seletedVideoFile when there is
            // no URI.
            ArrayList<String> imageList = new ArrayList<>();
            boolean isImage = true;
            if (resultCode == 0) {
                LinkedHashMap<String, Bitmap> map = Bimp.selectedMap;
                if (map != null && map.size() > 0) {
                    Iterator<Map.Entry<String, Bitmap>> entries = map.entrySet().iterator();
                    while (entries.hasNext()) {
                        imageList.add(entries.next().getKey());
                    }
                    Bimp.selectedMap.clear();
                }
            } else {
                try {
                    Uri uri = null;
                    if (data != null) {
                        uri = data.getData();
                    }
                    // If resolving the path fails, the static selected video is reset and nothing
                    // is sent.
                    imageList.add(uri == null ? SelectPictureActivity.seletedVideoFile.imagePath : FileUtils.getPath(mContext, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                    SelectPictureActivity.seletedVideoFile = null;
                    return;
                }
                isImage = false;
            }
            initImageOrVideoToSend(isImage, imageList, false);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 18) {
            // 18: phrase management finished, so the primary input provider reloads its phrase
            // list.
            if (RongContext.getInstance() != null) {
                TextInputProvider textInputProvider = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
                textInputProvider.loadPhaseData();
            }
        } else if (requestCode == 12 && resultCode == 13) {
            // 12 with result 13: PictureSelector's multiple result. The first item's MIME type
            // decides whether the whole batch counts as images, and on Android Q the
            // Android-Q-specific path of each item is used.
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (list != null && list.size() > 0) {
                LocalMedia localMedia = list.get(0);
                boolean isImage = localMedia.getMimeType().startsWith("image");
                ArrayList<String> imageList = new ArrayList<>();
                boolean isAndroidQ = SdkVersionUtils.checkedAndroid_Q();
                for (LocalMedia media : list
                        ) {
                    imageList.add(isAndroidQ ? media.getAndroidQToPath() : media.getPath());
                }
                // A single image opens the confirm screen in edit mode. Several images, or
                // non-image media, are sent at once with the edit flag set.
                if (isImage && imageList.size() == 1) {
                    Intent intent1 = new Intent(mContext, SelectOnePictureActivity.class);
                    intent1.putStringArrayListExtra("Urilist", imageList);
                    intent1.putExtra("edit_mode", true);
                    startActivityForResult(intent1, 101);
                } else {
                    initImageOrVideoToSend(isImage, imageList, true);
                }
            }
        }
    }

    /**
     * Sends what a flow returned. Images with the edit flag are sent with the flag set to true.
     * Otherwise one image goes to the confirm screen (101) and several are sent with the compress
     * flag from AppClose. Non-image input uses only the first path and is sent as a file.
     */
    private void initImageOrVideoToSend(boolean isImage, ArrayList<String> imageList, boolean isEdit) {
        if (isImage) {
            if (isEdit) {
                MessageUtils.sendImageMessage(imageList, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), true);
            } else {
                if (imageList.size() == 1) {
                    Intent intent1 = new Intent(mContext, SelectOnePictureActivity.class);
                    intent1.putStringArrayListExtra("Urilist", imageList);
                    startActivityForResult(intent1, 101);
                } else {
                    boolean isCompress = AppClose.getInstance().isChecked();
                    MessageUtils.sendImageMessage(imageList, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId(), isCompress);
                }
            }
        } else {
            String filePath = imageList.get(0);
            File file = new File(filePath);
            SelectPictureActivity.seletedVideoFile = null;
            // File.length() is 0 both for an empty file and for a missing one, so either case
            // shows the upload-failure toast instead of sending.
            if (file.length() == 0) {
                Toast.makeText(mContext, LanguageUtil.getText(mContext, "upload_failure"), Toast.LENGTH_SHORT).show();
            } else {
                MessageUtils.sendFileMessage(filePath, getCurrentConversation().getConversationType(), getCurrentConversation().getTargetId());
            }
        }
    }

    /**
     * Saves a non-empty text draft for the captured conversation and, on success, posts a Draft
     * with its content so other screens can show it. A null conversation or target ID makes it
     * return without saving.
     */
    class SaveDraftRunnable implements Runnable {
        Conversation conversation;
        String content;

        SaveDraftRunnable(Conversation conversation, String content) {
            this.conversation = conversation;
            this.content = content;
        }

        @Override
        public void run() {
                 /* return if no conversation or targetId */
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            RongIMClient.getInstance().saveTextMessageDraft(DraftType.TEXT_DRAFT, conversation.getConversationType(), conversation.getTargetId(), content, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    int type = conversation.getConversationType().getValue();
                    String targetId = conversation.getTargetId();
                    // Text-draft notifications pass null as the last Draft argument; reply-draft
                    // notifications pass an empty byte array instead.
                    Draft draft = new Draft(targetId, type, content, null);
                    getContext().getEventBus().post(draft);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    /**
     * Saves the reply quote as a reply draft. The success notification is posted only while the
     * editor is empty, so when text is also present only the text draft's notification is posted.
     */
    class SaveReplyDraft implements Runnable {
        Conversation conversation;
        String content;

        SaveReplyDraft(Conversation conversation, String content) {
            this.conversation = conversation;
            this.content = content;
        }

        @Override
        public void run() {
                 /* return if no conversation or targetId */
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            RongIMClient.getInstance().saveTextMessageDraft(DraftType.REPLAY_DRAFT, conversation.getConversationType(), conversation.getTargetId(), content, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // Reads the holder through mInputView when the save succeeds, so it sees the
                    // editor as it is at that moment, not when the runnable was queued.
                    ViewHolder holder = (ViewHolder) mInputView.getTag();
                    if (!TextUtils.isEmpty(holder.mEdit.getText().toString())) {
                        return;
                    }
                    int type = conversation.getConversationType().getValue();
                    String targetId = conversation.getTargetId();
                    Draft draft = new Draft(targetId, type, content, new byte[0]);
                    getContext().getEventBus().post(draft);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    /**
     * Loads the stored reply draft and shows it above the editor. An empty draft leaves the panel
     * unchanged because showReplyView ignores empty text, and an error hides the panel.
     */
    class ReplayDraftRender implements Runnable {
        Conversation conversation;

        ReplayDraftRender(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
            /* return if no conversation or targetId */
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            if (mInputView == null) {
                return;
            }
            final ViewHolder holder = (ViewHolder) mInputView.getTag();
            // The holder is read on the executor thread before the request, so the callbacks
            // update the layout that was current when loading started.
            RongIMClient.getInstance().getTextMessageDraft(DraftType.REPLAY_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    showReplyView(s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    holder.lel_reply.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Loads the stored text draft into the editor, puts the cursor at its end, and switches to the
     * send icon for non-empty text. It then attaches this provider as the editor's TextWatcher, on
     * success and on error alike.
     */
    class DraftRenderRunnable implements Runnable {
        Conversation conversation;

        DraftRenderRunnable(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
            /* return if no conversation or targetId */
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }
            if (mInputView == null) {
                return;
            }
            final ViewHolder holder = (ViewHolder) mInputView.getTag();
            RongIMClient.getInstance().getTextMessageDraft(DraftType.TEXT_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    mDraft = s;
                    if (s != null && holder.mEdit != null) {
                        holder.mEdit.setText(s);
                        holder.mEdit.setSelection(s.length());

                        if (!TextUtils.isEmpty(s)) {
                            holder.mButton.setImageResource(R.drawable.new_input_send);
                        }
                    }
                    // Attaching the watcher only after setText means restoring the draft does not
                    // trigger onTextChanged or send mention edits for text that was already there.
                    holder.mEdit.addTextChangedListener(TextInputProvider.this);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    holder.mEdit.addTextChangedListener(TextInputProvider.this);
                }
            });
        }
    }

    /**
     * Clears the text draft and posts a Draft with null content so listeners drop any shown draft.
     * It returns at once without a conversation or target ID.
     */
    class CleanDraftRunnable implements Runnable {
        Conversation conversation;

        CleanDraftRunnable(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
                 /* return if no conversation or targetId */
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }

            RongIMClient.getInstance().clearTextMessageDraft(DraftType.TEXT_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    int type = conversation.getConversationType().getValue();
                    String targetId = conversation.getTargetId();
                    Draft draft = new Draft(targetId, type, null,null);//通知草稿被清空
                    getContext().getEventBus().post(draft);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        }
    }

    /**
     * Clears the reply draft. Like SaveReplyDraft, it posts its notification only while the editor
     * is empty, marking it with an empty byte array.
     */
    class CleanReplyDraft implements Runnable {
        Conversation conversation;

        CleanReplyDraft(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void run() {
             /* return if no conversation or targetId */
            if (conversation == null || conversation.getTargetId() == null) {
                return;
            }

            RongIMClient.getInstance().clearTextMessageDraft(DraftType.REPLAY_DRAFT, conversation.getConversationType(), conversation.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    ViewHolder holder = (ViewHolder) mInputView.getTag();
                    if (!TextUtils.isEmpty(holder.mEdit.getText().toString())) {
                        return;
                    }

                    int type = conversation.getConversationType().getValue();
                    String targetId = conversation.getTargetId();
                    Draft draft = new Draft(targetId, type, null, new byte[0]);//通知回复草稿被清空
                    getContext().getEventBus().post(draft);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            });
        }
    }

    /**
     * Adapter for the album popup: each row shows a picture thumbnail and a check mark that
     * follows the item's isSelected flag, so recycled rows always reflect the current selection.
     */
    private class ImageAdapter extends ArrayAdapter<ItemPicture> {
        private int resource;
        private Context context;

        public ImageAdapter(Context _context, int _resource, List<ItemPicture> _items) {
            super(_context, _resource, _items);
            context = _context;
            this.resource = _resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ImageViewHolder holder;
            ItemPicture item = getItem(position);

            // A new row is inflated with its own ImageViewHolder only when no recycled view is
            // given; otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                view = LayoutInflater.from(this.context).inflate(this.resource, null);
                holder = new ImageViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.check = (ImageView) view.findViewById(R.id.check);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ImageViewHolder) view.getTag();
            }
            ImageLoader.getInstance().displayImage("file:///" + item.imagePath, holder.image);
            if (item.isSelected) {
                holder.check.setImageResource(R.drawable.work_center_push_select);
            } else {
                holder.check.setImageResource(R.drawable.work_center_push_unselect);
            }
            return view;
        }
    }

    /**
     * Cached thumbnail and check-mark views of one album row, kept in the row's tag.
     */
    class ImageViewHolder {
        ImageView image;
        ImageView check;
    }
}
