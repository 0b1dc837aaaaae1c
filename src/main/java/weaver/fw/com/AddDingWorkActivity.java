/*
 * Composes a ding message: the user types the content, picks recipients, chooses a reminder
 * channel and can set a send time, then the text is posted to /api/msg/ding/create on the current
 * service URL. Recipients are kept as a comma-separated id string in toUserIds, mirrored into the
 * shared HrmManager map, and shown as an avatar strip with a count. That state is rebuilt from
 * several sources: an incoming userId extra, the unread receivers of a forwarded message, the
 * contact picker result, or the member-deletion result. When the screen is opened with a "message"
 * extra and the text is left unchanged, a successful send also rewrites that local message and
 * returns its local_id to the caller. Draft text can be cached in preferences on exit and offered
 * back on the next open.
 */
package weaver.fw.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.SPKey;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.DateDialog;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.TextMessage;
import com.yanzhenjie.loading.Utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements OnClickListener only for the recipient row and the avatar strip; every other view
 * gets its own anonymous listener.
 */
public class AddDingWorkActivity extends BaseActivity implements View.OnClickListener {
    private TextView  appRemind22, messageRemind22;//应用内通知,短信通知
    private TextView appRemind21, phoneRemind21;//应用内通知,电话通知
    private TextView appRemind1;// app发送提醒
    private EditText addContent;
    private TextView commitBtn;
    private LinearLayout receiveHeadLayout;
    /**
     * Three-option group highlighted by changeRemindCheckBg according to lastCheckId values 1, 2
     * or 3.
     */
    private TextView appRemind, messageRemind, phoneRemind;
    /**
     * Sent as msg_type. initRemindLayout may preset it to 2, and every selector group writes this
     * same field, so the group that was clicked last decides the value.
     */
    private int lastCheckId = 1; // app发送提醒：1, 短信发送提醒：2，电话提醒：3，默认为1
    private RelativeLayout timeRelay;//发送时间 布局
    private TextView sendTimeText;//发送时间
    /**
     * Used only by initTime to seed the default* fields with the current time.
     */
    private Calendar cal;
    /**
     * defaultYear through defaultMin hold the scheduled send time. defaultMonth is 1-based
     * (Calendar month plus one), so DateDialog is given defaultMonth - 1, while getTime pads the
     * value directly.
     */
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    private int defaultHour;
    private int defaultMin;
    /**
     * Must be recomputed whenever defaultMin changes, because both the label and getTime put it in
     * front of the minute: minute 5 gives "0" and "05", minute 15 gives "" and "15".
     */
    private String isZero;//分钟补零
    private AlertDialog alertDialog;
    /**
     * Only the value "1" enables both the draft restore in initContentCache and the draft save in
     * saveContent.
     */
    private String isUseCache; //是否使用缓存
    private TextView ding_send_num;
    /**
     * Set only when the screen is opened with a "message" extra; its content is compared with the
     * typed text at send time.
     */
    private TextMessage message;//消息
    /**
     * msg_id read from the forwarded message's extra JSON. A non-null value makes the send a
     * conversion candidate and is the key for the local message update.
     */
    private String messageid;
    /**
     * True when opened with a "message" extra. It is cleared at send time if the text was edited,
     * so the request becomes a plain new ding and no result intent is set.
     */
    private boolean from_message;
    /**
     * Returned unchanged in the RESULT_OK intent after a successful conversion.
     */
    private String local_id;
    /**
     * Result of rewriting the local message after a conversion; it is attached to the result
     * intent only when non-null.
     */
    private CommonNotifyMsg commonNotifyMsg;
    /**
     * Written by the send worker on a non-zero errcode and read by the UI callback to build the
     * toast.
     */
    private String errmsg;

    /**
     * 1 sends immediately and 2 schedules the send; only the send-time switch in initView changes
     * it.
     */
    private int sendType = 1;//立即发送
    /**
     * Running recipient count for addReceiveRoundImage, reset at the start of each rebuild.
     */
    private int count = 0;
    private String userId;
    /**
     * Comma-separated recipient ids such as "a,b,c". It is sent as touserids and split again by
     * the picker, member-list, deletion and conversion code, so an id must never contain a comma;
     * initDeleteIds also matches entries of the form id|suffix.
     */
    private String toUserIds;//发给谁

    /**
     * Builds the views, then takes one of three starts: a forwarded message, a preselected userId,
     * or a blank form whose keyboard opens after a delay. initTitle has to run before
     * initMessage2Ding, because setting the editor text fires the watcher from initView, which
     * toggles commitBtn, and commitBtn is only assigned in initTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ding_work);
        final Intent intent = getIntent();
        if(intent!=null){
            userId = intent.getStringExtra("userId");
        }
        isUseCache = intent.getStringExtra("isUseCache");//获取是否使用缓存
        initView();
        initTitle();
        if ("1".equals(isUseCache)) {//使用缓存
            initContentCache();
        }
        // A forwarded message prefills the text and loads its unread receivers as recipients; in
        // this path the keyboard is not opened automatically.
        if (intent.hasExtra("message")){
            from_message = true;
            local_id = intent.getStringExtra("local_id");
        	initMessage2Ding(intent);
        } else {
            //键盘弹出
            Timer timer = new Timer();
            // Runs once after 500 ms on the Timer's own thread, toggles the soft keyboard for the
            // editor, then cancels the timer so its thread can end.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 500);
        }
        // A preselected user becomes the only entry in toUserIds before the avatar lookup starts.
        if(userId!=null && !TextUtils.isEmpty(userId)){
            toUserIds = userId;
            initDing();
        }
    }

    /**
     * Registers the preselected user in the shared HrmManager map, which addReceiveRoundImage and
     * clickAddReciverMethod also work with. It then loads that user's profile and draws it through
     * initReceiveRoundImage. The id list passed is null, so the count equals the number of
     * profiles returned.
     */
    private void  initDing(){
        Node node = new Node();
        node.id = userId;
        HrmManager.getManager().add(userId, node);
        initDingReciver(this, null, new RongIMClient.BigCallback<List<String>, JSONArray>() {
            @Override
            public void onCallback(List<java.lang.String> msgId2GetReciver, JSONArray showUsers2GetReciver) {
                initReceiveRoundImage(null, showUsers2GetReciver);
            }
        });
    }

    /**
     * Resolves the ding's recipients and fetches profile JSON for the avatars, handing both to
     * callback. With an empty msg_id the only candidate is userId. Otherwise the unread receivers
     * of that message come from the local MsgReadStatus row, or from XmppClient when no row
     * exists. Profiles are fetched for at most three ids, while the full id list goes to the
     * callback for counting. The success and error callbacks of doAsync are empty, so every
     * outcome is handled inside the callable.
     */
    private void initDingReciver(final Context context, final  String msg_id ,final RongIMClient.BigCallback<List<String>, JSONArray> callback){
        EMobileTask.doAsync(context, null, context.getString(R.string.load_ing), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if(StringUtil.isEmpty(msg_id)){
                    final JSONArray result;
                    List<String> ids = new ArrayList<String>();
                    ids.add(userId);
                    // Always true because userId was just added; a null userId still goes through
                    // as an entry.
                    if (!ids.isEmpty()) {
                        result = ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this,ids);
                    }else{
                        result = null;
                    }
                    // The callback touches views, so it is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCallback(null, result);
                        }
                    });
                }else{
                        List<Map<String, String>> allInfoList = null;
                        try {
                            // Single quotes in the id are doubled so the value stays one SQL
                            // string literal. If the query throws, allInfoList stays null and the
                            // server path is taken.
                            String sql_state = "select * from MsgReadStatus where msg_only_uuid = '" + msg_id.replace("'", "''") + "'";
                            allInfoList = EM_DBHelper.getEMDBHelper().queryBySql(sql_state);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try{
                            // Only the first matching row is read.
                            if (allInfoList != null && allInfoList.size() != 0) {//本地有数据
                                List<String> reciverList = new ArrayList<String>();
                                String hasReadIds = allInfoList.get(0).get("has_read_user_ids");//读取过的
                                String msg_RecList = allInfoList.get(0).get("msg_reciver_ids");//所有接收者
                                // Unread receivers are all receivers minus the read ones. For
                                // example, msg_reciver_ids "a,b|x,c" with has_read_user_ids "c"
                                // leaves "a" and "b|x".
                                List<String> msg_RecListData = Arrays.asList(msg_RecList.split(","));
                                List<String> hasRead = null;
                                // A literal "null" string in the column is treated the same as
                                // having no readers.
                                if(StringUtil.isNotEmpty(hasReadIds) && !"null".equals(hasReadIds))
                                    hasRead = Arrays.asList(hasReadIds.split(","));
                                // Copied into an ArrayList because the Arrays.asList view has a
                                // fixed size and would throw on remove.
                                List<String> unReadList = new ArrayList<String>(msg_RecListData);
                                if(hasRead!=null){
                                    for(String in:hasRead){
                                        if(unReadList.contains(in)){
                                            unReadList.remove(in);
                                        }
                                    }
                                }
                                // Each entry is cut to the part before the first "|" and the
                                // current user is dropped, so the example above yields reciverList
                                // "a", "b".
                                for (String in : unReadList) {
                                    try {
                                        if (StringUtil.isNotEmpty(in)) {
                                            if (in.contains("|")) {
                                                String id = in.substring(0, in.indexOf("|"));
                                                if (!id.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {
                                                    reciverList.add(id);
                                                }
                                            } else {
                                                if(!in.equalsIgnoreCase(WeaverApplication.config.contacts.userId))
                                                    reciverList.add(in);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // At most three ids get a profile lookup, so at most three avatars
                                // are drawn here; the count label still uses the full reciverList.
                                List<String> topThree = new ArrayList<String>();
                                for (int i = 0; i < reciverList.size(); i++) {//组合前三人id
                                    if (i < 3) {
                                        topThree.add(reciverList.get(i));
                                    }
                                }
                                final JSONArray result;
                                if (!topThree.isEmpty()) {
                                    result = ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this,topThree);
                                }else{
                                    result = null;
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onCallback(reciverList,result);
                                    }
                                });
                            } else {//本地无数据，走接口
                                final List<String> msgList = new ArrayList<String>();
                                msgList.add(msg_id);
                                // The calling thread blocks on this latch until XmppClient reports
                                // success or failure, which turns the callback API into a
                                // sequential step.
                                final CountDownLatch latch = new CountDownLatch(1);
                                // Holder written inside the XmppClient callback and read after the
                                // latch opens; t stays null if the request fails.
                                final RongIMClient.ResultCallback.Result<List<String>> resultMap = new RongIMClient.ResultCallback.Result();
                                XmppClient.getInstance().getMessageUnreadInfoData(msgList, new OnMessageSendStatueCallBack() {
                                    @Override
                                    public void onScuccess(String success, Object data) {
                                        try {
                                            // The response is keyed by message id. Only the
                                            // "unread" array is kept; the "read" array is
                                            // converted but the result is discarded.
                                            JSONObject json = MessageUtils.getJSONFromJson((JSONObject) data, msg_id);
                                            JSONArray has_read = MessageUtils.getArrDataFromJson(json, "read");
                                            JSONArray no_read = MessageUtils.getArrDataFromJson(json, "unread");
                                            MessageUtils.getArrayToList(has_read);
                                            List<String> noReadList = MessageUtils.getArrayToList(no_read);
                                            resultMap.t = noReadList;
                                            // On success, countDown runs after t is assigned, so
                                            // the list is in place when await returns.
                                            latch.countDown();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String message, Object error) {
                                        // Failure releases the latch with t still null, so no
                                        // callback is made and the strip stays as it was.
                                        latch.countDown();
                                    }
                                });

                                try {
                                    latch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The returned ids are used as they are. The callback is invoked
                                // directly from the callable instead of through runOnUiThread;
                                // initReceiveRoundImage checks the thread itself.
                                if (resultMap.t != null) {
                                    List<String> noReaderList = resultMap.t;
                                    List<String> topThree = new ArrayList<String>();
                                    for (int i = 0; i < noReaderList.size(); i++) {
                                        if (i < 3) {
                                            topThree.add(noReaderList.get(i));
                                        }
                                    }
                                    JSONArray result;
                                    if (!topThree.isEmpty()) {
                                        result = ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this,topThree);
                                    }else{
                                        result = null;
                                    }
                                    callback.onCallback(noReaderList, result);
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                }
                // Always reports true; exceptions along the way are only printed.
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {

            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception result) {

            }
        }, false, true);
    }


    /**
     * Prefills the editor with the forwarded message text and puts the cursor at the end. It reads
     * msg_id from the message's extra JSON into messageid, then asks initDingReciver for that
     * message's unread receivers. An exception in any of these steps, such as an extra that is not
     * valid JSON, is printed and skips the steps after it.
     */
    private void initMessage2Ding(Intent intent){
    	try {
    		message = intent.getParcelableExtra("message");
    		String ocontent = message.getContent();
    		addContent.setText(ocontent);
    		addContent.setSelection(ocontent.length());
    		String extra = message.getExtra();
    		JSONObject extraJson = new JSONObject(extra);
    		messageid = ActivityUtil.getDataFromJson(extraJson, "msg_id");
    		initDingReciver(this, messageid, new RongIMClient.BigCallback<List<String>, JSONArray>() {
                @Override
                public void onCallback(List<String> msgId2GetReciver, JSONArray showUser4GetReciver) {
                    // Builds toUserIds from every receiver except the current user and registers
                    // each kept id in HrmManager. For ids ["a","me","b"], where "me" is the
                    // current user, the builder holds ",a,b" and toUserIds becomes "a,b".
                    StringBuilder stringBuilder = new StringBuilder();
                    List<String> reciverList = msgId2GetReciver;
                    for (int i = 0; i < reciverList.size(); i++) {
                        Node node = new Node();
                        String id = reciverList.get(i);
                        try {
                            if (!id.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {
                                stringBuilder.append("," + id);
                                node.id = id;
                                HrmManager.getManager().add(id, node);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    toUserIds = stringBuilder.toString().replaceFirst(",", "");//去除开头的逗号
                    // The current user's profile is also removed from the avatar list. The
                    // receiver list is passed unfiltered, so the count label uses its full size.
                    if(showUser4GetReciver!=null && showUser4GetReciver.length()>0){
                        JSONArray result = new JSONArray();
                        for(int i=0;i<showUser4GetReciver.length();i++){
                            try {
                                JSONObject json = showUser4GetReciver.getJSONObject(i);
                                //去除自己
                                if(!ActivityUtil.getDataFromJson(json, "userId").equalsIgnoreCase(WeaverApplication.config.contacts.userId)){
                                    result.put(json);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        initReceiveRoundImage(msgId2GetReciver, result);
                    }else{
                        // A null or empty profile array is passed through, which hides the count
                        // label.
                        initReceiveRoundImage(msgId2GetReciver, showUser4GetReciver);
                    }
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


    //初始化缓存的内容
    private void initContentCache() {
        // The empty default means no dialog appears when nothing was cached.
        String cacheContent = WeaverApplication.mPref.getString(SPKey.ADD_DING_WORK_KEY, "");
        if (cacheContent != null && cacheContent.length() > 0) {
            // Choosing to use the cache restores the draft into the editor with the cursor at the
            // end; declining only closes the dialog.
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage(LanguageUtil.getText(this, "is_use_text_cache"))
                    .setNegativeButton(LanguageUtil.getText(this, "no_use_cache"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    })
                    .setPositiveButton(LanguageUtil.getText(this, "use_cache"),new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            addContent.setText(cacheContent);
                            addContent.setSelection(cacheContent.length());
                            alertDialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
            // The cache is cleared as soon as the dialog is shown, whichever button is pressed.
            // The draft only survives if saveContent writes the editor text again on exit.
            WeaverApplication.mPref.edit().putString(SPKey.ADD_DING_WORK_KEY, "").commit();
        }
    }

    /**
     * Wires the title bar: back saves the draft and closes the screen, and the right-hand button
     * sends the ding.
     */
    private void initTitle() {
        //头部标题
        TextView title_text = (TextView) findViewById(R.id.tv_title);
        title_text.setText(LanguageUtil.getText(this,"create_bida")); // 新建必达
        RelativeLayout back_img = (RelativeLayout) findViewById(R.id.iv_back);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same draft save as the hardware back key in onKeyDown.
                saveContent();
                finish();
            }
        });
        commitBtn = (TextView) findViewById(R.id.tv_right);
        commitBtn.setText(R.string.send);
        //右上按钮
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The network request and the local update run in the Callable; the two callbacks
            	// receive its Boolean result or any exception it throws.
            	EMobileTask.doAsync(AddDingWorkActivity.this, null , null, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // The text is sent untrimmed, while saveContent stores the trimmed text.
                        String postData = addContent.getText().toString();
                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/msg/ding/create";
                        HashMap<String, String> maps = new HashMap<String, String>();
                        // touserids is left out only while toUserIds is null. After every
                        // recipient has been removed, an empty string is sent.
                        if (toUserIds != null) {
                            maps.put("touserids", toUserIds);//接受人
                        }
                        maps.put("msg_content", postData);
                        // msg_type carries lastCheckId (1, 2 or 3) and send_type carries sendType
                        // (1 or 2), both as strings.
                        maps.put("msg_type", "" + lastCheckId);
                        maps.put("send_type", "" + sendType);
                        // The schedule switch makes the time row visible, so send_time is added
                        // for scheduled sends, formatted by getTime as yyyy-MM-dd HH:mm:ss.
                        if (timeRelay.getVisibility() == View.VISIBLE) {
                            maps.put("send_time", getTime());
                        }
                        // A message is converted only when its original content equals the typed
                        // text exactly. Any edit clears from_message, so the success path skips
                        // the local rewrite and sets no result.
                        if (messageid != null) {
                            boolean isUseOrign = message.getContent().equals(postData);
                            if (isUseOrign) {//没改变，是消息转必达
                                maps.put("messageid", messageid);
                            } else {
                                // 内容改变了，是新建必达，不需要messageid
                                from_message = false;
                            }
                        }
                        JSONObject resultData = OkHttpHelper.getInstance(AddDingWorkActivity.this).postJsonAndGetJson(url, maps);
                        // Only errcode "0" counts as success; any other value stores errmsg and
                        // returns false.
                        if ("0".equals(ActivityUtil.getDataFromJson(resultData, "errcode"))) {
                            //转必达时更新本地数据
                            if(from_message){//消息转必达
                                // Builds
                                // {"para":{"ding":{"content":...,"dingRecivers":[{"confirm":"false","dingid":...,"userid":...}]}}}
                                // with one receiver entry per id in toUserIds. The JSON is then
                                // handed to updateText2BingMessage together with messageid.
                                String dingId = ActivityUtil.getDataFromJson(resultData, "dingid");
                                JSONObject messageJson = new JSONObject();//发送成功的必达
                                JSONObject paraJson = new JSONObject();
                                JSONObject dingJson = new JSONObject();
                                dingJson.put("content", postData);
                                JSONArray dingReceivers = new JSONArray();
                                // Both branches produce one entry per id; a single id without a
                                // comma gives one entry.
                                if(toUserIds.contains(",")){
                                    String[] otherUserIds = toUserIds.split(",");
                                    for (int i = 0; i < otherUserIds.length; i++) {
                                        JSONObject recJson = new JSONObject();
                                        recJson.put("confirm","false");
                                        recJson.put("dingid" , dingId);
                                        recJson.put("userid" , otherUserIds[i]);
                                        dingReceivers.put(recJson);
                                    }
                                }else{
                                    JSONObject recJson = new JSONObject();
                                    recJson.put("confirm","false");
                                    recJson.put("dingid" , dingId);
                                    recJson.put("userid" , toUserIds);
                                    dingReceivers.put(recJson);
                                }
                                dingJson.put("dingRecivers", dingReceivers);
                                paraJson.put("ding", dingJson);
                                messageJson.put("para", paraJson);
                                commonNotifyMsg = MessageDatabaseManager.getInstance().updateText2BingMessage(messageJson.toString(), messageid);
                            }
                            return true;
                        } else {
                            errmsg = ActivityUtil.getDataFromJson(resultData, "errmsg");
                        }
                        return false;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        // The result intent is set only for conversions. It carries local_id and,
                        // when the local rewrite returned one, the notify_msg object.
                        if (result) {
                        	if(from_message){
	                        	Intent data = new Intent();
	                            data.putExtra("local_id", local_id);
	                            if(commonNotifyMsg!=null)
	                            	data.putExtra("notify_msg", commonNotifyMsg);
	                            setResult(RESULT_OK,data);
                        	}
                        	// Every successful send broadcasts "Ding_Updata_tag" locally and
                        	// clears the cached draft before finishing.
                        	Intent intent = new Intent("Ding_Updata_tag");
                			LocalBroadcastManager.getInstance(AddDingWorkActivity.this).sendBroadcast(intent);
                            WeaverApplication.mPref.edit().putString(SPKey.ADD_DING_WORK_KEY,"").commit();
                            finish();
                        }else{
                            // errmsg was written by the worker just before it returned false.
                            ActivityUtil.DisplayToast(AddDingWorkActivity.this,errmsg);
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {
                        // Exceptions thrown by the request or the JSON building are shown as a
                        // toast, and the screen stays open.
                        ExceptionWorkAndToast.ExceptionToast(AddDingWorkActivity.this, result);
                    }
                });
            }
        });
    }

    /**
     * Seeds the scheduled time with the current time to the minute; the month is stored 1-based.
     */
    private void initTime() {
        cal = Calendar.getInstance();
        //调取系统时间
        defaultYear = cal.get(Calendar.YEAR);
        defaultMonth = cal.get(Calendar.MONTH) + 1;
        defaultDay = cal.get(Calendar.DAY_OF_MONTH);
        defaultHour = cal.get(Calendar.HOUR_OF_DAY);
        defaultMin = cal.get(Calendar.MINUTE);
    }

    @Override
    public void finish() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && getWindow()!=null && getWindow().getCurrentFocus()!=null && getWindow().getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0); //强制隐藏键盘
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }


    /**
     * Binds views and listeners. initTime must run first because the send-time label is built from
     * the default* fields, and initRemindLayout needs the reminder views assigned above it.
     */
    private void initView() {
        initTime();
        ((TextView) findViewById(R.id.recipient_tip)).setText(LanguageUtil.getText(this, "recipient")); // 接收人
        ((TextView) findViewById(R.id.tip_type_tip)).setText(LanguageUtil.getText(this, "tip_type")); // 提醒方式
        ((TextView) findViewById(R.id.timed_transmission_tip)).setText(LanguageUtil.getText(this, "timed_transmission")); // 定时发送
        addContent = (EditText) findViewById(R.id.ding_add_content);
        addContent.setHint(LanguageUtil.getText(this, "enter_text")); // 请输入内容 hint
        // 接收人
        RelativeLayout ding_receive_relay = (RelativeLayout) findViewById(R.id.ding_receive_relay);
        receiveHeadLayout = (LinearLayout) findViewById(R.id.ding_head_portrait);
        ding_send_num = (TextView) findViewById(R.id.ding_send_num);
        receiveHeadLayout.setOnClickListener(this);
        timeRelay = (RelativeLayout) findViewById(R.id.ding_send_time_relay);

        appRemind = (TextView) findViewById(R.id.ding_remind_app);
        messageRemind = (TextView) findViewById(R.id.ding_remind_message);
        phoneRemind = (TextView) findViewById(R.id.ding_remind_phone);

        appRemind21 = (TextView) findViewById(R.id.ding_remind_app21);
        phoneRemind21 = (TextView) findViewById(R.id.ding_remind_phone21);

        appRemind22 = (TextView) findViewById(R.id.ding_remind_app22);
        appRemind22.setText(LanguageUtil.getText(this, "in_application")); //应用内通知
        messageRemind22 = (TextView) findViewById(R.id.ding_remind_message22);
        messageRemind22.setText(LanguageUtil.getText(this, "sms_to")); //短信通知

        appRemind1 = (TextView) findViewById(R.id.ding_remind_app1);

        initRemindLayout();
        // 发送时间
        sendTimeText = (TextView) findViewById(R.id.ding_send_time_text);
        //时间格式 为两位时前面加0
        isZero = defaultMin < 10 ? "0" : "";
        // The label shows month, day and hour:minute only. For month 3, day 7 and 9:05 it reads 3,
        // the localized month word, 7, the localized day word, then 9:05; the hour is not padded
        // here.
        sendTimeText.setText(defaultMonth + LanguageUtil.getText(this, "month") + defaultDay + LanguageUtil.getText(this, "day") + defaultHour + ":" + isZero + defaultMin);

        ding_receive_relay.setOnClickListener(this);
        timeRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts at the stored time. Its callback reports a 0-based month,
                // which is converted back to 1-based.
                DateDialog timePickerDialog = new DateDialog(AddDingWorkActivity.this, new DateDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth, int hour, int minute) {
                        //年
                        defaultYear = year;
                        //月份从0开始
                        defaultMonth = monthOfYear + 1;
                        defaultDay = dayOfMonth;
                        defaultHour = hour;
                        defaultMin = minute;
                        //时间格式 为两位时前面加0
                        isZero = defaultMin < 10 ? "0" : "";
                        sendTimeText.setText(defaultMonth + LanguageUtil.getText(AddDingWorkActivity.this, "month") + defaultDay + LanguageUtil.getText(AddDingWorkActivity.this, "day") + defaultHour + ":" + isZero + defaultMin);
                    }
                }, defaultYear, defaultMonth - 1, defaultDay, defaultHour, defaultMin);
                // 按配置禁止截屏或录屏
                if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                    timePickerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                timePickerDialog.showPicker();
            }
        });
        Switch ding_show_send_time = (Switch) findViewById(R.id.ding_show_send_time);
        // This switch is the only place sendType changes. It also controls the visibility of the
        // time row, which the send step checks.
        ding_show_send_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendType = 2;
                    //定时发送
                    timeRelay.setVisibility(View.VISIBLE);
                } else {
                    sendType = 1;
                    //立即发送
                    timeRelay.setVisibility(View.GONE);
                }
            }
        });
        addContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //有内容时才显示发送按钮
                if (s.toString().length() > 0) {
                	commitBtn.setVisibility(View.VISIBLE);
                } else {
                	commitBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Stores the trimmed editor text under ADD_DING_WORK_KEY, but only when caching is enabled. An
     * empty editor stores an empty string, which initContentCache treats as no draft. commit()
     * writes synchronously before the screen finishes.
     */
    private void saveContent() {
        if (addContent != null) {
            if ("1".equals(isUseCache)) {
                WeaverApplication.mPref.edit()
                        .putString(SPKey.ADD_DING_WORK_KEY, addContent.getText().toString().trim())
                        .commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 10086) && (resultCode == RESULT_OK)) {
            Map<String, Node> map = HrmManager.getManager().getData();
            addReceiveRoundImage(map);
        } else if ((resultCode == ShowDiscussionMemberActivity.RESULT_DING_DELETE)
                && (requestCode == 101)) {// 必达人员被删除了
            ArrayList<String> deleteIds = data.getStringArrayListExtra("ding_deleteids");
            if (deleteIds != null && !deleteIds.isEmpty()){
                initDeleteIds(this, deleteIds, new RongIMClient.BigCallback<List<String>, JSONArray>() {
                    @Override
                    public void onCallback(List<String> msgId2GetReciver, JSONArray showUser4GetReciver) {
                        initReceiveRoundImage(null, showUser4GetReciver);
                    }
                });
            }
        }
    }
    
    /**
     * Removes deleted members from toUserIds, clears HrmManager, and loads profiles for every
     * remaining id, passing them to callback on the UI thread. Each deleted id removes at most one
     * entry. An entry matches when it equals the deleted id ignoring case, or when one of the two
     * is the other followed by "|". For toUserIds "a,b|x,c" and deleted ["b"], "b|x" starts with
     * "b|", so toUserIds becomes "a,c". With an empty toUserIds nothing happens and callback is
     * never called.
     */
    private void initDeleteIds(final Context context, final  ArrayList<String> ding_deleteids , final RongIMClient.BigCallback<List<String>, JSONArray> callback){
    	 EMobileTask.doAsync(context, null, context.getString(R.string.load_ing), new Callable<Boolean>() {
             @Override
             public Boolean call() {
         	    if(StringUtil.isNotEmpty(toUserIds)){
	         	    String[] ids = toUserIds.split(",");
	         	   	List<String> needRemain = new ArrayList<String>(Arrays.asList(ids));
	         	   	// Iterates over a copy so that removing from needRemain does not disturb the
	         	   	// loop; the break stops at the first match.
	         	   	List<String> itemLt = new ArrayList<String>(needRemain);
	                for(String del:ding_deleteids){
	         	   		for(String r:itemLt){
	         	   			if(r.equalsIgnoreCase(del) || del.startsWith(r+"|") || r.startsWith(del+"|")){
	         	    		    needRemain.remove(r);
	         			    	break;
	         			    }
	         	   		}
	                 }
         	    	StringBuffer sb = new StringBuffer();
                    for(String del:needRemain){
                        sb.append(","+del);
                    }
         	    	toUserIds = sb.toString().replaceFirst(",", "");//去除开头的逗号
         	   
	         	    // The shared map is emptied and not rebuilt from the remaining ids;
	         	    // clickAddReciverMethod seeds it again from toUserIds before the next picker
	         	    // launch.
	         	    HrmManager.getManager().clear();
	         	    final JSONArray result;
	                // Unlike initDingReciver, profiles are fetched for every remaining id, so the
	                // strip can show more than three avatars.
	                if (!needRemain.isEmpty()) {
	                    result = ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this,needRemain);
	                }else{
	                    result = null;
	                }
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        callback.onCallback(null, result);
	                    }
	                });
         	   }
                return true;
             }
         }, new Callback<Boolean>() {
             @Override
             public void onCallback(Boolean result) {

             }
         }, new Callback<Exception>() {

             @Override
             public void onCallback(Exception result) {

             }
         }, false, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HrmManager.getManager().clear();//销毁清空HrmManager
        alertDialog = null;
    }

    /**
     * Rebuilds the recipients from the picker's map. toUserIds becomes the ids joined by commas in
     * the map's iteration order, the count label shows the total, and only the first three entries
     * get an avatar. The avatar comes from the node's media_id if set, otherwise from the
     * user_avatar media_id in the local user table, otherwise from a RoundText with the node's
     * show_name and show_color. An empty map leaves toUserIds empty and the count hidden.
     */
    private void addReceiveRoundImage(Map<String, Node> map) {
        receiveHeadLayout.removeAllViews();
        count = 0;
        toUserIds = "";
        ding_send_num.setVisibility(View.GONE);
        for (Map.Entry<String, Node> entry : map.entrySet()) {
            Node node = entry.getValue();
            if (count == 0) {
                toUserIds = (entry.getValue()).id;
            } else {
                toUserIds = toUserIds + "," + (entry.getValue()).id;
            }
            if (count < 3) {
                String media_id = node.media_id;
                int indexEq = -1;
                if(media_id!=null && !TextUtils.isEmpty(media_id)){
                    // Only the text after the first "=" is kept; for example, "x=42" becomes "42".
                    // The trimmed value is written back into the node.
                    indexEq = media_id.indexOf("=");
                }
                if (indexEq!=-1) {
                    node.media_id = media_id.substring(indexEq+1,media_id.length());
                }
                if (StringUtil.isNotEmpty(node.media_id)) {
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                    layoutParams.leftMargin = 10;
                    imageView.setLayoutParams(layoutParams);
                    String mediaUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id="+node.media_id;
                    GlideUtil.getInstance().loadCicle(this, imageView, mediaUrl, R.drawable.rc_default_portrait);
                    receiveHeadLayout.addView(imageView);
                } else {
                    JSONObject json = null;
                    try {
                        // A failed local lookup leaves json null, and the check below picks the
                        // fallback avatar.
                        String infoData = (String) SQLTransaction.getInstance().queryUserInfoByID(node.id).get("user_avatar");
                        json = new JSONObject(infoData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(json, "media_id"))) {
                        String mediaUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + ActivityUtil.getDataFromJson(json, "media_id");
                        ImageView imageView = new ImageView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        layoutParams.leftMargin = 10;
                        imageView.setLayoutParams(layoutParams);
                        GlideUtil.getInstance().loadCicle(this, imageView, mediaUrl, R.drawable.rc_default_portrait);
                        receiveHeadLayout.addView(imageView);
                    } else {
                        RoundText headText = new RoundText(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        layoutParams.leftMargin = 10;
                        headText.setGravity(Gravity.CENTER);
                        headText.setLayoutParams(layoutParams);
                        // A show_name from the local record only fills a node that has none.
                        if(TextUtils.isEmpty(node.show_name))
                            node.show_name = ActivityUtil.getDataFromJson(json, "show_name");
                        headText.setText(node.show_name);
                        headText.setTextColor(getResources().getColor(R.color.white));
                        headText.setTextSize(11);
                        headText.setBackgroundColor(node.show_color);
                        receiveHeadLayout.addView(headText);
                    }
                }
            }
            // Counted for every entry, so with five selected users the label reads 5 while three
            // avatars are drawn.
            count++;
            ding_send_num.setVisibility(View.VISIBLE);
            
            ding_send_num.setText(count+" "+LanguageUtil.getText(this, "person"));
        }

    }
    // 根据配置显示可选的提醒方式
    private void initRemindLayout() {
        // Chooses the visible reminder row from Constants.ding_func. An empty value shows linear1.
        // "1" shows linear22 and presets lastCheckId to 2. "2" shows linear21. Any other single
        // character shows linear1. A comma list with two or more parts shows linear3 and presets
        // lastCheckId to 2. A longer value without a comma leaves the layout's own visibility
        // untouched.
        LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear1);
        LinearLayout linear21 = (LinearLayout) findViewById(R.id.linear21);
        LinearLayout linear22 = (LinearLayout) findViewById(R.id.linear22);
        LinearLayout linear3 = (LinearLayout) findViewById(R.id.linear3);
        String ding_func = Constants.ding_func;
        if (TextUtils.isEmpty(ding_func)) {
            linear1.setVisibility(View.VISIBLE);
            linear21.setVisibility(View.GONE);
            linear22.setVisibility(View.GONE);
            linear3.setVisibility(View.GONE);
        } else {
            if (ding_func.length() == 1){
                if ("1".equals(ding_func)) {
                    lastCheckId = 2;
                    linear1.setVisibility(View.GONE);
                    linear3.setVisibility(View.GONE);
                    linear22.setVisibility(View.VISIBLE);
                    linear21.setVisibility(View.GONE);
                } else if ("2".equals(ding_func)){
                    linear1.setVisibility(View.GONE);
                    linear3.setVisibility(View.GONE);
                    linear21.setVisibility(View.VISIBLE);
                    linear22.setVisibility(View.GONE);
                }else{
                    linear1.setVisibility(View.VISIBLE);
                    linear21.setVisibility(View.GONE);
                    linear22.setVisibility(View.GONE);
                    linear3.setVisibility(View.GONE);
                }
            }else{
                String[] array = ding_func.split(",");
                if(array!=null && array.length>1){
                    lastCheckId = 2;
                    linear1.setVisibility(View.GONE);
                    linear21.setVisibility(View.GONE);
                    linear22.setVisibility(View.GONE);
                    linear3.setVisibility(View.VISIBLE);
                }
            }
        }
        // Listeners are attached to all seven options, whichever row is visible.
        initRemindChecked();
    }

    /**
     * Each option acts only when it is not already selected. The three groups share lastCheckId,
     * and each group has its own highlight method that restyles only that group's views.
     */
    private void initRemindChecked() {
        appRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCheckId != 1) {
                    changeRemindCheckBg(1);
                }
            }
        });
        messageRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCheckId != 2) {
                    changeRemindCheckBg(2);
                }
            }
        });
        phoneRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCheckId != 3) {
                    changeRemindCheckBg(3);
                }
            }
        });
        appRemind21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCheckId != 1) {
                    changeRemindCheckBg21(1);
                }
            }
        });
        phoneRemind21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCheckId != 3) {
                    changeRemindCheckBg21(3);
                }
            }
        });
        appRemind22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCheckId != 1) {
                    changeRemindCheckBg22(1);
                }
            }
        });
        messageRemind22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastCheckId != 2) {
                    changeRemindCheckBg22(2);
                }
            }
        });
    }

    /**
     * Handles ids 1 and 3 only; any other id changes lastCheckId without restyling.
     */
    private void changeRemindCheckBg21(int id) {
        if (id == 1) {
            appRemind21.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_left_check));
            appRemind21.setTextColor(getResources().getColor(R.color.grid_bg));
            phoneRemind21.setBackground(null);
            phoneRemind21.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        } else if (id == 3) {
            appRemind21.setBackground(null);
            phoneRemind21.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_right_check));
            appRemind21.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            phoneRemind21.setTextColor(getResources().getColor(R.color.grid_bg));
        }
        lastCheckId = id;
    }


    /**
     * Handles ids 1 and 2 only; any other id changes lastCheckId without restyling.
     */
    private void changeRemindCheckBg22(int id) {
        if (id == 1) {
            appRemind22.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_left_check));
            appRemind22.setTextColor(getResources().getColor(R.color.grid_bg));
            messageRemind22.setBackground(null);
            messageRemind22.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        } else if (id == 2) {
            appRemind22.setBackground(null);
            messageRemind22.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_right_check));
            appRemind22.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            messageRemind22.setTextColor(getResources().getColor(R.color.grid_bg));
        }
        lastCheckId = id;
    }

    /**
     * The chosen option gets the highlight drawable (a solid color for id 2) and the selected text
     * color, and the other two are reset.
     */
    private void changeRemindCheckBg(int id) {
        if (id == 1) {
            appRemind.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_left_check));
            messageRemind.setBackground(null);
            phoneRemind.setBackground(null);
            appRemind.setTextColor(getResources().getColor(R.color.grid_bg));
            messageRemind.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            phoneRemind.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        } else if (id == 2) {
            appRemind.setBackground(null);
            messageRemind.setBackgroundColor(getResources().getColor(R.color.actionsheet_blue));
            phoneRemind.setBackground(null);
            appRemind.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            messageRemind.setTextColor(getResources().getColor(R.color.grid_bg));
            phoneRemind.setTextColor(getResources().getColor(R.color.actionsheet_blue));
        } else if (id == 3) {
            appRemind.setBackground(null);
            messageRemind.setBackground(null);
            phoneRemind.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_right_check));
            appRemind.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            messageRemind.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            phoneRemind.setTextColor(getResources().getColor(R.color.grid_bg));
        }
        lastCheckId = id;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                saveContent();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Redraws the recipient strip from profile JSON, one view per array entry, and can be called
     * from any thread: on the UI thread it draws directly, otherwise the same steps are posted
     * through runOnUiThread. The count label shows the size of msgId2GetReciver when that list is
     * non-empty, else the array length; 7 unread receivers with 3 profiles read "7人". A null or
     * empty array clears the strip and hides the count.
     */
    private void initReceiveRoundImage(final List<String> msgId2GetReciver, final JSONArray showUser4GetReciver){
        if (isMainThread()) {
            receiveHeadLayout.removeAllViews();
            if (showUser4GetReciver != null && showUser4GetReciver.length() > 0) {
                ding_send_num.setVisibility(View.VISIBLE);
                if (msgId2GetReciver != null&&msgId2GetReciver.size()>0) {
                    ding_send_num.setText(msgId2GetReciver.size() + "人");
                } else {
                    ding_send_num.setText(showUser4GetReciver.length() + "人");
                }
                for (int i = 0; i < showUser4GetReciver.length(); i++) {
                    JSONObject avatarJson = null;
                    try {
                        JSONObject json = showUser4GetReciver.getJSONObject(i);
                        ActivityUtil.getDataFromJson(json, "user_name");
                        String avatarStr = ActivityUtil.getDataFromJson(json, "user_avatar");
                        // user_avatar is itself a JSON string. If parsing fails, avatarJson stays
                        // null and the text avatar is used.
                        avatarJson = new JSONObject(avatarStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String mediaUrl = "";
                    // With a media_id, the image is loaded from /api/media/get on the current
                    // service URL into a circular 35 dp view, with rc_default_portrait as the
                    // default. Otherwise a RoundText shows show_name without a background color.
                    if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(avatarJson, "media_id"))) {
                        mediaUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + ActivityUtil.getDataFromJson(avatarJson, "media_id");
                        ImageView imageView = new ImageView(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        layoutParams.leftMargin = 10;
                        imageView.setLayoutParams(layoutParams);
                        GlideUtil.getInstance().loadCicle(this, imageView, mediaUrl, R.drawable.rc_default_portrait);
                        receiveHeadLayout.addView(imageView);
                    } else{
                        RoundText headText = new RoundText(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        layoutParams.leftMargin = 10;
                        headText.setGravity(Gravity.CENTER);
                        headText.setLayoutParams(layoutParams);
                        if(!TextUtils.isEmpty(ActivityUtil.getDataFromJson(avatarJson, "show_name")))
                            headText.setText(ActivityUtil.getDataFromJson(avatarJson, "show_name"));
                        headText.setTextColor(getResources().getColor(R.color.white));
                        headText.setTextSize(11);
                        receiveHeadLayout.addView(headText);
                    }
                }
            } else {
                ding_send_num.setVisibility(View.GONE);
            }
        }else{
            // Same steps as the branch above, posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveHeadLayout.removeAllViews();
                    if (showUser4GetReciver != null && showUser4GetReciver.length() > 0) {
                        ding_send_num.setVisibility(View.VISIBLE);
                        if (msgId2GetReciver != null&&msgId2GetReciver.size()>0) {
                            ding_send_num.setText(msgId2GetReciver.size() + "人");
                        } else {
                            ding_send_num.setText(showUser4GetReciver.length() + "人");
                        }
                        for (int i = 0; i < showUser4GetReciver.length(); i++) {
                            JSONObject avatarJson = null;
                            try {
                                JSONObject json = showUser4GetReciver.getJSONObject(i);
                                ActivityUtil.getDataFromJson(json, "user_name");
                                String avatarStr = ActivityUtil.getDataFromJson(json, "user_avatar");
                                avatarJson = new JSONObject(avatarStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String mediaUrl = "";
                            if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(avatarJson, "media_id"))) {
                                mediaUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + ActivityUtil.getDataFromJson(avatarJson, "media_id");
                                ImageView imageView = new ImageView(AddDingWorkActivity.this);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.dip2px(AddDingWorkActivity.this, 35), (int) Utils.dip2px(AddDingWorkActivity.this, 35));
                                layoutParams.leftMargin = 10;
                                imageView.setLayoutParams(layoutParams);
                                GlideUtil.getInstance().loadCicle(AddDingWorkActivity.this, imageView, mediaUrl, R.drawable.rc_default_portrait);
                                receiveHeadLayout.addView(imageView);
                            } else{
                                RoundText headText = new RoundText(AddDingWorkActivity.this);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utils.dip2px(AddDingWorkActivity.this, 35), (int) Utils.dip2px(AddDingWorkActivity.this, 35));
                                layoutParams.leftMargin = 10;
                                headText.setGravity(Gravity.CENTER);
                                headText.setLayoutParams(layoutParams);
                                if(!TextUtils.isEmpty(ActivityUtil.getDataFromJson(avatarJson, "show_name")))
                                    headText.setText(ActivityUtil.getDataFromJson(avatarJson, "show_name"));
                                headText.setTextColor(getResources().getColor(R.color.white));
                                headText.setTextSize(11);
                                receiveHeadLayout.addView(headText);
                            }
                        }
                    } else {
                        ding_send_num.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * Formats the scheduled time as yyyy-MM-dd HH:mm:ss by first building a zero-padded
     * yyyyMMddHHmmss string and parsing it. Hour 9 and minute 5 contribute "09" and "05", and the
     * seconds are always "00". Returns null if parsing fails.
     */
    public String getTime() {
        String time = null;
        try {
            String str = defaultMonth < 10 ? "0" : "";
            // The minute padding comes from isZero, so it is only correct while isZero matches
            // defaultMin.
            String dateTime = defaultYear + str + defaultMonth + (defaultDay < 10 ? "0" : "") + defaultDay + (defaultHour < 10 ? "0" : "") + defaultHour + isZero + defaultMin + "00";
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(dateTime);
            time = formatter2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ding_head_portrait) {
            clickToReciverListMethod();
        } else if (v.getId() == R.id.ding_receive_relay) {
            clickAddReciverMethod();
        }
    }


    /**
     * Adds a bare Node for each id in toUserIds to HrmManager, whose map onActivityResult reads
     * back when the picker returns under request 10086.
     */
    private void clickAddReciverMethod() {
        if(StringUtil.isNotEmpty(toUserIds)){
            String[] ids = toUserIds.split(",");
            for(int i=0;i<ids.length;i++){
                Node node = new Node();
                node.id = ids[i];
                HrmManager.getManager().add(ids[i], node);
            }
        }
        Intent intent = new Intent(this, SelectHrmActivity.class);
        intent.putExtra("isSelectedMode", true);
        intent.putExtra("title", LanguageUtil.getText(this, "select_contact"));// 选择联系人
        intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
        intent.putExtra("selectedType", "1");
        startActivityForResult(intent, 10086);
    }
    /**
     * Opens the member list with the current ids and from_ding set, and does nothing when there
     * are no recipients. Deletions come back to onActivityResult under request 101.
     */
    private void clickToReciverListMethod() {
        Intent intent = new Intent(AddDingWorkActivity.this, ShowDiscussionMemberActivity.class);
        if (StringUtil.isNotEmpty(toUserIds)) {
            String[] li_userId = toUserIds.split(",");
            intent.putStringArrayListExtra("memberIdList", new ArrayList<String>(Arrays.asList(li_userId)));
            intent.putExtra("from_ding",true);
            startActivityForResult(intent, 101);
        }
    }
}
