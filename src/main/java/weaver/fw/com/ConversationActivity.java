/*
 * Runs one chat screen, private or discussion, on top of the IM kit's ConversationFragment. It
 * reads the target id, conversation type and title from the launching intent's data URI and sets
 * up the header buttons to match. It then turns results from child screens (image picker, location
 * picker, contact cards, red envelopes, settings, DING notices) into messages sent or inserted
 * through RongIM. Broadcast receivers for shake, unread count and discussion title edits, plus a
 * sticky event-bus subscription in openfire mode, all read the shared targetId and title fields
 * and are released in onDestroy. Location messages are inserted locally first; DownloadRunnable
 * then fetches the map preview in the background and sends the message afterwards.
 */
package weaver.fw.com;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.jrmf360.rplib.JrmfRpClient;
import com.jrmf360.rplib.bean.EnvelopeBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmevel.platform.Interface.OnLibraryCallBackListener;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.RongMentionManager;
import com.talrilia.imkit.fragment.ConversationFragment;
import com.talrilia.imkit.fragment.UriFragment;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.adapter.MessageListAdapter;
import com.talrilia.imkit.widget.provider.TextInputProvider;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.ShareUserInfoCardMsg;

import id.zelory.compressor.Compressor;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.IMentionedInputListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class ConversationActivity extends BaseActivity implements View.OnClickListener, OnLibraryCallBackListener {
    /**
     * Request code checked in onActivityResult; a result carrying "local_id" replaces the matching
     * list item's content with a notify message and redraws that row.
     */
    private static final int DING_WORK_REQUEST = 101;
    private Context context;
    private String targetId;
    private Conversation.ConversationType mConversationType;
    private String chattitle;

    /**
     * Set to targetId only for PRIVATE chats in openfire mode, and nulled again in onDestroy.
     */
    public String currentConversationId;
    private TextView tv_title,num_text,tv_user_status;
    private View head_layout;
    private EditSuccessBroadCastReceiver Editreceiver;
    private ShakeMsgBroadCast shakeBroadReciver;
    private UnReadCountBroadeCast unReadCountReciver;
    private MessageListAdapter adapter;
    private ListView mListview;
    private ConversationFragment conversationFragment;
    /**
     * Set in initData when targetId starts with "private_"; it hides the title, the settings
     * button and the call icon, and it is reset in onDestroy only in openfire mode.
     */
    private boolean isMiConversation = false;//是否是私有云单聊

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        context = this;

        // The shake and unread receivers are registered before the push-bar check, so they exist
        // even when the activity redirects and finishes at once; onDestroy unregisters them in
        // either case.
        IntentFilter filter = new IntentFilter("shake_message_brocast");
        shakeBroadReciver = new ShakeMsgBroadCast();
        LocalBroadcastManager.getInstance(this).registerReceiver(shakeBroadReciver, filter);

        IntentFilter unReadFilter = new IntentFilter("com.rongim.unreadNum");
        unReadCountReciver = new UnReadCountBroadeCast();
        LocalBroadcastManager.getInstance(context).registerReceiver(unReadCountReciver,unReadFilter);

        // In push-bar mode no chat is shown: "<package>.MainActivity" is started as a new task and
        // this activity finishes with its views, fragment and adapter never set.
        if (Constants.pushShouldShowInPushBar){
            Intent intentRe =new Intent();
            intentRe.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
            intentRe.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intentRe);
            finish();
        }else {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            setContentView(R.layout.conversation);
            tv_title = findViewById(R.id.tv_title);
            head_layout = findViewById(R.id.head_layout);
            tv_user_status = findViewById(R.id.tv_user_status);
            tv_user_status.setVisibility(View.GONE);
            try {
                // A failure to read the title colour only leaves the status label in its layout
                // colour.
                tv_user_status.setTextColor(TopMenuManager.getManager().getTitleColor());
            }catch (Exception e){
                e.printStackTrace();
            }

            num_text = findViewById(R.id.num_text);
            try {
                // registerSticky delivers any pending setUserOnlineStatusEvent to
                // onEventMainThread right away, which happens before initData has set targetId;
                // that is why the handler reloads targetId from the intent.
                if (Constants.isOpenfireModule) {
                    RongContext.getInstance().getEventBus().registerSticky(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // initData has to run after tv_title is found, because it writes the title into it,
            // and before the visibility logic below, which reads mConversationType,
            // isMiConversation and targetId.
            initData(intent);
            RelativeLayout rl_right = findViewById(R.id.iv_right);
            ImageView imageView = findViewById(R.id.iv_phone);
            findViewById(R.id.iv_back).setOnClickListener(this);
            ImageView iv_right_group = findViewById(R.id.iv_right_group);
            ImageView iv_right_private = findViewById(R.id.iv_right_private);

            try {
                //nav_btn_color
                int iconColor = Color.parseColor(TopMenuManager.getManager().getNav_btn_color());
                imageView.setColorFilter(iconColor);
                iv_right_group.setColorFilter(iconColor);
                iv_right_private.setColorFilter(iconColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Private chats show the title, the settings button and the private icon, and hide the
            // call icon for ids starting with "a_" or "s_". All other types show the group icon,
            // show the call icon only when video is enabled, and listen for discussion title
            // edits.
            if (mConversationType == Conversation.ConversationType.PRIVATE) {
                if (isMiConversation) {
                    tv_title.setVisibility(View.INVISIBLE);
                    rl_right.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    tv_title.setVisibility(View.VISIBLE);
                    rl_right.setVisibility(View.VISIBLE);

                    if (targetId.startsWith("a_") || targetId.startsWith("s_")) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                    }
                    iv_right_group.setVisibility(View.INVISIBLE);
                    iv_right_private.setVisibility(View.VISIBLE);
                }
            } else {
                iv_right_group.setVisibility(View.VISIBLE);
                iv_right_private.setVisibility(View.INVISIBLE);

                if (WeaverApplication.application.configInfo.enable_video) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                // This receiver exists only for non-private chats, so onDestroy null-checks it
                // before unregistering.
                IntentFilter editFilter = new IntentFilter("Edit_Discussion_Title_Success");
                Editreceiver = new EditSuccessBroadCastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(Editreceiver, editFilter);
            }

            imageView.setOnClickListener(this);
            rl_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSetActivity.class);
                    intent.putExtra("conversationType", mConversationType.getValue());
                    intent.putExtra("title", chattitle);
                    intent.putExtra("targetId", targetId);
                    // 从讨论组会话界面进入设置界面，需要等待返回的结果。完成后退出会话
                    if (mConversationType == Conversation.ConversationType.DISCUSSION) {
                        startActivityForResult(intent, 110);
                    } else {
                        startActivity(intent);
                    }
                }
            });
            // The adapter and list view are cached for the DING result branch, which rewrites a
            // single row in place.
            conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fr_fragment);
            adapter = conversationFragment.getMessageListAdapter();
            mListview = conversationFragment.getMessageListView();
            // When a mention is typed, this opens ShowDiscussionMemberActivity flagged "IsFrom@"
            // for the target the kit reports.
            RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
                @Override
                public boolean onMentionedInput(Conversation.ConversationType type, String targetId) {
                    Intent intent = new Intent(ConversationActivity.this, ShowDiscussionMemberActivity.class);
                    intent.putExtra("IsFrom@", true);
                    intent.putExtra("targetId", targetId);
                    startActivity(intent);
                    return true;
                }
            });
        }
        }

    /**
     * Returns the directory used for copied gallery photos and creates it on each call. With
     * external storage mounted the path is "<external>/Android/data/<package>/blog/photo";
     * otherwise it is built under the app's files directory.
     */
    public String getFilePath() { //获取外存设备及保存路径
        String state = Environment.getExternalStorageState();//检查外部设备装备情况
        File baseDir = null; //定义文件保存路径
        if (state.equals(Environment.MEDIA_MOUNTED)) { //判断有ＳＤ卡存在且可读写
            baseDir = Environment.getExternalStorageDirectory();  //得到外部设备（ＳＤ卡）的目录
        }
        String filePath = null;
        if (baseDir == null) {
            new File(getFilesDir().getPath() + "data/blog/photo").mkdirs();
            filePath = getFilesDir().getPath() + "data/blog/photo";
        } else {
            filePath = baseDir.toString() + "/Android/data/" + getPackageName() + "/blog/photo";
            new File(filePath).mkdirs();
        }
        return filePath;
    }

    /**
     * The data URI supplies targetId and title as query parameters and the type as its last path
     * segment. For example, ".../private?targetId=12&title=Bob" gives PRIVATE, target "12" and
     * title "Bob".
     */
    private void initData(Intent intent) {
        //target id
        Uri uri = intent.getData();
        targetId = uri.getQueryParameter("targetId");
        isMiConversation = StringUtil.isNotEmpty(targetId) && targetId.startsWith("private_");
        Log.e("test88","initData isMiCon = "+isMiConversation);
        //conversationType
        if (targetId != null) {
            // Upper-casing with Locale.US keeps the enum lookup the same on every device locale; a
            // segment that names no ConversationType makes valueOf throw.
            mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        }
        // If targetId was absent, mConversationType stays null and this check fails.
        if (mConversationType != null && mConversationType == Conversation.ConversationType.PRIVATE && Constants.isOpenfireModule) {
            currentConversationId = targetId;
        }
        //title
        chattitle = uri.getQueryParameter("title");

        // Discussion titles are resolved through initTitle so that they carry the member count;
        // every other type shows the URI title as given.
        if (Conversation.ConversationType.DISCUSSION == mConversationType) {
            initTitle();
        } else {
            tv_title.setText(chattitle);
        }
    }

    /**
     * Uses the cached Discussion if there is one, otherwise requests it asynchronously. On success
     * both paths show "Name(count)", for example "Sales(5)"; on failure a localized default group
     * name is shown. chattitle is updated too, because the settings screen receives it.
     */
    private void initTitle(){
        Discussion discussion = (Discussion) RongContext.getInstance().getCacheDiscussInfo().get(targetId);
        if (discussion != null) {
            chattitle = discussion.getName();
            tv_title.setText(chattitle + "(" + discussion.getMemberIdList().size() + ")");
        } else {
            CommonMessageRequest.getDiscussRequest(targetId, false, new CommonRequestCallback<Discussion, Integer>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    chattitle = discussion.getName();
                    tv_title.setText(chattitle + "(" + discussion.getMemberIdList().size() + ")");
                }

                @Override
                public void onFail(Integer integer) {
                    chattitle = LanguageUtil.getText(context, "wexin_group_discussion_group");
                    tv_title.setText(chattitle);
                }
            });
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed so that goBackMethod can first collapse an open extension panel
        // instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackMethod();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared at once so that nothing treats this chat as the open one after destruction.
        currentConversationId = null;
        try{
            if (Editreceiver!=null){
                LocalBroadcastManager.getInstance(this).unregisterReceiver(Editreceiver);
            }
            if (shakeBroadReciver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(shakeBroadReciver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (unReadCountReciver != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(unReadCountReciver);
        }
        try {
            if (Constants.isOpenfireModule) {
                isMiConversation = false;
                // The sticky online-status event is removed so that a later chat screen does not
                // receive a stale status on registration.
                RongContext.getInstance().getEventBus().removeStickyEvent(Event.setUserOnlineStatusEvent.class);
                RongContext.getInstance().getEventBus().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Marks the target's messages read every time the screen becomes visible.
        super.onResume();
        MessageUtils.sendClearUnreadMessage(targetId);
        SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
        try {
            // A pending hand-drawn image path stored under "HandImgFilePath" is sent once and then
            // blanked. If sending throws, the key is left set and the next onResume tries again.
            String HandImgFilePath = sharedPreferences.getString("HandImgFilePath", "");
            if (!WeaverUtil.isNull(HandImgFilePath)){
                // A discussion without a targetId gets it back from the first fragment's URI,
                // which is cast to UriFragment.
                if (mConversationType == Conversation.ConversationType.DISCUSSION && targetId == null){
                    UriFragment uriFragment;
                    List<Fragment> list = getSupportFragmentManager().getFragments();
                    uriFragment = (UriFragment) list.get(0);
                    uriFragment.getUri();
                    targetId = uriFragment.getUri().getQueryParameter("targetId");
                }
                Boolean b = WeaverUtil.sendImageMessage(HandImgFilePath, mConversationType, targetId,this, false);
                if (!b){
                    WeaverUtil.DisplayToast(this,LanguageUtil.getText(context,"Send_failed"));
                }
                sharedPreferences.edit().putString("HandImgFilePath","").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MessageUtils.REQUEST_CODE_FILE) {
            TextInputProvider provider = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
            provider.onActivityResult(12, 13, data);
        } else if (resultCode == RESULT_OK && requestCode == 188) {
            try {
                List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                File oldFile =new File(medias.get(0).getPath());
                String targetPath = getFilePath();
                File saveFile = new File(targetPath, System.currentTimeMillis() + ".jpg");
                InputStream inputStream = new FileInputStream(oldFile.getPath());
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                    try {
                        int read = 0;
                        byte[] bytes = new byte[8192];
                        while ((read = inputStream.read(bytes)) > 0) {
                            fileOutputStream.write(bytes, 0, read);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
                WeaverUtil.resizePicThuim(saveFile.getPath(), 12);
                Compressor compressor = new Compressor.Builder(RongContext.getInstance())
                        .setQuality(95)
                        .setMaxHeight(1024)
                        .setMaxWidth(1024)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(WeaverUtil.getCompresssSaveFilePath())
                        .build();
                File imageFile = compressor.compressToFile(saveFile);
                Uri uri = Uri.parse("file:///" + imageFile.getPath());
                ImageMessage imageMessage = new ImageMessage();
                imageMessage.setLocalUri(Uri.parse(medias.get(0).getPath()));
                imageMessage.setThumUri(uri);
                // The callbacks are empty, so the outcome of this send is not handled here.
                RongIM.getInstance().sendImageMessage(mConversationType, targetId, imageMessage, null, null, new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode code) {

                    }

                    @Override
                    public void onProgress(Message message, int i) {

                    }

                    @Override
                    public void onSuccess(Message message) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                WeaverUtil.DisplayToast(this, LanguageUtil.getText(context, "Send_failed"));
            }
        } else if (resultCode == RESULT_OK && requestCode == 1001) {
            if (data != null) {
                final String location = data.getStringExtra("address");
                final Double la = data.getDoubleExtra("latitude", 0.0);
                final Double loc = data.getDoubleExtra("longitude", 0.0);

                Log.e("####",location+","+la+","+loc);
                // The static map URL takes the longitude before the latitude, both for the centre
                // and for the marker.
                String url = "http://restapi.amap.com/v3/staticmap?location=" + loc + "," + la + "&zoom=14&scale=2&size=150*150&markers=mid,,A:" + loc
                        + "," + la + "&key=AMAP_API_KEY_PLACEHOLDER";
                LocationMessage mLocationMessage = LocationMessage.obtain(la, loc, location, Uri.parse(url));
                io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
                message.setContent(mLocationMessage);
                message.setTargetId(targetId);
                message.setConversationType(mConversationType);
                message.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
                message.setSentTime(System.currentTimeMillis());
                message.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
                // The object name is read from the content class's @MessageTag annotation, and the
                // sender comes from "current_msg_userId", blank if unset.
                MessageTag messageTag1 = mLocationMessage.getClass().getAnnotation(MessageTag.class);
                message.setObjectName(messageTag1.value());
                message.setReceivedStatus(new io.rong.imlib.model.Message.ReceivedStatus(1));
                SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
                String UserId = sharedPreferences.getString("current_msg_userId", "");
                message.setSenderUserId(UserId);
                final LocationMessage finalMLocationMessage = mLocationMessage;
                // The location is inserted locally instead of sent. After the insert succeeds and
                // the preview URI is http, DownloadRunnable downloads the preview on the
                // background executor and then sends the stored message.
                RongIM.getInstance().insertMessage(mConversationType, targetId, message.getSenderUserId(), mLocationMessage, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        if (finalMLocationMessage.getImgUri().getScheme().equals("http")) {
                            RongContext.getInstance().executorBackground(new DownloadRunnable(message, finalMLocationMessage.getImgUri()));
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });
            }
        }
        // Code 1010 sends the "Urilist" images off the main thread through EMobileTask; call
        // returns null and the callback does nothing.
        if (requestCode == 1010 && resultCode == RESULT_OK && data != null) {
            final ArrayList<String> imageLists = data.getStringArrayListExtra("Urilist");
            final boolean isPictureOriginal = data.getBooleanExtra("isPictureOriginal",false);
            EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    WeaverUtil.sendImageMessage(imageLists, mConversationType, targetId, ConversationActivity.this, isPictureOriginal);
                    return null;
                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result) {

                }
            });
        } else if (requestCode == 113) {
            // Code 113 turns each PersonNode in HrmManager's current selection into a contact
            // card. The content is baseUserName when it is set, otherwise the node name, and the
            // extra holds the id as JSON; id 42 gives {"hrmCardid":"42"}. The selection is cleared
            // afterwards whatever the result code, even if sending throws.
            Map<String, Node> map = HrmManager.getManager().getData();
            try {
                for (Node node : map.values()) {
                    if (node instanceof PersonNode) {
                        ShareUserInfoCardMsg userInfoCardMsg = new ShareUserInfoCardMsg();
                        StringBuffer sb = new StringBuffer().append("{\"hrmCardid\":\"" + ((PersonNode) node).id + "\"}");
                        if (StringUtil.isNotEmpty(((PersonNode) node).baseUserName)) {
                            userInfoCardMsg.setContent(((PersonNode) node).baseUserName);
                        } else {
                            userInfoCardMsg.setContent(node.name);
                        }
                        userInfoCardMsg.setExtra(sb.toString());//hrmId
                        RongIM.getInstance().sendMessage(mConversationType, targetId, userInfoCardMsg, null, null, new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer integer) {

                            }

                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode e) {

                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            HrmManager.getManager().clear();
        }
        // Codes 0 and 1 with RESULT_OK carry a red-envelope result, which is forwarded together
        // with the conversation type's int value and the target.
        if ((requestCode == 1 || requestCode == 0) && resultCode == RESULT_OK) {
            EnvelopeBean e = new EnvelopeBean();
            e = JrmfRpClient.getEnvelopeInfo(data);
            ActivityUtil.onSendMoneyMessage(e.getEnvelopeMessage(), e.getEnvelopeName(), e.getEnvelopesID(), mConversationType.getValue(), targetId);
        }
        if (110 == requestCode && 112 == resultCode) {
            finish();
        }
        // Searches the visible list data for the item whose message id, as a string, equals
        // "local_id". It stops at the first match and rewrites both the UIMessage and its wrapped
        // Message to the returned notify content with object name "FW:CMDMsg".
        if (requestCode == DING_WORK_REQUEST && data != null) {
            String dingId = data.getStringExtra("local_id");
            int count = adapter.getCount();
            for(int i = 0; i < count; i++) {
                UIMessage message = adapter.getItem(i);
                String idOfMsg = message.getMessageId() + "";
                if(dingId.equals(idOfMsg)) {
                    CommonNotifyMsg commonNotifyMsg = data.getParcelableExtra("notify_msg");
                    message.getMessage().setContent(commonNotifyMsg);
                    message.setObjectName("FW:CMDMsg");
                    message.setContent(commonNotifyMsg);
                    message.getMessage().setObjectName("FW:CMDMsg");
                    // The child index converts an adapter position into a visible row. For
                    // example, position 10 with the first visible row at 7 and one header gives
                    // child 4; for rows off screen getChildAt returns null.
                    adapter.getView(i, mListview.getChildAt(i - mListview.getFirstVisiblePosition() + mListview.getHeaderViewsCount()), mListview);
                    break;
                }
            }
        }
    }

    /**
     * Downloads a location message's map preview, saves it as "<messageId>.tmp" under getDataPath,
     * points the LocationMessage at that file and then sends the message. The message content must
     * be a LocationMessage, because run casts it. The optional callback gets true on send success
     * or the error code on send failure; the two-argument constructor leaves it null.
     */
    public static class DownloadRunnable implements Runnable {
        private Message message;
        private Uri uri;
        private RongIMClient.ResultCallback resultCallback;

        public DownloadRunnable(Message message, Uri uri) {
            this.message = message;
            this.uri = uri;
        }

        public DownloadRunnable(Message message, Uri uri, RongIMClient.ResultCallback resultCallback) {
            this.message = message;
            this.uri = uri;
            this.resultCallback = resultCallback;
        }


        @Override
        public void run() {
            Event.OnReceiveMessageProgressEvent progressEvent = new Event.OnReceiveMessageProgressEvent();
            LocationMessage locationMessage_1 = (LocationMessage) message.getContent();
            progressEvent.setMessage(message);
            // A finished progress event is posted before the download starts.
            progressEvent.setProgress(100);
            RongContext.getInstance().getEventBus().post(progressEvent);
            HttpURLConnection conn = null;
            try {
                String imgPic = uri.toString();
                URL url_1 = new URL(imgPic);
                conn = (HttpURLConnection) url_1.openConnection();
                conn.setRequestMethod("GET");
                // Only a 5 second read timeout is set; the connect timeout keeps the connection
                // default.
                conn.setReadTimeout(5 * 1000);
                conn.connect();
                int code = conn.getResponseCode();
                // Any 2xx response counts as success; every other code takes the failure path.
                if (code >= 200 && code < 300) {
                    File file = new File(getDataPath(RongContext.getInstance()) + message.getMessageId() + ".tmp");
                    InputStream inputStream = conn.getInputStream();
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        try {
                            int len = 0;
                            byte[] buffer = new byte[1024];
                            while ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }
                        } finally {
                            outputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }
                    locationMessage_1.setImgUri(Uri.fromFile(file));
                    RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            if (resultCallback != null) {
                                resultCallback.onSuccess(true);
                            }
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            if (resultCallback != null) {
                                resultCallback.onError(errorCode);
                            }
                        }
                    });
                } else {
                    // On failure the message is marked FAILED both in memory and in the message
                    // database, and an error event with RC_HTTP_SEND_FAIL is posted. The catch
                    // below does the same when any exception occurs.
                    message.setSentStatus(Message.SentStatus.FAILED);
                    try {
                        MessageDatabaseManager.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL));
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.setSentStatus(Message.SentStatus.FAILED);
                try {
                    MessageDatabaseManager.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED.getValue());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Builds "<external or files dir>/<package>/img_cache/" and creates it when missing. For
     * example, external root "/storage/emulated/0" and package "com.x" give
     * "/storage/emulated/0/com.x/img_cache/". The trailing slash lets callers append a file name
     * directly.
     */
    public static String getDataPath(Context context) { //获取内外存储设备及保存路径
        String state = Environment.getExternalStorageState();//检查外部设备装备情况
        String fn = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) { //判断有ＳＤ卡存在且可读写
            fn = Environment.getExternalStorageDirectory().getPath() + '/' + context.getPackageName() + "/img_cache";
        } else {
            fn = context.getFilesDir().getPath() + '/' + context.getPackageName() + "/img_cache";
        }
        if (!(fn.endsWith("/"))) {
            fn += "/";
        }
        File file = new File(fn);
        if (!file.exists()) {
            file.mkdirs();
        }
        return fn;
    }


    @Override
    public void doWork() {
        try {
            SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
            String ryudid = sharedPreferences.getString("ryudid", "");
            ryudid = "|" + ryudid;
            PersonNode personNode;
            personNode = new PersonNode();
            String personId = targetId.replace(ryudid, "");
            personNode.id = personId;
            personNode.name = chattitle;
            WeaverApplication.mPref.edit().putBoolean("updateRecentData", true).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getTargetId(){
        return targetId;
    }

    @Override
    public void onClick(View v) {
        // For private chats the call icon loads the user info asynchronously with a loading
        // message, then opens the call popup with a fresh UUID as meeting id. A null user or an
        // exception shows "get_userinfo_error". Other types open the meeting popup for the target.
        if (v.getId() == R.id.iv_phone) {
            if (mConversationType == Conversation.ConversationType.PRIVATE) {
                EMobileTask.doAsync(this, null, LanguageUtil.getText(context, "load_ing"), new Callable<io.rong.imlib.model.UserInfo>() {
                    @Override
                    public io.rong.imlib.model.UserInfo call() throws Exception {
                        io.rong.imlib.model.UserInfo userInfo = ActivityUtil.getUserInfoByRYID(targetId);
                        return userInfo;
                    }
                }, new Callback<io.rong.imlib.model.UserInfo>() {
                    @Override
                    public void onCallback(io.rong.imlib.model.UserInfo userInfo) {
                        if (userInfo != null) {
                            String meetingid = StringUtil.getUUID();
                            String targetName = userInfo.getName();
                            Uri iconUri = userInfo.getPortraitUri();
                            String icon = iconUri != null ? iconUri.toString() : null;
                            PopupWindowUtils.createCallPopwinds(ConversationActivity.this, targetId, targetName, meetingid, icon);
                        } else {
                            DisplayToast(LanguageUtil.getText(context, "get_userinfo_error"));
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        DisplayToast(LanguageUtil.getText(context, "get_userinfo_error"));
                    }
                }, true, true);

            } else {
                PopupWindowUtils.createMeetingPopInConversation(ConversationActivity.this, targetId);
            }
        } else if (v.getId() == R.id.iv_back) {
            goBackMethod();
        }
    }

    /**
     * The first back press only hides an open extension panel and the next one leaves. Any
     * exception, such as a null fragment after the push-bar redirect, still clears the map
     * instance and finishes.
     */
    private void goBackMethod() {
        try {
            if (conversationFragment.isRcextensionShow()) {
                conversationFragment.hideMoreSelectLayout();
            } else {
                WeaverUtil.ClearMapInstance();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            WeaverUtil.ClearMapInstance();
            finish();
        }
    }

    /**
     * Starts the shake view only when the broadcast's "shake_targetId" equals this chat's target,
     * so shakes meant for other chats are ignored.
     */
    private class ShakeMsgBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                try {
                    String targetId_shake = intent.getStringExtra("shake_targetId");
                    if (StringUtil.isNotEmpty(targetId_shake)&&targetId_shake.equals(targetId)){
                        ActivityUtil.startShakeConversation(ConversationActivity.this, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the header with "newTitle" without a member count, and updates chattitle so the
     * settings screen later gets the new name.
     */
    class EditSuccessBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("newTitle");
            chattitle = title;
            tv_title.setText(title);
        }
    }

    private class UnReadCountBroadeCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //消息广播 当targetId存在之后才可接收点对点消息
            if (StringUtil.isNotEmpty(targetId) ) {
                if (targetId.startsWith("private_")){
                    return;
                }
                // The total defaults to 0 when the extra is missing; num_text is null-checked
                // because the push-bar path never looks it up.
                int unreadCount = intent.getIntExtra("totalUnreadCount", 0);
                if (num_text != null) {
                    ActivityUtil.setUnReadUI(unreadCount,num_text,ConversationActivity.this);
                }
            }
        }

    }

    /**
     * A user id matches when "<userId>|<ryudid>" equals targetId; user "123" with ryudid "abc"
     * matches target "123|abc". The label is made visible and shows text for the five known status
     * types; any other type keeps the previous text. The loop stops at the first match, and any
     * exception hides the label.
     */
    public void onEventMainThread(Event.setUserOnlineStatusEvent statusEvent) {
        if (StringUtil.isEmpty(targetId)){
            targetId = getIntent().getData().getQueryParameter("targetId");
        }
        // "private_" chats never show an online status.
        if (targetId.startsWith("private_")){
            return;
        }
        List<String> userIds = statusEvent.getUserIds();
        List<Integer> statusTypes = statusEvent.getStatusTypes();
        String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        try {
            for (int i = 0; i < userIds.size(); i++){
                if (targetId.equals(userIds.get(i) + "|" + ryudid)){
                    int statusType = statusTypes.get(i);
                    if (tv_user_status != null){
                        tv_user_status.setVisibility(View.VISIBLE);
                        TopMenuManager.getManager().setStatusViewColor(ConversationActivity.this, tv_user_status);
                        if (statusType == Constants.onlineStatusType.PC_ONLINE){
                            tv_user_status.setText(LanguageUtil.getText(this,"user_status_pc_online"));
                        } else if (statusType == Constants.onlineStatusType.MOBILE_ONLINE) {
                            tv_user_status.setText(LanguageUtil.getText(this,"user_status_mobile_online"));
                        }else if (statusType == Constants.onlineStatusType.OFFLINE) {
                            tv_user_status.setText(LanguageUtil.getText(this,"user_status_offline"));
                        }else if (statusType == Constants.onlineStatusType.AWAY) {
                            tv_user_status.setText(LanguageUtil.getText(this,"user_status_away"));
                        }else if (statusType == Constants.onlineStatusType.BUSY) {
                            tv_user_status.setText(LanguageUtil.getText(this,"user_status_busy"));
                        }
                    }
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if (tv_user_status != null){
                tv_user_status.setVisibility(View.GONE);
            }
        }
    }

}
