/*
 * Shows a paged list of the file-attachment messages in one conversation, grouped under month
 * headings. onCreate resolves the conversation type, chat id and ryudid, then initdata fetches a
 * page on a background task and converts it into MessageBean rows in msgDatas on the UI thread;
 * the first result (or an empty or failed one) builds the RecyclerView through initview. Scrolling
 * to the last row while more may remain posts to handler, which requests the next page using the
 * last row's send time as the stamp. The isfootloading and footHasMoreMessage flags are shared by
 * the fetch callbacks, the scroll listener and the footer logic. A long press offers forwarding; a
 * tap opens a download, preview or video player, depending on the extension and RongContext flags.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RecycleViewDivider;
import com.talrilia.imkit.RecycleViewListView;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.ItemHeaderDecoration;
import com.talrilia.message.FileMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ConversationSetFileActivity extends BaseActivity{

    /**
     * Rows in display order; the adapter, the month-heading scan in initMessageBean and
     * ItemHeaderDecoration all read this same list.
     */
    private List<MessageBean> msgDatas = new ArrayList<>();

    private String targetId;
    private String xmppTargetType;
    private String ryudid;

    private RecycleViewListView listview;

    private FileItemAdapter adapte;
    private View footer;
    /**
     * The page size sent to the server; a page counts as full at 20 results, which matches this
     * value.
     */
    private int pageSize = 20;
    private int pageNumber = 1;
    public static final int TYPE_HEADER = 0;// 说明是带有Header的
    public static final int TYPE_FOOTER = 1;// 说明是带有Footer的
    public static final int TYPE_NORMAL = 2;// 说明是不带有header和footer的
    /**
     * For a private conversation this holds the user id taken from targetId; otherwise it holds
     * targetId itself.
     */
    String chatId = null;

    /**
     * Set while a fetch is in flight, so the scroll listener does not start a second load at the
     * same time.
     */
    private boolean isfootloading = false;

    /**
     * Cleared when a page comes back short or the fetch fails. While it is true, the loading
     * footer is shown and scroll-triggered loads are allowed.
     */
    private boolean footHasMoreMessage = true;
    private View rl_empty;

    private View mHeaderView;
    private View mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_set_file_layout);

        // Every request below is keyed by this extra, and it also picks the conversation type.
        targetId = getIntent().getStringExtra("targetId");

        Conversation.ConversationType type = MessageUtils.getConversationTypeById(targetId);
        xmppTargetType = MessageUtils.getXmppTargetType(type, targetId, MessageUtils.GET_ALL_MESSAGE);

        ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        if (type == Conversation.ConversationType.PRIVATE) {
            chatId = MessageUtils.getUseridFormTarget(targetId);
        } else {
            chatId = targetId;
        }
        long stamp = System.currentTimeMillis();
        // The first request uses the current time as its stamp; later pages pass the send time of
        // the last loaded row instead.
        initdata(stamp);
    }

    private void initdata(final long stamp) {
        // Set before the task starts, so a scroll event fired during the request cannot queue
        // another load.
        isfootloading = true;
        String message=null;
        // Only the first load shows the loading text; later pages pass a null message and load
        // without it.
        if(isFirst){
            message=LanguageUtil.getText(ConversationSetFileActivity.this,"load_ing");
            isFirst=false;
        }
        EMobileTask.doAsyncWithMessage(this, null,
                message, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // The callable blocks on this latch until the server callback fires, so
                        // the async task does not finish until the data, or a failure, arrives.
                        final CountDownLatch latch = new CountDownLatch(1);
                        MessageUtils.getMessageDataFromServer(ryudid, targetId, xmppTargetType, chatId, stamp,
                                "FW:attachmentMsg", pageSize, pageNumber, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                                    @Override
                                    public void onSuccess(final List<io.rong.imlib.model.Message> messages, String msg) {
                                        latch.countDown();
                                        // A full page of 20 means more may exist. For example, 15
                                        // results set this to false, and the footer is then
                                        // removed.
                                        footHasMoreMessage = messages.size() >= 20;
                                        if (!messages.isEmpty()) {
                                            // Beans are appended to msgDatas on the UI thread before
                                            // the adapter is notified, so it sees the new rows.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isfootloading = false;
                                                    // Rows are appended to msgDatas here, on the UI
                                                    // thread, before the adapter is notified.
                                                    initMessageBean(messages);
                                                    if (adapte != null) {
                                                        if (footHasMoreMessage)
                                                            setFooterView(listview);
                                                        else
                                                            adapte.setFooterView(null);
                                                        adapte.notifyDataSetChanged();
                                                    } else {
                                                        // On the first non-empty page no adapter exists yet,
                                                        // so the whole list is built here.
                                                        initview();
                                                    }
                                                }
                                            });

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    isfootloading = false;
                                                    // On an empty page the list is rebuilt, so the empty
                                                    // view is attached and footHasMoreMessage, now
                                                    // false, drops the footer.
                                                    initview();
                                                }
                                            });
                                        }

                                    }

                                    @Override
                                    public void onFailure(int errorCode) {
                                        // On failure, further scroll loads are turned off and the
                                        // list is rebuilt with whatever rows it already has.
                                        footHasMoreMessage = false;
                                        isfootloading = false;
                                        latch.countDown();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initview();
                                            }
                                        });
                                    }
                                });
                        try {
                            // If the wait is interrupted, the stack trace is printed and the task
                            // still returns true.
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }, new com.ecology.view.task.Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                    }
                }, new com.ecology.view.task.Callback<Exception>() {
                    @Override
                    public void onCallback(Exception callable) {
                        // If the task itself throws, the list is still built so the screen is not
                        // left blank.
                        initview();
                    }
                }, false, true);
    }

    /**
     * The footer view is inflated once and reused; each call resets its text to the loading label
     * and hands it to the adapter when one exists.
     */
    private void setFooterView(RecyclerView view) {
        if (footer == null)
            footer = LayoutInflater.from(ConversationSetFileActivity.this).inflate(R.layout.conversation_set_footer, view, false);
        TextView loadmore= (TextView) footer.findViewById(R.id.tv_load_more);
        loadmore.setText(LanguageUtil.getText(ConversationSetFileActivity.this,"load_ing"));
        if(adapte!=null){
            adapte.setFooterView(footer);
        }
    }

    /**
     * Turns server messages into MessageBean rows, tags each with a month label, and marks the
     * first row of each label as a heading.
     */
    private void initMessageBean(List<io.rong.imlib.model.Message> messages) {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added to compare with the month that getDateArr
        // reads out of the formatted date.
        int month = ca.get(Calendar.MONTH) + 1;
        for (io.rong.imlib.model.Message messageBean : messages) {
            long sentTime = messageBean.getSentTime();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sendDate = f.format(sentTime);
            int[] intArr = MessageUtils.getDateArr(sendDate);
            String tag = "";
            // Messages from the current year and month get the this_month label. Any other month
            // is written out; for example, year Y and month 3 become Y, the year text, 3, then the
            // month text.
            if (year == intArr[0]) {
                if (month == intArr[1])
                    tag = LanguageUtil.getText(ConversationSetFileActivity.this, "this_month");
                else
                    tag = intArr[0] + LanguageUtil.getText(ConversationSetFileActivity.this, "year") + intArr[1] + LanguageUtil.getText(ConversationSetFileActivity.this, "month");
            } else
                tag = intArr[0] + LanguageUtil.getText(ConversationSetFileActivity.this, "year") + intArr[1] + LanguageUtil.getText(ConversationSetFileActivity.this, "month");
            // Drops a trailing dash that may come from the localized month text.
            if (tag.endsWith("-"))
                tag = tag.substring(0, tag.length() - 1);
            MessageBean bean = new MessageBean();
            bean.messageContent = messageBean.getContent();
            bean.sendTime = messageBean.getSentTime();
            bean.sendUserId = messageBean.getSenderUserId();
            bean.titleTag = tag;
            boolean flag = true;
            // A label already present in msgDatas means its heading row exists. Since rows are
            // only appended, only the first row of each month group has isTitle true.
            for (MessageBean bean1 : msgDatas) {
                if (bean1.titleTag.equals(tag)) {
                    flag = false;
                    break;
                }
            }
            bean.isTitle = flag;
            msgDatas.add(bean);
        }
    }

    /**
     * The position is an adapter layout position. No header is ever set here, so it indexes
     * msgDatas directly.
     */
    private void showResendDialog(final int position) {
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.isMiddleShowEcplise(true);
        // The cast relies on the request filter FW:attachmentMsg returning only FileMessage
        // content.
        final FileMessage fileMessage = (FileMessage) msgDatas.get(position).messageContent;
        String file_name = fileMessage.getContent();
        dialog.setMsg(LanguageUtil.getText(ConversationSetFileActivity.this, "forwarding") + ":" + file_name);
        dialog.setCancelable(true);
        dialog.setPositiveButton(LanguageUtil.getText(ConversationSetFileActivity.this, "rc_yes"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(ConversationSetFileActivity.this,
                            ResendListActivity.class);
                    // ResendListActivity receives the conversation id and the whole FileMessage to
                    // forward.
                    intent.putExtra("disscussTargetid", targetId);
                    intent.putExtra("content_msg", fileMessage);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton(LanguageUtil.getText(ConversationSetFileActivity.this, "no"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    private boolean isFirst=true;
    /**
     * Runs on the first data, and again after an empty page, a failure or a task error. Each run
     * installs a fresh adapter and scroll listener.
     */
    private void initview() {
        listview = (RecycleViewListView) findViewById(R.id.listview);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(ConversationSetFileActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(layoutManager);
        listview.setItemAnimator(null);

        // Decorations are only added when no adapter exists yet, so later rebuilds do not stack
        // duplicate dividers and headings.
        if (adapte == null) {
            listview.addItemDecoration(new ItemHeaderDecoration(this, msgDatas));
            listview.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divder_deep, ActivityUtil.dip2px(this, 10f)));
        }
        rl_empty = findViewById(R.id.rl_empty);
        TextView tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        tv_empty_tip.setText(LanguageUtil.getText(ConversationSetFileActivity.this, "no_files"));
        adapte = new FileItemAdapter();
        adapte.setOnItemClickLitsener(new ItemLongClistener() {
            @Override
            public void onItemLongClick(View view, int position) {
                showResendDialog(position);
            }
        });
        listview.setAdapter(adapte);
        listview.setEmptyView(rl_empty);
        // The footer follows footHasMoreMessage, so a rebuild after a short page or a failure
        // shows no loading row.
        if (footHasMoreMessage)
            setFooterView(listview);
        else
            adapte.setFooterView(null);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(this, "file"));
        listview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The check runs when the scroll state changes. A load starts only when the last
                // adapter position (the footer, when present) is visible, the user is not dragging
                // (1 is RecyclerView's dragging state), and more pages may exist.
                if (!isfootloading
                        && layoutManager.findLastVisibleItemPosition() == (adapte.getItemCount() - 1)//是最后一个
                        && newState != 1//未在拖动
                        && footHasMoreMessage) {
                    // The flag is set before posting to the handler, so further scroll-state
                    // changes cannot queue a second load.
                    isfootloading = true;
                    handler.sendEmptyMessage(1);
                }
            }

        });
    }

    /**
     * Callback for a long press on a file row; it receives the row's current layout position.
     */
    interface ItemLongClistener{
        void onItemLongClick(View view,int position);
    }

    class FileItemAdapter extends RecyclerView.Adapter {

        private ItemLongClistener mOnItemClickListener;
        private void setOnItemClickLitsener(ItemLongClistener mOnItemClickListener){
            this.mOnItemClickListener=mOnItemClickListener;
        }

        /**
         * 返回HeaderView
         */
        public View getHeaderView() {
            return mHeaderView;
        }

        /**
         * 设置HeaderView,并且通知加入新的View
         */
        public void setHeaderView(View headerView) {
            mHeaderView = headerView;
            notifyItemInserted(0);
        }

        public View getFooterView() {
            return mFooterView;
        }

        /**
         * Stores the footer, which may be null to remove it, then notifies at the last adapter
         * position.
         */
        public void setFooterView(View headerView) {
            mFooterView = headerView;
            notifyItemInserted(getItemCount() - 1);
        }

        /**
         * 通过判断显示类型，来创建返回不同的View
         */
        @Override
        public int getItemViewType(int position) {
            // With no header and no footer, every position is a file row. Otherwise only the final
            // position is the footer; TYPE_HEADER is never returned here.
            if (mHeaderView == null && mFooterView == null) {
                return TYPE_NORMAL;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return TYPE_NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and footer rows wrap the stored views directly, and the contentViewHolder
            // constructor skips its lookups for them.
            if (mHeaderView != null && viewType == TYPE_HEADER) {
                return new contentViewHolder(mHeaderView);
            }
            if (mFooterView != null && viewType == TYPE_FOOTER) {
                return new contentViewHolder(mFooterView);
            }
            // Inflated with a null parent, so the item layout's own root parameters are not
            // resolved against the RecyclerView.
            View view = View.inflate(ConversationSetFileActivity.this, R.layout.con_set_file_item, null);
            final contentViewHolder holder=new contentViewHolder(view);
            holder.ll_item.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the press happens rather than at bind time, so it
                    // stays correct after rows are inserted.
                    int position=holder.getLayoutPosition();
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onItemLongClick(v,position);
                    }
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderb, int positions) {
            // Only file rows are bound; footer and header rows keep their inflated content
            // unchanged.
            if (getItemViewType(positions) == TYPE_NORMAL) {
                if (holderb instanceof contentViewHolder) {
                    contentViewHolder holder = (contentViewHolder) holderb;
                    MessageBean bean = msgDatas.get(positions);
                    final FileMessage fileMessage = (FileMessage) bean.messageContent;
                    final String fileName = fileMessage.getContent();
                    final String extra = fileMessage.getExtra();
                    // The extension chooses the icon here and, later, how a tap opens the file.
                    final String extension = ActivityUtil.getFileExtension(fileName);
                    holder.iv_file_icon.setImageResource(ActivityUtil.getResoureID(extension));
                    holder.tv_file_name.setText(fileName);
                    try {
                        // extra is JSON; if it cannot be parsed, the size is left empty for this
                        // row.
                        JSONObject jsonObject = new JSONObject(extra);
                        String file_size = ActivityUtil.getDataFromJson(jsonObject, "fileSize");
                        // NumberUtils.toLong gives 0 for a missing or non-numeric fileSize, so
                        // such a row shows the formatted size of zero.
                        String fileSize = MessageUtils.formetFileSize(NumberUtils.toLong(file_size));
                        holder.file_size.setText(fileSize);
                    } catch (Exception e) {
                        holder.file_size.setText("");
                        e.printStackTrace();
                    }
                    // Only the first row of each month carries the visible heading; other rows
                    // hide it with GONE so it takes no space.
                    if (bean.isTitle) {
                        holder.tv_file_tip.setVisibility(View.VISIBLE);
                        holder.tv_file_tip.setText(bean.titleTag);
                    } else {
                        holder.tv_file_tip.setVisibility(View.GONE);
                    }
                    try {
                        String sendUserId = bean.sendUserId;
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(sendUserId);
                        String createDate = getDateFromStamp(bean.sendTime);
                        // The sender's name is shown only when the user cache already has it;
                        // otherwise the row shows just the date.
                        if (userInfo != null) {
                            holder.file_create.setText(userInfo.getName() + " " + createDate);
                        } else {
                            holder.file_create.setText(createDate);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps are blocked entirely when chat files cannot be received. For
                            // previewable extensions, the forbid_download_preview flag blocks them
                            // as well. Other extensions open even when that flag is set.
                            if (RongContext.getInstance().isChatFileReceive()) {
                                if (RongContext.getInstance().isCanFilePre(extension)) {
                                    if (RongContext.getInstance().isForbid_download_preview())
                                        ActivityUtil.DisplayShortToast(ConversationSetFileActivity.this, LanguageUtil.getText(ConversationSetFileActivity.this, "forbid_download_document"));
                                    else {
                                        setMessageItemOnClick(extra, extension, fileName, fileMessage.getFilepath());
                                    }
                                } else {
                                    setMessageItemOnClick(extra, extension, fileName, fileMessage.getFilepath());
                                }
                            } else {
                                ActivityUtil.DisplayShortToast(ConversationSetFileActivity.this, LanguageUtil.getText(ConversationSetFileActivity.this, "forbid_download_document"));
                            }
                        }
                    });
                }
                return;
            } else if (getItemViewType(positions) == TYPE_HEADER) {
                return;
            } else
                return;
        }

        @Override
        public int getItemCount() {
            // The count is the data rows plus one for each extra view. For example, 20 rows with a
            // footer give 21, and position 20 is the footer.
            if(mHeaderView == null && mFooterView == null){
                return msgDatas.size();
            }else if(mHeaderView == null && mFooterView != null){
                return msgDatas.size() + 1;
            }else if(mHeaderView != null && mFooterView == null){
                return msgDatas.size() + 1;
            }else {
                return msgDatas.size() +2;
            }

        }

    }

    class contentViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_file_tip;
        private ImageView iv_file_icon;
        private TextView tv_file_name;
        private TextView file_size;
        private TextView file_create;
        private LinearLayout ll_item;
        /**
         * For header and footer views the lookups are skipped, so every field stays null; those
         * holders are never bound as file rows.
         */
        public contentViewHolder(View  view)  {
            super(view);
            if  (view  ==  mHeaderView)  {
                return;
            }
            if (view  ==  mFooterView)  {
                return;
            }
            tv_file_tip = (TextView) view.findViewById(R.id.tv_file_tip);
            iv_file_icon = (ImageView) view.findViewById(R.id.iv_file_icon);
            tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
            file_size = (TextView) view.findViewById(R.id.file_size);
            file_create = (TextView) view.findViewById(R.id.file_create);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The last row's send time becomes the stamp for the next page request.
                    MessageBean messageBean = msgDatas.get(msgDatas.size() - 1);
                    initdata(messageBean.sendTime);
                    break;
            }
        }
    };

    private String getDateFromStamp(long sendTime) {
        // Formats to minute precision in the device's default time zone, for the creator line of
        // each row.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sendTime));
    }

    private void setMessageItemOnClick(String extra, String extension, String file_name, String filepath) {
        String ext = null;
        String msg_id = null;
        // fileid and msg_id come from the message's extra JSON; if it cannot be parsed, both stay
        // null and are passed on as they are.
        try {
            JSONObject jsonObject = new JSONObject(extra);
            ext = ActivityUtil.getDataFromJson(jsonObject, "fileid");
            msg_id = ActivityUtil.getDataFromJson(jsonObject, "msg_id");

        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ActivityUtil.initDownloadFileUrl(ext, targetId);
        Intent intent = new Intent(ConversationSetFileActivity.this, FileDownLoadActivity.class);
        // CLEAR_TOP brings an existing FileDownLoadActivity to the front instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("filename", URLEncoder.encode(file_name));
        intent.putExtra("url", url);
        // The pdf match is case-sensitive, so an upper-case PDF extension takes the last branch.
        // That branch starts the same download intent, just without the pdf extras.
        if (extension.equals("pdf")) {
            intent.putExtra("pdfname", file_name);
            intent.putExtra("isOnlyReadMode", false);
            startActivity(intent);
        } else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("3gp")) {
            Intent intent1 = new Intent(ConversationSetFileActivity.this, VideoPlayerActivity.class);
            intent1.putExtra("url", url);
            intent1.putExtra("videoType", extension);
            intent1.putExtra("msg_id", msg_id);
            intent1.putExtra("video_name", file_name);
            if (StringUtil.isNotEmpty(filepath))
                intent1.putExtra("video_path", filepath);
            startActivity(intent1);
        } else {
            startActivity(intent);
        }
    }
}
