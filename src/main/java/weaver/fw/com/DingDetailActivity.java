/*
 * Shows one ding message as a header row followed by its replies, in a list that supports
 * pull-to-refresh and load-more. onCreate stores the message passed in the intent as the first
 * entry of allData. loadData then sends an XMPP request for the confirmation detail and, only when
 * it succeeds, chains requestConfirmTxt to fetch a page of replies. Each page is merged into
 * allData, and ReplyAdapter redraws from allData. isLoading, pageIndex, listDatas and confirmInfo
 * are shared between the request callbacks and the adapter, and a broadcast receiver restarts the
 * refresh when replies change elsewhere.
 */
package weaver.fw.com;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jrmf360.tools.utils.ToastUtil;
import com.zalmevel.platform.adapter.SwipeBaseAdapter;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.bean.BiDaVo;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.PullRefreshAndBottomLoadListView;
import com.zalmevel.platform.widget.RefreshableListView;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class DingDetailActivity extends BaseActivity implements RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {
    private PullRefreshAndBottomLoadListView list_view;
    private View headView;
    /**
     * The message passed in as "Replay_item". It is always kept at index 0 of allData with type
     * "1", so the adapter draws it as the header.
     */
    private BiDaInfo replay_item;
    /**
     * Set before the confirmation request and cleared when a reply page request finishes, so
     * overlapping refresh and load-more calls cannot start a second chain.
     */
    private boolean isLoading;
    /**
     * Reused parameter map for the reply page request. It is cleared on every call so no keys are
     * left over from the previous page.
     */
    private Map<String, String> ids;
    /**
     * Reply total taken from the server response, not from the number of rows loaded. The header
     * shows it once more than the header is present.
     */
    private String totalCount;
    private String replay_time;
    private String replay_name;
    private int pageSize = 10;
    /**
     * Only the most recent page returned by the server. Its last element supplies the time cursor
     * for the next page.
     */
    private List<BiDaInfo> listDatas = new ArrayList<>();
    /**
     * Everything the adapter shows: the header item followed by every reply page loaded since the
     * last top refresh.
     */
    private List<BiDaInfo> allData = new ArrayList<>();
    private boolean hasNext = true;
    /**
     * Next page to request. It is reset to 1 on a top refresh and advanced only when a page
     * returns at least one reply.
     */
    private int pageIndex = 1;
    private int loadCount = pageSize;
    private int currentIndex = 1;
    private ReplyAdapter adapter;
    private ReplyTagBroadcast updateReplyTagreceiver;
    private boolean isEditReplyBack = false;
    private Map<String, String> requestIds;
    /**
     * Confirmation detail from the first request of each load. initTitle builds the progress bar
     * and counts from its confirmed and unconfirmed id strings.
     */
    private BiDaInfo confirmInfo;
    /**
     * Request code passed to startActivityForResult when opening the reply editor.
     */
    private static final int DING_EDIT_REPLE = 2424;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_detail);
        TextView feed_back_btn = findViewById(R.id.feed_back_btn);
        feed_back_btn.setText(LanguageUtil.getText(this, "doc_feedback_writting"));
        // The receiver is registered with the app's ".permission.broadcast" permission, so only
        // senders holding it reach ReplyTagBroadcast. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("Ding_Reply_Update_Tag");
        updateReplyTagreceiver = new ReplyTagBroadcast();
        registerReceiver(updateReplyTagreceiver,filter,
                WeaverApplication.application.getPackageName() + ".permission.broadcast", null);

        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "detail"));
        //回复的目标item
        replay_item = (BiDaInfo) getIntent().getSerializableExtra("Replay_item");
        // Type "1" is the marker that getItemViewType maps to the header layout.
        replay_item.setType("1");
        allData.add(replay_item);
        Log.e("ding_detail_oncreate",replay_item.getSendId() + "==");
        list_view = (PullRefreshAndBottomLoadListView) findViewById(R.id.list_view);
        // Load-more stays off until a full page of replies shows there may be more.
        list_view.setHasNext(false);
        headView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.top_more_list_head, null);
        headView.setBackgroundColor(getResources().getColor(R.color.grey8));
        list_view.setonRefreshListener(this);
        list_view.setOnLoadMoreListener(this);
        list_view.setLoadMoreDataListenerException(this);
        // The first load is treated as a top refresh, so pageIndex starts at 1 and allData is
        // rebuilt as header plus first page.
        loadData(replay_item.getDingId(), true);

        findViewById(R.id.bottom_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the ding id, sender id and message text, and its result
                // comes back under DING_EDIT_REPLE.
                Intent intent = new Intent(DingDetailActivity.this, DingReplyEditActivity.class);
                intent.putExtra("dingID", replay_item.getDingId());
                intent.putExtra("sendID", replay_item.getSendId());
                intent.putExtra("content", replay_item.getContent());
                startActivityForResult(intent,DING_EDIT_REPLE);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void loadMore() {
        // Load-more asks for the page after the last one, keeping the rows already in allData.
        loadData(replay_item.getDingId(), false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again from page 1 and replaces every reply row.
        loadData(replay_item.getDingId(), true);
    }

    @Override
    public void moreDataException(Exception e) {
    }

    /**
     * Starts a two-step load. It first fetches the confirmation detail, and only on success does
     * requestConfirmTxt fetch the replies. An empty id falls back to the id of the message being
     * shown.
     */
    private void loadData(String dingid, final boolean isTopRefresh) {
        if (TextUtils.isEmpty(dingid) || dingid == null) {
            dingid = replay_item.getDingId();
        }
        // A load is already running, so this call is dropped. On a top refresh the list's spinner
        // is still stopped here so it does not spin forever.
        if (isLoading) {
            if (isTopRefresh) {
                list_view.onRefreshComplete();
            }
            return;
        }
        isLoading = true;
        if (requestIds == null) {
            requestIds = new HashMap<>();
        }
        requestIds.clear();
        requestIds.put("method", "getDingConfirmDetail");
        requestIds.put("dingId", dingid);
        final String id = dingid;
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String msg, Object content) {
                JSONObject mJsonObj = (JSONObject) content;
                // Saved before the reply request so it is ready when the adapter next binds the
                // header.
                confirmInfo = new Gson().fromJson(mJsonObj.toString(), BiDaInfo.class);
                requestConfirmTxt(id, isTopRefresh);
            }

            @Override
            public void onFailed(String s, Object o) {
                ToastUtil.showToast(DingDetailActivity.this, LanguageUtil.getText(DingDetailActivity.this, "request_failed"));
                // If the confirmation detail cannot be fetched, the screen is closed rather than
                // shown without it.
                finish();
            }
        }, requestIds, IQ.Type.GET);

    }

    /**
     * Builds the paged reply request and merges the result into allData. isTopRefresh decides
     * whether the page replaces the existing replies or is appended to them.
     */
    private void requestConfirmTxt(String dingid, final boolean isTopRefresh) {
        if (ids == null)
            ids = new HashMap<String, String>();
        ids.clear();
        ids.put("method", "getDingReplyDetail");
        if (isTopRefresh) {
            pageIndex = 1;
        }
        if (pageIndex == 1) {
            // On the first page the cutoff is twice the current epoch milliseconds, a value above
            // any timestamp up to now, so no reply is excluded by time.
            ids.put("lastTime", new Date().getTime() * 2 + "");
        } else {
            // Later pages use the operate date of the previous page's last reply, converted to
            // epoch milliseconds, as the cutoff. If parsing fails, lastTime is left out of the
            // request.
            String time = listDatas.get(listDatas.size() - 1).getOperateDate();
            try {
                ids.put("lastTime", dateToStamp(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ids.put("dingId", dingid);
        ids.put("pageSize", pageSize + "");

        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String msg, Object content) {
                // The adapter is set once and rebinds from allData as a whole on every page.
                if (adapter == null) {
                    // The adapter is created on the first successful page, so the list has no
                    // adapter until then.
                    adapter = new ReplyAdapter();
                    list_view.setAdapter(adapter);
                }
                JSONObject mJsonObj = (JSONObject) content;
                BiDaVo biDaVo = new Gson().fromJson(mJsonObj.toString(), BiDaVo.class);
                if (biDaVo != null) {
                // totalCount is only updated when the response parses. Otherwise it keeps its
                // previous value.
                totalCount = biDaVo.getDingReplyCount();}
                List<BiDaInfo > list = biDaVo.getDingReplyList();

                listDatas.clear();
                // A null list is replaced by an empty one, so later code and the next page's
                // cursor never see null.
                listDatas = list != null ? list : new ArrayList<BiDaInfo>();
                // An empty page turns load-more off. On a top refresh it also leaves only the
                // header, so the header shows the no-reply text. pageIndex is not advanced, so a
                // retry asks for the same page.
                if (null == list || list.size() == 0) {
                    list_view.setHasNext(false);
                    if (isTopRefresh) {
                        allData.clear();
                        allData.add(replay_item);
                    }
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                } else {
                    // A full page suggests more may follow. With pageSize 10, a page of 10 turns
                    // load-more on and a page of 4 turns it off.
                    if (list.size() < pageSize) {
                        list_view.setHasNext(false);
                    } else {
                        list_view.setHasNext(true);
                    }
                    if (!allData.contains(listDatas)) {
                        // On a top refresh the list is rebuilt as header plus this page. Otherwise
                        // the page is appended after the replies already shown.
                        if (isTopRefresh) {
                            allData.clear();
                            allData.add(replay_item);
                            allData.addAll(listDatas);
                        } else {
                            allData.addAll(listDatas);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    headView.setVisibility(View.GONE);
                    isLoading = false;
                    // Advanced only after a non-empty page, so the next loadMore goes past this
                    // one.
                    pageIndex++;
                }
                // Reached on both the empty and the non-empty branch, so the pull-to-refresh
                // spinner always stops after a successful response.
                list_view.onRefreshComplete();
            }

            @Override
            public void onFailed(String s, Object o) {
                // The guard is released on failure so a later refresh or load-more can retry. The
                // rows already shown are left unchanged.
                isLoading = false;
                list_view.onRefreshComplete();
                ToastUtil.showToast(DingDetailActivity.this, LanguageUtil.getText(DingDetailActivity.this, "request_failed"));
            }
        }, ids, IQ.Type.GET);
    }

    /**
     * Binds the message held in replay_item onto the given header view: text, author and time, and
     * a confirmation summary that opens DingSureDetailActivity when tapped.
     */
    private void initHeadView(View view) {
        RelativeLayout reply_state_layout = (RelativeLayout) view.findViewById(R.id.reply_state_layout);
        TextView all_sure = (TextView) view.findViewById(R.id.all_sure);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView reply_text_num = (TextView) view.findViewById(R.id.reply_text_num);
        ImageView all_sure_image = (ImageView) view.findViewById(R.id.all_sure_image);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        TextView user_time = (TextView) view.findViewById(R.id.user_time);

        title.setText(replay_item.getContent());
        SharedPreferences sp = RongContext.getInstance().sharedPreferences;
        String cur_user_ryid = sp.getString("ryudid", "");
        // The user cache is keyed by the message's user id and the current user's id from
        // preferences, joined with "|". If the lookup returns null, the author and time line stays
        // empty.
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(replay_item.getUserId() + "|" + cur_user_ryid);
        if (info != null)
            user_time.setText(info.getName() + "  " +replay_item.getOperateDate());

        reply_state_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DingDetailActivity.this, DingSureDetailActivity.class);
                intent.putExtra("Service_ding_msg_id", replay_item.getDingId());
                startActivity(intent);
            }
        });

        // The confirmation progress is only shown to the user who sent the message. Anyone else
        // just sees the confirmed image.
        if(StringUtil.isNotEmpty(replay_item.getSendId()) && replay_item.getSendId().equals(MessageUtils.getCurrentUserIdNotContainsUid())){
            // unConfirmCount must be a numeric string, because parseInt throws on null or
            // non-numeric text. Zero hides the progress layout and shows the all-confirmed text.
            if((Integer.parseInt(replay_item.getUnConfirmCount()) == 0)) {
                reply_state_layout.setVisibility(View.GONE);//已全部确认
                all_sure.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }else{//未确认，展示提示
                progress.setVisibility(View.VISIBLE);

                if(confirmInfo != null) {
                    // Each id string loses its first and last character and is split on commas.
                    // The piece count is the number of users, and the progress bar is the
                    // confirmed count out of the total.
                    String[] userIds1 = confirmInfo.getUnConfirmUserIds().substring(1, confirmInfo.getUnConfirmUserIds().length()-1).split(",");
                    String[] userIds2 = confirmInfo.getConfirmUserIds().substring(1, confirmInfo.getConfirmUserIds().length()-1).split(",");
                    int count1 = Integer.parseInt(confirmInfo.getConfirmUserIds() != null ? userIds2.length + "" : 0 + "");
                    int count2 = Integer.parseInt(confirmInfo.getUnConfirmUserIds() != null ? userIds1.length + "" : 0 + "");
                    int all = count1 + count2;
                    progress.setMax(all);
                    progress.setProgress(count1);
                    reply_text_num.setText(count2 + " " + LanguageUtil.getText(this,"person") + " "
                            + LanguageUtil.getText(this,"unconfirmed") + "(" + LanguageUtil.getText(this,"total") + all + " " + LanguageUtil.getText(this,"person") + ")");
                }
            }
        }else{// 发送者不是当前用户，不显示已确认人数，直接显示已确认按钮
            reply_state_layout.setVisibility(View.GONE);
            all_sure_image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter over allData with two row layouts: the message header and the reply rows.
     */
    class ReplyAdapter extends SwipeBaseAdapter {
        @Override
        public int getItemViewType(int position) {
            // Only the message stored in onCreate has type "1", so position 0 is the header and
            // every later row is a reply.
            if ("1".equals(allData.get(position).getType())) {//头
                return 1;
            } else {//item
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list recycle a view only into a row of the same layout, so a
            // Holder is never bound to the wrong layout.
            return 2;
        }

        @Override
        public int getCount() {
            return allData.size();
        }

        @Override
        public Object getItem(int position) {
            return allData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Holder holder = null;
            // A Holder fills only the fields of its own layout. Fields from the other layout stay
            // null, which is safe because the type decides which bind method reads it.
            if (convertView == null) {
                holder = new Holder();
                switch (type) {
                /* 0 为 item ， 1 为 head   */
                    case 0:
                        convertView = View.inflate(DingDetailActivity.this, R.layout.reply_content, null);
                        holder.user_head = (ImageView) convertView.findViewById(R.id.user_head);
                        holder.head_text = convertView.findViewById(R.id.head_text);
                        holder.reply_name = (TextView) convertView.findViewById(R.id.reply_name);
                        holder.reply_content = (TextView) convertView.findViewById(R.id.reply_content);
                        holder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
                        holder.line = convertView.findViewById(R.id.line);
                        break;
                    case 1:
                        convertView = View.inflate(DingDetailActivity.this, R.layout.ding_detail_list_head, null);
                        holder.reply_state_layout = (RelativeLayout) convertView.findViewById(R.id.reply_state_layout);
                        holder.all_sure = (TextView) convertView.findViewById(R.id.all_sure);
                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        holder.reply_text_num = (TextView) convertView.findViewById(R.id.reply_text_num);
                        holder.all_sure_image = (ImageView) convertView.findViewById(R.id.all_sure_image);
                        holder.all_reply_count = (TextView) convertView.findViewById(R.id.all_reply_count);
                        holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                        holder.user_time = (TextView) convertView.findViewById(R.id.user_time);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            switch (type) {
                case 0:
                    initReply(position, holder);
                    break;

                case 1:
                    initTitle(position, holder);
                    break;
            }
            return convertView;
        }

        /**
         * Binds the header row from allData. It follows initHeadView's rules, but checks the
         * sender against ActivityUtil.getUserId() and guards against empty id strings.
         */
        private void initTitle(final int position, Holder holder) {
        // Hidden by default so a recycled header does not keep a stale count. It is shown again
        // only in the unconfirmed branch.
        holder.reply_text_num.setVisibility(View.GONE);
        final String content = allData.get(position).getContent();
        holder.title.setText(content);
        // A long press copies the message text to the clipboard and shows a fixed toast. It
        // returns false, so the long press is not consumed.
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                mClipboard.setText(content);
                ToastUtil.showToast(DingDetailActivity.this, "\u590d\u5236\u6210\u529f");
                return false;
            }
        });
        SharedPreferences sp = RongContext.getInstance().sharedPreferences;
        String cur_user_ryid = sp.getString("ryudid", "");
        // The author lookup here uses the sender id, not the user id used for reply rows.
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(allData.get(position).getSendId() + "|" + cur_user_ryid);
        if (info != null)
            holder.user_time.setText(info.getName() + "  " +allData.get(position).getOperateDate());

        holder.reply_state_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DingDetailActivity.this, DingSureDetailActivity.class);
                intent.putExtra("Service_ding_msg_id", allData.get(position).getDingId());
                startActivity(intent);
            }
        });

        if (StringUtil.isNotEmpty(allData.get(position).getSendId()) && allData.get(position).getSendId().equals(ActivityUtil.getUserId())) {
            // unConfirmCount must parse as an integer. Zero means every recipient has confirmed.
            if ((Integer.parseInt(allData.get(position).getUnConfirmCount()) == 0)) {
                holder.reply_state_layout.setVisibility(View.GONE);//已全部确认
                holder.all_sure.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {//未确认，展示提示
                holder.reply_text_num.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.VISIBLE);

                if (confirmInfo != null) {
                    String[] userIds1 = null;
                    // The first and last characters are dropped and spaces removed before
                    // splitting. An empty remainder leaves the array null, so it counts as zero
                    // instead of one empty id.
                    if(confirmInfo != null && confirmInfo.getUnConfirmUserIds() != null){
                        String str = confirmInfo.getUnConfirmUserIds().substring(1, confirmInfo.getUnConfirmUserIds().length() - 1);
                        if (str.length() > 0) {
                            userIds1 = str.replace(" ","").split(",");
                        }
                    }

                    String[] userIds2 = null;
                    if(confirmInfo != null && confirmInfo.getConfirmUserIds() != null){
                        String str = confirmInfo.getConfirmUserIds().substring(1, confirmInfo.getConfirmUserIds().length() - 1);
                        if(str.length() > 0){
                            userIds2 = str.replace(" ","").split(",");
                        }
                    }

                    // For example, a confirmed string of "[u1, u2]" gives 2 and an unconfirmed
                    // string of "[u3]" gives 1. The bar is then set to max 3 with progress 2, and
                    // the text reports 1 unconfirmed out of 3.
                    int count1 = userIds2 != null ? userIds2.length : 0;
                    int count2 = userIds1 != null ? userIds1.length : 0;
                    int all = count1 + count2;
                    holder.progress.setMax(all);
                    holder.progress.setProgress(count1);
                    holder.reply_text_num.setText(count2 + " " + LanguageUtil.getText(DingDetailActivity.this, "unconfirmed") + "(" + LanguageUtil.getText(DingDetailActivity.this, "total") + all + " " + LanguageUtil.getText(DingDetailActivity.this, "person") + ")");
                }
            }
        } else {// 发送者不是当前用户，不显示已确认人数，直接显示已确认按钮
            holder.reply_state_layout.setVisibility(View.GONE);
            holder.all_sure_image.setVisibility(View.VISIBLE);
        }

        // The reply count line depends on the replies loaded so far. When there are none it shows
        // the no-reply text and stops there.
        if (allData.size() <= 1) {
            holder.all_reply_count.setText(LanguageUtil.getText(DingDetailActivity.this, "no_reply"));
            return;
        } else {
            holder.all_reply_count.setText(LanguageUtil.getText(DingDetailActivity.this, "total") + totalCount + " " + LanguageUtil.getText(DingDetailActivity.this, "reply"));
        }
    }

        /**
         * Binds one reply row: divider, avatar, name, time and content.
         */
        private void initReply(final int position, Holder holder) {
        // the divider line is shown under the last item
        if (position == allData.size() - 1) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        // When the latest page held at most one reply, the divider is shown on every reply row,
        // not just the last.
        if (listDatas.size() <= 1) {
            holder.line.setVisibility(View.VISIBLE);
        }

        BiDaInfo info = allData.get(position);

        SharedPreferences sp = RongContext.getInstance().sharedPreferences;
        String cur_user_ryid = sp.getString("ryudid", "");
        final UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(info.getUserId() + "|" + cur_user_ryid);

        // Both avatar views are reset first because the row may be recycled from another reply.
        holder.user_head.setVisibility(View.GONE);
        holder.head_text.setVisibility(View.GONE);
        // A non-empty portrait URI is loaded into the image. The text avatar is made INVISIBLE
        // rather than GONE, so it keeps its space.
        if (userInfo != null && userInfo.getPortraitUri()!=null && !TextUtils.isEmpty(userInfo.getPortraitUri().toString())) {
            holder.user_head.setVisibility(View.VISIBLE);
            holder.head_text.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUri().toString(),holder.user_head);
        } else {
            holder.user_head.setVisibility(View.GONE);
            holder.head_text.setVisibility(View.VISIBLE);
            if (userInfo!=null) {
                if (StringUtil.isNotEmpty(userInfo.getName()) && userInfo.getName().length() > 2) {
                    // Without a portrait, the text avatar shows the last two characters of the
                    // name, so "Alexander" shows "er". Names of one or two characters are shown in
                    // full.
                    String name = userInfo.getName().substring(userInfo.getName().length() - 2, userInfo.getName().length());
                    holder.head_text.setText(name);
                } else {
                    holder.head_text.setText(userInfo.getName());
                }
            }
        }

        if (userInfo!=null)
            holder.reply_name.setText(userInfo.getName());
        holder.reply_time.setText(info.getOperateDate());
        holder.reply_content.setText(info.getContent());
    }

        /**
         * One holder type for both layouts. Only the fields of the row's own layout are set.
         */
        class Holder {
            ImageView user_head;
            TextView reply_name;
            TextView reply_time;
            TextView reply_content;
            View line;
            RelativeLayout reply_state_layout;
            TextView all_sure;
            TextView title;
            TextView reply_text_num;
            ImageView all_sure_image;
            TextView all_reply_count;
            ProgressBar progress;
            TextView user_time;
            RoundText head_text;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The catch keeps that from
        // breaking activity teardown.
        try{
            if (updateReplyTagreceiver != null)
                unregisterReceiver(updateReplyTagreceiver);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone and returns its
     * epoch milliseconds as a decimal string. It throws ParseException on any other format.
     */
    public String dateToStamp(String s) throws ParseException {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

    /**
     * Any non-null broadcast on "Ding_Reply_Update_Tag" restarts the list's refresh, whatever ding
     * id the intent carries.
     */
    private class ReplyTagBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
            Log.e("ding_detail_broadcast",intent.getStringExtra("service_ding_id") + "==");
                isEditReplyBack = true;
                // Shows the refresh indicator first, then runs the list's refresh.
                list_view.onRefreshStart();
                list_view.onRefresh();
            }
        }
    }

}
