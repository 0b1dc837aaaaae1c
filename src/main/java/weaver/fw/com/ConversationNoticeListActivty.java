/*
 * Lists the group notices of one chat, chosen by the "targetId" intent extra. initView sets the
 * title and empty view and attaches an adapter over an empty JSONArray before initData runs.
 * initData asks XmppClient for the notices inside an EMobileTask, and the success callback loads
 * "groupNoticeList" into the adapter and refreshes it. Each row shows the notice text, its operate
 * date and a line with the sender's name and that date.
 */
package weaver.fw.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ConversationNoticeListActivty  extends BaseActivity {
    private ListView list_view;
    private NoticeListAdapter adapter;
    private String targetId;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_notice_list_activity);
        activity = this;
        targetId = getIntent().getStringExtra("targetId");
        // initView must run first: it creates the adapter that the request callback updates.
        initView();
        initData();

    }
    private void initData() {
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "load_ing"), new Callable<JSONObject>() {
            @Override
            public JSONObject call() {

                // The notices arrive only through this listener; call itself returns null, so the
                // task's own callbacks get no data.
                XmppClient.getInstance().getNoticesById(targetId, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String str,Object data) {
                        JSONObject jsonObject = (JSONObject) data;
                        JSONArray array = ActivityUtil.getArrDataFromJson(jsonObject,"groupNoticeList");
                        // Reuses the adapter that initView attached; a new one is only created
                        // when none exists.
                        if(adapter!=null) {
                            adapter.setArray(array);

                        }else {
                            adapter = new NoticeListAdapter();
                            adapter.setArray(array);

                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String str,Object data) {

                    }
                });

                return null;

            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {




            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {

            }

        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(activity, "discussion_notice"));
        list_view = findViewById(R.id.list_view);
        View view = findViewById(R.id.rl_empty);
        ((TextView) findViewById(R.id.tv_empty)).setText(LanguageUtil.getText(activity, "has_no_notice"));
        adapter = new NoticeListAdapter();
        // An empty array is set before setAdapter because getCount calls array.length() and would
        // fail on null.
        adapter.setArray(new JSONArray());
        list_view.setAdapter(adapter);
        // The empty view, with its "has_no_notice" text, is shown while the adapter has no rows.
        list_view.setEmptyView(view);

    }

    class ViewHolder {
        TextView notice_content;
        TextView notice_sent_time;
        TextView notice_create_time;
    }

    private class NoticeListAdapter extends BaseAdapter {
        private JSONArray array;

        public void setArray(JSONArray array) {

            this.array = array;
        }
        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            try{
                return array.get(position);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationNoticeListActivty.ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag; new rows inflate the item layout
            // and store one.
            if (convertView != null) {
                holder = (ConversationNoticeListActivty.ViewHolder) convertView.getTag();
            } else {
                holder = new ConversationNoticeListActivty.ViewHolder();
                convertView = View.inflate(activity, R.layout.notice_list_item, null);
                holder.notice_content = convertView.findViewById(R.id.notice_content);
                holder.notice_sent_time = convertView.findViewById(R.id.notice_sent_time);
                holder.notice_create_time = convertView.findViewById(R.id.notice_create_time);
                convertView.setTag(holder);
            }

            try {
                JSONObject object = (JSONObject) array.get(position);
                ActivityUtil.getDataFromJson(object, "noticeid");
                String content = ActivityUtil.getDataFromJson(object, "content");
                String operate_date = ActivityUtil.getDataFromJson(object, "operate_date");
                String sendid = ActivityUtil.getDataFromJson(object, "sendid");
                holder.notice_sent_time.setText(operate_date);
                // The line reads the sender name looked up from sendid, a space, the localized
                // "published_in" text, two spaces, then operate_date.
                holder.notice_create_time.setText(ActivityUtil.getNameByRYID(sendid,null)+" "+LanguageUtil.getText(activity,"published_in")+"  "+operate_date);
                holder.notice_content.setText(content);
            } catch (Exception e) {
                // A row whose data cannot be read is only logged, so a recycled view keeps the
                // texts it showed before.
                e.printStackTrace();
            }
            return convertView;
        }

    }
}
