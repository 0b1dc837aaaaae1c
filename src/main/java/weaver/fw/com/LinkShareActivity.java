/*
 * Shows the shared link messages of one conversation as a paged list grouped under month headings.
 * initData reads the intent extras and session ids, then requestData runs the server fetch on a
 * background task and blocks on a latch until a callback arrives. Each batch goes through
 * initMessageBean into msgDatas. The first reply builds the views through initView, and later
 * replies only refresh the adapter. Scrolling to the last row posts to handler, which requests the
 * next batch anchored at the last loaded message's send time. LinkAdapter renders msgDatas plus an
 * optional footer row showing loading text while footHasMoreMessage holds.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RecycleViewDivider;
import com.talrilia.imkit.RecycleViewListView;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.ItemHeaderDecoration;
import com.talrilia.message.NewRichContentMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 群组的链接分享
 */
public class LinkShareActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private RelativeLayout ivBack; //返回按键
    private TextView tvTitle; //title
    private RecycleViewListView recyView; //revycleview
    private LinearLayout emptyView; //无数据时显示的视图
    private String targetId; //会话目标id
    private Conversation.ConversationType type;
    /**
     * Batch size sent with each request; onSuccess treats a reply of 20 or more messages as a sign
     * that more pages exist.
     */
    private int pageSize = 20;
    /**
     * Stays 1 in this code; later pages are reached by passing an older timestamp to requestData
     * instead.
     */
    private int pageNumber = 1;
    /**
     * True while a request is in flight, so the scroll listener does not start a second one.
     */
    private boolean isfootloading = false;
    /**
     * Starts true so the first list shows the loading footer, then follows each reply's size and
     * is forced false on failure.
     */
    private boolean footHasMoreMessage = true; //footview是否有更多消息
    /**
     * Read from shared preferences in initData (empty string if absent) and passed to every server
     * request.
     */
    private String ryudid;
    /**
     * For private conversations this is derived from targetId through MessageUtils; for any other
     * type it is targetId itself.
     */
    String chatId = null;
    private String xmppTargetType;
    private String messageType;
    private LinkAdapter linkAdapter;
    /**
     * The same list instance is read by both the adapter and ItemHeaderDecoration, and rows are
     * only ever appended to it.
     */
    private List<MessageBean> msgDatas = new ArrayList<>(); //存放時間信息和鏈接消息
    private LinkedHashMap<String, List<io.rong.imlib.model.Message>> mMessageMap;
    /**
     * View type codes returned by getItemViewType; the last position is TYPE_FOOTER whenever a
     * header or footer view is set.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    /**
     * Set through LinkAdapter; contentViewHolder compares its itemView with these to skip child
     * lookups for header and footer rows.
     */
    private View mHeaderView;
    private View mFooterView;
    /**
     * Inflated once by setFooterView and reused each time the footer is shown again.
     */
    private View footer;


    /**
     * 启动该activity
     */
    public static void startActivity(Context context, String targetId, Conversation.ConversationType type) {

        // The conversation type travels as its int value and is rebuilt with setValue in initData.
        Intent intent = new Intent(context, LinkShareActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("type", type.getValue());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the mirrored animation set in finish.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_link_share);
        context = this;
        // Views are not built here; initView runs only after the first reply or failure, so
        // linkAdapter stays null until then and later code uses that to tell the first load from
        // later ones.
        initData();
    }


    /**
     * Builds the list once; every caller checks linkAdapter for null first so the adapter and
     * decorations are not added twice.
     */
    private void initView() {
        ivBack = (RelativeLayout) this.findViewById(R.id.iv_back);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        recyView = (RecycleViewListView) this.findViewById(R.id.recy_view);
        emptyView = (LinearLayout) this.findViewById(R.id.empty_view);

        ivBack.setOnClickListener(this);
        tvTitle.setText(LanguageUtil.getText(context, "link"));
        ((TextView) this.findViewById(R.id.tv_empty)).setText(LanguageUtil.getText(this, "no_link"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyView.setLayoutManager(layoutManager);
        recyView.setItemAnimator(null);

        // The decoration is given msgDatas itself, so rows appended later are visible to it
        // without registering it again.
        recyView.addItemDecoration(new ItemHeaderDecoration
                (this, msgDatas));
        // add ItemDecoration
        recyView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divder_deep, ActivityUtil
                .dip2px(this, 10)));

        linkAdapter = new LinkAdapter();
        recyView.setAdapter(linkAdapter);
        recyView.setEmptyView(emptyView);
        // Because initView runs from the reply path, footHasMoreMessage already reflects the first
        // batch's size here.
        if (footHasMoreMessage) {
            setFooterView(recyView);
        } else {
            linkAdapter.setFooterView(null);
        }


        // Asks for the next batch when the scroll state changes to anything but dragging while the
        // last adapter position is visible. With 20 messages and a footer, getItemCount is 21 and
        // the trigger is position 20, the footer row.
        recyView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (!isfootloading && layoutManager.findLastVisibleItemPosition() == linkAdapter.getItemCount() - 1) {
                    if (newState != RecyclerView.SCROLL_STATE_DRAGGING && footHasMoreMessage) {
                        // The flag is set before posting so further state changes cannot queue
                        // duplicate requests.
                        isfootloading = true;
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });


    }


    /**
     * Reuses the inflated footer, resets its loading text and attaches it only once the adapter
     * exists.
     */
    private void setFooterView(RecyclerView view) {
        if (footer == null) {
            footer = LayoutInflater.from(this).inflate(R.layout.conversation_set_footer, view, false);
        }
        ((TextView)footer.findViewById(R.id.tv_load_more)).setText(LanguageUtil.getText(this, "load_ing"));

        if (linkAdapter != null) {
            linkAdapter.setFooterView(footer);
        }
    }

    /**
     * Only the first request passes a loading message to the task, so later page loads show none.
     */
    private boolean isFirst = true;
    /**
     * 与服务器交互，拉取数据
     */
    private void initData() {
        targetId = getIntent().getStringExtra("targetId");
        // A missing type extra falls back to the value 0.
        type = Conversation.ConversationType.setValue(getIntent().getIntExtra("type", 0));

        mMessageMap = new LinkedHashMap<>();
        SharedPreferences sp = RongContext.getInstance().sharedPreferences;
        ryudid = sp.getString("ryudid", "");
        if (type == Conversation.ConversationType.PRIVATE) {
            chatId = MessageUtils.getUseridFormTarget(targetId);
        } else {
            chatId = targetId;
        }

        xmppTargetType = MessageUtils
                .getXmppTargetType(MessageUtils.getConversationTypeById(targetId),
                        targetId, MessageUtils.GET_ALL_MESSAGE);

        // The MessageTag value declared on NewRichContentMessage, passed to the server request as
        // the message type.
        messageType = NewRichContentMessage.class.getAnnotation(MessageTag.class).value();

        // The first page is anchored at the current time.
        requestData(System.currentTimeMillis());
    }

    /**
     * 请求数据
     */
    private void requestData(final long stamp) {
                // Raised before the task starts so a scroll during the first load cannot trigger
                // another request.
                isfootloading = true;
                String loadingE = null;
                if(isFirst) {
                    loadingE = LanguageUtil.getText(context, "load_ing");
                    isFirst = false;
                }
                EMobileTask.doAsyncWithMessage(this, null, loadingE, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {

                        // The latch keeps the Callable from returning until either server callback
                        // has fired, so the task finishes only after the reply.
                        final CountDownLatch latch = new CountDownLatch(1);
                        MessageUtils.getMessageDataFromServer(ryudid, targetId, xmppTargetType
                                , chatId, stamp, messageType, pageSize, pageNumber, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                            @Override
                            public void onSuccess(List<io.rong.imlib.model.Message> messages, String result) {
                                isfootloading = false;
                                // Released before the UI work, which is posted separately through
                                // runOnUiThread.
                                latch.countDown();
                                // For example a reply of 20 messages keeps the footer and paging
                                // on, while 7 messages turns both off.
                                if(messages.size() >= 20) {
                                    footHasMoreMessage = true;
                                } else {
                                    footHasMoreMessage = false;
                                }
                                // An empty reply appends nothing and only removes the footer, or
                                // builds the views if this was the first reply.
                                if(!messages.isEmpty()) {
                                    initMessageBean(messages);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(linkAdapter != null) {
                                                if(footHasMoreMessage) {
                                                    setFooterView(recyView);
                                                } else {
                                                    linkAdapter.setFooterView(null);
                                                }
                                                linkAdapter.notifyDataSetChanged();
                                            } else {
                                                // First reply: initView builds the list and chooses
                                                // the footer from the flag set above.
                                                initView();
                                            }
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(linkAdapter != null) {
                                                linkAdapter.setFooterView(null);
                                                linkAdapter.notifyDataSetChanged();
                                            } else {
                                                initView();
                                            }
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onFailure(int errorCode) {
                                // A failure stops further paging, since the scroll listener checks
                                // this flag.
                                footHasMoreMessage = false;
                                isfootloading = false;
                                latch.countDown();
                                if(linkAdapter != null) {
                                    linkAdapter.setFooterView(null);
                                    linkAdapter.notifyDataSetChanged();
                                } else {
                                    initView();
                                }
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The result is always true; errors surface through the server's onFailure
                        // or the exception callback below.
                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean obj) {

                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        // If the task throws before any reply built the views, they are built here
                        // so the empty view can show.
                        if(linkAdapter == null) {
                            initView();
                        }
                    }
                }, false, true);

        }



    /**
     * 初始化消息
     */
    private void initMessageBean(List<io.rong.imlib.model.Message> messages) {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added before comparing with the month from
        // getDateArr.
        int currentMounth = c.get(Calendar.MONTH) + 1;

        for(io.rong.imlib.model.Message message : messages) {
            long sendTime = message.getSentTime();
            // A new formatter per message, using the device's default time zone.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(sendTime);
            int[] dateTag = MessageUtils.getDateArr(date);
            String tag;
            boolean isTitle;
            // A message from the current year and month gets the this_month label; any other gets
            // its year number, the year text, its month number and the month text.
            if(currentYear == dateTag[0]) {
                if(currentMounth == dateTag[1]) {
                    tag = LanguageUtil.getText(context, "this_month");
                } else {
                    tag = dateTag[0] + LanguageUtil.getText(context, "year") + dateTag[1] + LanguageUtil.getText(context, "month");
                }
            } else {
                tag = dateTag[0] + LanguageUtil.getText(context, "year") + dateTag[1] + LanguageUtil.getText(context, "month");
            }
            // Drops a trailing dash left at the end of the joined label.
            if(tag.endsWith("-")) {
                tag = tag.substring(0, tag.length() -1);
            }
            MessageBean messageBean = new MessageBean();
            messageBean.messageContent = message.getContent();
            messageBean.sendTime = message.getSentTime();
            messageBean.sendUserId = message.getSenderUserId();
            messageBean.titleTag = tag;
            isTitle = true;
            // Scans all earlier rows so that only the first message carrying a given label is
            // marked as the title, showing each month heading once.
            for(MessageBean messageBean1 : msgDatas) {
                if(messageBean1.titleTag.equals(tag)) {
                    isTitle = false;
                    break;
                }
            }
            messageBean.isTitle = isTitle;
            msgDatas.add(messageBean);
        }

    }

    /**
     * Created with the no-argument constructor, so it runs on the creating thread's looper; what 1
     * comes from the scroll listener.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                // The next request is anchored at the send time of the last row in msgDatas.
                MessageBean fMessage = msgDatas.get(msgDatas.size() - 1);
                requestData(fMessage.sendTime);
            }
        }
    };


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back) {
            finish();
        }
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Minute precision text for each row's sender and date line.
     */
    private String getDateFromStamp(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(timestamp));
    }


    /**
     * Header and footer holders return early, leaving every field null; only TYPE_NORMAL rows are
     * bound, so those fields are never read for them.
     */
    class contentViewHolder extends RecyclerView.ViewHolder {
        ImageView imgLink;
        private TextView tv_file_tip; //标题
        TextView tevLinkName; //链接的标题
        TextView tevLinkAuthor; //分享用户，发送时间
        private LinearLayout ll_item;

        public contentViewHolder(View itemView) {
            super(itemView);
            if( itemView == mHeaderView){
                return;
            }
            if(itemView == mFooterView){
                return;
            }

            imgLink = (ImageView) itemView.findViewById(R.id.img_link);
            tv_file_tip = (TextView)itemView.findViewById(R.id.tv_file_tip);
            tevLinkName = (TextView) itemView.findViewById(R.id.tev_link_name);
            tevLinkAuthor = (TextView) itemView.findViewById(R.id.tev_link_author);
            ll_item = (LinearLayout)itemView.findViewById(R.id.ll_item);
        }
    }

     /**
      * The item count is msgDatas' size plus one for each of the header and footer views that is
      * set.
      */
     class LinkAdapter extends RecyclerView.Adapter{

        public View getHeaderView(){
            return mHeaderView;
        }

        public void setHeaderView(View headerView){
            mHeaderView = headerView;
            notifyItemInserted(0);
        }

         public View getFooterView(){
             return mFooterView;
         }

         public void setFooterView(View footerView){
             mFooterView = footerView;
             // Called after the field changes, so getItemCount already includes the new footer
             // when the inserted position is computed.
             notifyItemInserted(getItemCount()-1);
         }


        @Override
        public int getItemViewType(int position) {
            if( mHeaderView == null && mFooterView == null) {
                return TYPE_NORMAL;
            }
            if ( position == getItemCount() - 1){
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if( mHeaderView != null && viewType == TYPE_HEADER){
                return new contentViewHolder(mHeaderView);
            }
            if( mFooterView != null && viewType == TYPE_FOOTER){
                return new contentViewHolder(mFooterView);
            }

            View layout = View.inflate(LinkShareActivity.this, R.layout.item_group_link, null);
            contentViewHolder holder = new contentViewHolder(layout);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Normal rows index msgDatas directly by position; no header offset is subtracted.
            if(getItemViewType(position) == TYPE_NORMAL){
                contentViewHolder contentHolder = (contentViewHolder) holder;
                MessageBean messageBean = msgDatas.get(position);
                NewRichContentMessage newRichContentMessage = (NewRichContentMessage)messageBean.messageContent;
                if(messageBean.isTitle) {
                    contentHolder.tv_file_tip.setVisibility(View.VISIBLE);
                    contentHolder.tv_file_tip.setText(messageBean.titleTag);
                } else {
                    contentHolder.tv_file_tip.setVisibility(View.GONE);
                }
                String title = newRichContentMessage.getContent();
                String imageUrl = null;
                String imageBase = null;
                String linkUrl = null;
                // The message extra is parsed as JSON for the url, imageurl and image fields; a
                // parse failure leaves all three null, so the row falls back to the default image.
                try {
                    JSONObject json = new JSONObject(newRichContentMessage.getExtra());
                    linkUrl = ActivityUtil.getDataFromJson(json, "url");
                    imageUrl = ActivityUtil.getDataFromJson(json, "imageurl");
                    imageBase = ActivityUtil.getDataFromJson(json, "image");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //图片设置的原则时请求网络设置，如果没有取图片的辅助信息
                if(StringUtil.isNotEmpty(imageUrl)) {
                    GlideUtil.getInstance().load(LinkShareActivity.this, contentHolder.imgLink, imageUrl, R.drawable.viewpager_default);
                } else if(StringUtil.isNotEmpty(imageBase)) {
                    byte[] b;
                    try {
                        // Invalid base64 becomes an empty array; decodeByteArray then returns null
                        // and the image view is cleared.
                        b = Base64.decode(imageBase, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        b = new byte[0];
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    contentHolder.imgLink.setImageBitmap(bitmap);
                } else {
                    contentHolder.imgLink.setImageResource(R.drawable.viewpager_default);
                }
                contentHolder.tevLinkName.setText(title);
                // The sender name comes from the user info cache; without a cached entry the line
                // shows only the date.
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(messageBean.sendUserId);
                String bottomInfo = "";
                String date = getDateFromStamp(messageBean.sendTime);
                if(userInfo != null) {
                    bottomInfo = userInfo.getName() + "  " + date;
                    contentHolder.tevLinkAuthor.setText(bottomInfo);
                } else {
                    bottomInfo = date;
                    contentHolder.tevLinkAuthor.setText(bottomInfo);
                }

                // A final copy for the listener; the web page opens with whatever url was parsed,
                // null included.
                final String finalLinkUrl = linkUrl;
                contentHolder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LinkShareActivity.this, WebViewActivity.class);
                        intent.putExtra("url", finalLinkUrl);
                        startActivity(intent);
                    }
                });

            }else if(getItemViewType(position) == TYPE_HEADER){
                return;
            }else{
                return;
            }
        }



        @Override
        public int getItemCount() {
            // Example: 20 rows with only the footer set gives 21.
            if(mHeaderView == null && mFooterView == null){
                return msgDatas.size();
            }else if(mHeaderView == null && mFooterView != null){
                return msgDatas.size() + 1;
            }else if(mHeaderView != null && mFooterView == null){
                return msgDatas.size() + 1;
            }else{
                return msgDatas.size() + 2;
            }
        }
    }


}
