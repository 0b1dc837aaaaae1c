/*
 * Shows which recipients of one message have read it and which have not, as rows of five avatars:
 * an unread section first, then a read section. onCreate reads the message uuid, then looks up the
 * recipient and reader id lists stored in the MsgReadStatus table. When no row exists,
 * getUnreadDataByServer asks the server instead, stores a new row and broadcasts the change. Both
 * paths feed initReadAndUnreadData, which fills the shared confirData and notConfirData lists and
 * the two counters, and returns the rows that DingSureAdapter draws. The header text and the
 * adapter are set only after those counters are filled.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ReciverItem;
import com.talrilia.imkit.widget.RoundText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

public class MsgReadDetailActivity extends BaseActivity{

	private ImageLoader loader;
	/**
	 * Rows handed to the adapter. Each entry holds exactly five recipients, and only the first six
	 * rows are ever drawn.
	 */
	private List<ListReciverItem> listDatas = new ArrayList<ListReciverItem>();
	private ListView list_view;
	private DingSureAdapter adapter;
	private TextView tv_status;
	/**
	 * Counts of real read and unread users, set in initReadAndUnreadData before the lists are
	 * padded with placeholders. The status text and both section headers branch on them.
	 */
	private int confirm_num = 0;
	private int not_confirm_num = 0;
	private View loading_layout;
	/**
	 * Recipients split by read state and padded to a multiple of five with empty items. The "more"
	 * click handlers and the adapter's slot checks also read these lists, so they must stay in
	 * step with listDatas.
	 */
	private List<ReciverItem> notConfirData = new ArrayList<ReciverItem>();
	private List<ReciverItem> confirData = new ArrayList<ReciverItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_read_detail_activity);
		Intent intent = getIntent();
        String targetId = intent.getStringExtra("targetId");
		
		// Msg_Only_UUID selects the MsgReadStatus row. targetId is used only when that row is
		// missing and a new one is stored as its conversation_id.
		String Msguuid = intent.getStringExtra("Msg_Only_UUID");

		loader = ImageLoader.getInstance();
		loading_layout = findViewById(R.id.loading_layout);
		tv_status = (TextView) findViewById(R.id.tv_status);
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "the_message_recipient_list"));
		list_view = (ListView) findViewById(R.id.list_view);
		// EMobileTask.doAsync runs the callable, then hands its return value to the first callback
		// or its exception to the second.
		EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "being_processed_please_wait"), new Callable<List<ListReciverItem>>() {
			@Override
			public List<ListReciverItem> call() throws Exception {
				// escape quotes so the uuid cannot break out of the SQL literal
				String safeUuid = Msguuid == null ? null : Msguuid.replace("'", "''");
				String sql = "select has_read_user_ids,msg_reciver_ids from MsgReadStatus where msg_only_uuid = '"+safeUuid+"' ";
				ArrayList<Map<String, String>> arrayList = EM_DBHelper.getEMDBHelper().queryBySql(sql);
				// When several rows share the uuid, the last row returned is the one used.
				if(!arrayList.isEmpty()){
					String userids = arrayList.get(arrayList.size() -1 ).get("msg_reciver_ids");//用户的所有id
					String has_read_user_ids = arrayList.get(arrayList.size() -1 ).get("has_read_user_ids");//已读人的id
					ArrayList<String> arrayToList = new ArrayList<String>();
					List<String> read = new ArrayList<String>();
					// A row without stored recipient ids falls back to the server's read and
					// unread arrays for this uuid. The full recipient list is read plus unread,
					// and only the read array counts as read; unlike getUnreadDataByServer,
					// nothing is written back here.
					if(StringUtil.isEmpty(userids)){
						List<String> userids2 = new ArrayList<String>(); userids2.add(Msguuid);
						JSONObject messageReadInfoCount = MessageUtils.getMessageReadInfoCount(userids2);
						JSONObject jsonFromJson = MessageUtils.getJSONFromJson(messageReadInfoCount, Msguuid);
						JSONArray arrDataFromJson1 = MessageUtils.getArrDataFromJson(jsonFromJson, "read");
						JSONArray arrDataFromJson2 = MessageUtils.getArrDataFromJson(jsonFromJson, "unread");
						List<String> unread = MessageUtils.getArrayToList(arrDataFromJson1);
						List<String> unread2 = MessageUtils.getArrayToList(arrDataFromJson2);
						arrayToList.addAll(unread);
						arrayToList.addAll(unread2);
						read.addAll(unread);
					}else{
						// Otherwise both columns hold comma-separated ids. A missing or literal
						// "null" reader column leaves read empty, so every recipient shows as
						// unread.
						String[] split_user = userids.split(",");
						arrayToList.addAll(Arrays.asList(split_user));
						if(StringUtil.isNotEmpty(has_read_user_ids) && !"null".equals(has_read_user_ids)){
							String[] readStr = has_read_user_ids.split(",");
							// Arrays.asList gives a fixed-size list; initReadAndUnreadData only
							// iterates readUser and removes entries from the other list, so this
							// is enough.
							read = Arrays.asList(readStr);
						}
					}
					// The current user is dropped from the recipient list both in its full form
					// and as the part before "|". For example, "42|abc" removes both "42|abc" and
					// "42". The id must contain "|", or substring throws.
					String currentUserId = RongIM.getInstance().getCurrentUserId();
					String userIdBase = currentUserId.substring(0,currentUserId.indexOf("|"));
					if(arrayToList.contains(currentUserId)){
						arrayToList.remove(currentUserId);
					}
					if(arrayToList.contains(userIdBase)){
						arrayToList.remove(userIdBase);
					}
					return initReadAndUnreadData(read,arrayToList);
				}else{
					// With no stored row, the server path builds and shows the list itself on the
					// UI thread. Null is then returned, so the success callback still runs, with a
					// null result.
					getUnreadDataByServer(targetId,Msguuid);
				}
				return null;
			}
		}, new Callback<List<ListReciverItem>>() {
			
			@Override
			public void onCallback(List<ListReciverItem> result) {
				// The status text is chosen from the counters set by initReadAndUnreadData. When
				// both are zero, one more empty item is appended to notConfirData after the rows
				// were built, so it only changes that list's size and the "more" ids.
				findViewById(R.id.all_confirm_layout).setVisibility(View.VISIBLE); 
				findViewById(R.id.confirm_line).setVisibility(View.VISIBLE); 
				if(confirm_num == 0 || not_confirm_num == 0){
					if(not_confirm_num == 0 && confirm_num == 0){
						ReciverItem item = new ReciverItem();
						notConfirData.add(item);
						tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
					}else if(not_confirm_num == 0 && confirm_num != 0){
						tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
					}else{
						tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_not_read"));
					}
				}else {
					// With both sections non-empty, the tip icon is hidden and the status shows
					// the unread count, e.g. "3 person unread" built from the localized words.
					findViewById(R.id.iv_suretip).setVisibility(View.GONE);
					tv_status.setText(not_confirm_num + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "person") + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "doc_unread"));
				}
				if (result != null) {
					listDatas.addAll(result);
				}
				// A fresh adapter over listDatas is installed rather than notifying an old one.
				adapter = new DingSureAdapter();
				list_view.setAdapter(adapter);
				loading_layout.setVisibility(View.GONE); 
			}
		}, new Callback<Exception>() {
			
			@Override
			public void onCallback(Exception result) {
				// Reached with the callable's exception, including the RuntimeException rethrown
				// by getUnreadDataByServer. The loading view is hidden before the toast.
				loading_layout.setVisibility(View.GONE); 
				System.out.println("~~~~~~~~~~~~~~~~~"+result); 
				ExceptionWorkAndToast.ExceptionToast(MsgReadDetailActivity.this,result);
			}
		});
	}

	/**
	 * Fetches read info for one message from the server, stores it as a MsgReadStatus row,
	 * notifies local listeners, then builds and shows the list on the UI thread. For example, read
	 * ["7|d","9"] and unread ["12"] give read "7|d,9" and unRead "7|d,9,12".
	 */
	private void getUnreadDataByServer(String targetId,String Msguuid) {
		List<String> userids2 = new ArrayList<String>(); userids2.add(Msguuid);
		JSONObject messageReadInfoCount = MessageUtils.getMessageReadInfoCount(userids2);

		try {
			
			SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
			String ryudid = sharedPreferences.getString("ryudid", "");
			JSONObject jsonFromJson = MessageUtils.getJSONFromJson(messageReadInfoCount, Msguuid);
			JSONArray arrDataFromJson1 = MessageUtils.getArrDataFromJson(jsonFromJson, "read");
			JSONArray arrDataFromJson2 = MessageUtils.getArrDataFromJson(jsonFromJson, "unread");
			List<String> unread = MessageUtils.getArrayToList(arrDataFromJson1);
			String read = StringUtils.join(unread.toArray(),",");
			List<String> unread2 = MessageUtils.getArrayToList(arrDataFromJson2);
			// unRead holds every recipient, readers first, and is what gets stored as
			// msg_reciver_ids. With no readers, read is "" and unRead starts with a comma; that
			// yields an empty id, which initReadAndUnreadData skips.
			String unRead = (read + "," + StringUtils.join(unread2.toArray(),","));
			ArrayList<String> arrayToList = new ArrayList<String>(Arrays.asList(unRead.split(",")));
			
			List<String> asList = Arrays.asList(read.split(","));
			// localUserID is the current id with "|"+ryudid stripped. The user is removed from the
			// recipient list only when listed among readers in that exact form, and only the first
			// match is removed.
			String localUserID = RongIM.getInstance().getCurrentUserId().replace("|"+ryudid, "");
			for (String string : asList) {
			if(string.equals(localUserID)){
				arrayToList.remove(string);
				break;
			}
			}
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("conversation_id", targetId);
				map.put("msg_reciver_ids", unRead);
				map.put("msg_only_uuid", Msguuid);
				map.put("has_read_user_ids", read);
				map.put("msg_send_id", localUserID);
				// The insert runs in its own transaction. A failure is only logged, so the list is
				// still shown, but the next open of this screen asks the server again.
				EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
				try {
					EM_DBHelper.getEMDBHelper().insert("MsgReadStatus",
							map);
					EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
				} finally {
					EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
				}
				// Screens listening on the local broadcast receive the uuid whose read status was
				// just stored.
				Intent flashIntent = new Intent(
						"Msg_Read_Status_Change");
				flashIntent.putExtra("status_msgid", Msguuid);
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						flashIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// asList is a fixed-size list of reader ids. initReadAndUnreadData only reads it and
			// removes entries from arrayToList, which is a real ArrayList.
			List<ListReciverItem> initReadAndUnreadData = initReadAndUnreadData(asList, arrayToList);
			// Repeats the success callback's status and adapter setup, because this path returns
			// null to that callback. Keep both blocks in step when changing either one.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.all_confirm_layout).setVisibility(View.VISIBLE); 
					findViewById(R.id.confirm_line).setVisibility(View.VISIBLE); 
					if(confirm_num == 0 || not_confirm_num == 0){
						if(not_confirm_num == 0 && confirm_num == 0){
							ReciverItem item = new ReciverItem();
							notConfirData.add(item);
							tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
						}else if(not_confirm_num == 0 && confirm_num != 0){
							tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_all_read"));
						}else{
							tv_status.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_not_read"));
						}
					}else {
						findViewById(R.id.iv_suretip).setVisibility(View.GONE);
						tv_status.setText(not_confirm_num + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "person") + " " + LanguageUtil.getText(MsgReadDetailActivity.this, "doc_unread"));
					}
					if (initReadAndUnreadData != null) {
						listDatas.addAll(initReadAndUnreadData);
					}
					adapter = new DingSureAdapter();
					list_view.setAdapter(adapter);
					loading_layout.setVisibility(View.GONE); 
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown unchecked so that the callable fails and the task's error
			// callback reports it.
			throw new RuntimeException(e);
		}
	
	}

	/**
	 * Draws listDatas as rows of five avatar slots. Row 0 carries the unread header. The first row
	 * whose confirm is "true" after a row that is not carries the read header and the separator
	 * lines.
	 */
	class DingSureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// At most six rows, 30 slots, are drawn. initReadAndUnreadData trims and orders the
			// rows so that the wanted ones fall inside this window.
			int temp =listDatas.size() <=6 ? listDatas.size() : 6;
			return temp;
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the views of one row: five slots, each with an avatar, a name and an initials
		 * badge, plus the header count, the "more" link and four separator lines.
		 */
		class Holder {
			ImageView[] imageViewArr = new ImageView[5];
			TextView[] nameArr = new TextView[5];
			TextView tv_more;
			TextView confirm_num;
			View line0;View line1;View line2;View line3;
			RelativeLayout[] rl_content = new RelativeLayout[5];
			RelativeLayout rl_more;
			RoundText[] round_text = new RoundText[5];
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder hp = null;
			View v = null;
			if (convertView == null) {
				hp = new Holder();
				v = View.inflate(MsgReadDetailActivity.this,
						R.layout.msg_read_detail_item, null);
				hp.line0 = v.findViewById(R.id.line0);
				hp.line1 = v.findViewById(R.id.line1);
				hp.line2 = v.findViewById(R.id.line2);
				hp.line3 = v.findViewById(R.id.line3);
				hp.rl_more = (RelativeLayout) v.findViewById(R.id.rl_more);
				hp.tv_more = (TextView) v.findViewById(R.id.tv_more);
				hp.confirm_num = (TextView) v.findViewById(R.id.confirm_num);
				hp.rl_content[0] = (RelativeLayout) v.findViewById(R.id.rl_content1);
				hp.rl_content[1] = (RelativeLayout) v.findViewById(R.id.rl_content2);
				hp.rl_content[2] = (RelativeLayout) v.findViewById(R.id.rl_content3);
				hp.rl_content[3] = (RelativeLayout) v.findViewById(R.id.rl_content4);
				hp.rl_content[4] = (RelativeLayout) v.findViewById(R.id.rl_content5);
				hp.imageViewArr[0] = (ImageView) v.findViewById(R.id.head1);
				hp.imageViewArr[1] = (ImageView) v.findViewById(R.id.head2);
				hp.imageViewArr[2] = (ImageView) v.findViewById(R.id.head3);
				hp.imageViewArr[3] = (ImageView) v.findViewById(R.id.head4);
				hp.imageViewArr[4] = (ImageView) v.findViewById(R.id.head5);
				hp.round_text[0] = (RoundText) v.findViewById(R.id.round_text1);
				hp.round_text[1] = (RoundText) v.findViewById(R.id.round_text2);
				hp.round_text[2] = (RoundText) v.findViewById(R.id.round_text3);
				hp.round_text[3] = (RoundText) v.findViewById(R.id.round_text4);
				hp.round_text[4] = (RoundText) v.findViewById(R.id.round_text5);
				
				hp.nameArr[0] = (TextView) v.findViewById(R.id.name1);
				hp.nameArr[1] = (TextView) v.findViewById(R.id.name2);
				hp.nameArr[2] = (TextView) v.findViewById(R.id.name3);
				hp.nameArr[3] = (TextView) v.findViewById(R.id.name4);
				hp.nameArr[4] = (TextView) v.findViewById(R.id.name5);
				v.setTag(hp);
			} else {
				v = convertView;
				hp = (Holder) v.getTag();
			}
			// Each branch below sets every header view's visibility, because a recycled row keeps
			// the state of the row it last showed.
			hp.confirm_num.setTextColor(getResources().getColor(R.color.grey2));
			final ListReciverItem listItem = listDatas.get(position);
			hp.tv_more.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "more"));
			if(position == 0){
					hp.rl_more.setVisibility(View.VISIBLE); 
					if(not_confirm_num == 0){
						hp.rl_more.setVisibility(View.GONE);
						hp.confirm_num.setVisibility(View.GONE);
						hp.line0.setVisibility(View.GONE);
						hp.line1.setVisibility(View.GONE);
						hp.line2.setVisibility(View.GONE);
						hp.line3.setVisibility(View.GONE);
					}else{
						hp.rl_more.setVisibility(View.VISIBLE); 
						// The "more" link shows when unread items exceed the slots left after the
						// read rows. No read items leaves 30 slots; 5 leaves 25, 10 leaves 20, and
						// 15 or more leaves 15, matching the split made in initReadAndUnreadData.
						if(confirData.size() == 0){
							if(notConfirData.size()>30){
								hp.tv_more.setVisibility(View.VISIBLE); 
							}else{
								hp.tv_more.setVisibility(View.GONE); 
							}
						}else if(confirData.size() == 5){
								if(notConfirData.size() > 25){
									hp.tv_more.setVisibility(View.VISIBLE); 
								}else{
									hp.tv_more.setVisibility(View.GONE); 
								}
						}else if(confirData.size() == 10){
							if(notConfirData.size()>20){
								hp.tv_more.setVisibility(View.VISIBLE); 
							}else{
								hp.tv_more.setVisibility(View.GONE); 
							}
					}else if(confirData.size() >= 15){
						if(notConfirData.size()>15){
							hp.tv_more.setVisibility(View.VISIBLE); 
						}else{
							hp.tv_more.setVisibility(View.GONE); 
						}
					}
						hp.confirm_num.setVisibility(View.VISIBLE); 
						hp.confirm_num.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "doc_unread")+"("+not_confirm_num+")"); 
						hp.line0.setVisibility(View.GONE);
						hp.line1.setVisibility(View.GONE);
						hp.line2.setVisibility(View.GONE);
						hp.line3.setVisibility(View.GONE);
						// Opens MoreReadDetailActivity with the userid of every item in
						// notConfirData, padding items included, and has_read set to false.
						hp.rl_more.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ArrayList<String> ids = new ArrayList<String>();
								for (ReciverItem reciverItem : notConfirData) {
									ids.add(reciverItem.userid);
								}
								Intent intent = new Intent(MsgReadDetailActivity.this, MoreReadDetailActivity.class);
								intent.putStringArrayListExtra("more_read_detail", ids);
								intent.putExtra("has_read", false);
								startActivity(intent);
							}
						});
					}
			}else{
				hp.rl_more.setVisibility(View.GONE);
				hp.confirm_num.setVisibility(View.GONE);
				hp.line0.setVisibility(View.GONE);
				hp.line1.setVisibility(View.GONE);
				hp.line2.setVisibility(View.GONE);
				hp.line3.setVisibility(View.GONE);
			}
			if(position > 0){
				String confirm = listItem.confirm;
				String confirm2 = listDatas.get(position - 1).confirm;
				// A read header is drawn only on the boundary row, where this row's confirm is
				// "true" and the previous row's is not.
				if("true".equals(confirm) && !"true".equals(confirm2)){
					hp.rl_more.setVisibility(View.VISIBLE); 
					if(confirm_num == 0){
						hp.rl_more.setVisibility(View.GONE);
						hp.confirm_num.setVisibility(View.GONE);
						hp.line0.setVisibility(View.GONE);
						hp.line1.setVisibility(View.GONE);
						hp.line2.setVisibility(View.GONE);
						hp.line3.setVisibility(View.GONE);
					}else{
						hp.rl_more.setVisibility(View.VISIBLE); 
						// The same slot arithmetic with the roles swapped: unread sizes of 0, 5,
						// 10, or 15 and more leave 30, 25, 20 or 15 slots for read users.
						if(notConfirData.size() == 0){
							if(confirData.size()>30){
								hp.tv_more.setVisibility(View.VISIBLE); 
							}else{
								hp.tv_more.setVisibility(View.GONE); 
							}
						}else if(notConfirData.size() == 5){
								if(confirData.size() > 25){
									hp.tv_more.setVisibility(View.VISIBLE); 
								}else{
									hp.tv_more.setVisibility(View.GONE); 
								}
						}else if(notConfirData.size() == 10){
							if(confirData.size()>20){
								hp.tv_more.setVisibility(View.VISIBLE); 
							}else{
								hp.tv_more.setVisibility(View.GONE); 
							}
					}else if(notConfirData.size() >= 15){
						if(confirData.size()>15){
							hp.tv_more.setVisibility(View.VISIBLE); 
						}else{
							hp.tv_more.setVisibility(View.GONE); 
						}
					}
						hp.confirm_num.setVisibility(View.VISIBLE); 
						hp.confirm_num.setText(LanguageUtil.getText(MsgReadDetailActivity.this, "msg_has_read")+"("+confirm_num+")"); 
						// The separator lines show only when an unread section sits above this
						// header.
						if(not_confirm_num == 0){
							hp.line0.setVisibility(View.GONE);
							hp.line1.setVisibility(View.GONE);
							hp.line2.setVisibility(View.GONE);
							hp.line3.setVisibility(View.GONE);
						}else{
							hp.line0.setVisibility(View.VISIBLE);
							hp.line1.setVisibility(View.VISIBLE);
							hp.line2.setVisibility(View.VISIBLE);
							hp.line3.setVisibility(View.VISIBLE);
						}
						hp.rl_more.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ArrayList<String> ids = new ArrayList<String>();
								for (ReciverItem reciverItem : confirData) {
									ids.add(reciverItem.userid);
								}
								Intent intent = new Intent(MsgReadDetailActivity.this, MoreReadDetailActivity.class);
								intent.putStringArrayListExtra("more_read_detail", ids);
								intent.putExtra("has_read", true);
								startActivity(intent);
							}
						});
					}
				}else{
					hp.rl_more.setVisibility(View.GONE);
					hp.confirm_num.setVisibility(View.GONE);
					hp.line0.setVisibility(View.GONE);
					hp.line1.setVisibility(View.GONE);
					hp.line2.setVisibility(View.GONE);
					hp.line3.setVisibility(View.GONE);
				}
		}
			
			// Rows hold five items by construction. A slot whose id is empty is a padding
			// placeholder and is hidden.
			if(listItem.datas.size() == 5){
			for (int i=0; i<5; i++) {
				final ReciverItem reciverItem = listItem.datas.get(i);
				 if(StringUtil.isEmpty(reciverItem.id)){
					 hp.imageViewArr[i].setVisibility(View.GONE);
					 hp.nameArr[i].setVisibility(View.GONE);
					 hp.round_text[i].setVisibility(View.GONE);
				 }else{
					 hp.imageViewArr[i].setVisibility(View.VISIBLE);
			
					 String im_url = null;
						// In Openfire mode the avatar comes from the current service's media
						// endpoint by media id. Otherwise serverAdd is used with "client" replaced
						// by "downloadpic", plus the head url and a thumbnail flag.
						if(Constants.isOpenfireModule){
							im_url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + reciverItem.headUrl;
						}else{
							im_url = Constants.serverAdd.replace("client", "downloadpic")+ "?url="+reciverItem.headUrl+"&thumbnail=1";
						}
					hp.nameArr[i].setVisibility(View.VISIBLE);
					loader.displayImage(im_url, hp.imageViewArr[i]);
					hp.nameArr[i].setText(reciverItem.userName);
					hp.round_text[i].setVisibility(View.GONE);
					// Without a head image, the avatar is made INVISIBLE, keeping its space. A
					// badge in show_color then shows show_name, or else the last two characters of
					// userName, e.g. "Margaret" becomes "et".
					if(StringUtil.isEmpty(reciverItem.headUrl)){
						hp.imageViewArr[i].setVisibility(View.INVISIBLE);
						hp.round_text[i].setVisibility(View.VISIBLE);
						String text = reciverItem.userName;
						if(StringUtil.isEmpty(reciverItem.show_name)){
							if(StringUtil.isNotEmpty(text) && text.length() > 2 ){
								text = text.substring(text.length() -2 , text.length());
							}
						hp.round_text[i].setText(text);
						}else {
							hp.round_text[i].setText(reciverItem.show_name);
						}
						hp.round_text[i].setBackgroundColor(reciverItem.show_color);
					}
					// Tapping a filled slot opens that recipient's person card on the current
					// service.
					hp.rl_content[i].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							WeaverUtil.openPersonCard(MsgReadDetailActivity.this, RongContext.getInstance().getCurrentServiceUrl(),reciverItem.userid, null);
						}
					});
				 }
			}
			}
			return v;
		}
	}

	/**
	 * One drawn row of exactly five recipients. confirm copies the first item's flag, so "true"
	 * marks a read row.
	 */
	class ListReciverItem{
		private List<ReciverItem> datas = new ArrayList<ReciverItem>();
		public String confirm;
		
	}
	
	/**
	 * Builds confirData and notConfirData from reader ids and all recipient ids, then groups them
	 * into rows of five. Ids are compared by the part before "|", so "7|d" and "7" count as one
	 * user. Profiles for every distinct base id are fetched in one call through
	 * getUserDataIfNoLocalByServer.
	 */
	private List<ListReciverItem> initReadAndUnreadData(List<String> readUser,ArrayList<String> unread){
		List<String> allUser = new ArrayList<String>();
		if(readUser != null){
			for (String readStr : readUser) {
				String readId = readStr;
				if(readStr.contains("|")){
					readId = readStr.substring(0, readStr.indexOf("|"));
				}
				allUser.add(readId);
			}
		}
		if(unread != null){
			for (String unReadStr : unread) {
				String unReadId = unReadStr;
				if(unReadStr.contains("|")){
					unReadId = unReadStr.substring(0, unReadStr.indexOf("|"));
				}
				// Recipient ids are de-duplicated by base id, while reader ids are added as they
				// come.
				if(!allUser.contains(unReadId)){
					allUser.add(unReadId);
				}
			}
		}
		JSONArray userInfos = ActivityUtil.getUserDataIfNoLocalByServer(this, allUser);
		if(readUser != null){
			for (int i = 0; i < readUser.size() ; i++) {
				
				String userId = readUser.get(i);
				if(StringUtil.isEmpty(userId) || "null".equals(userId)){
					continue;
				}
				try {
					ReciverItem userItem = new ReciverItem();
					// id holds the index as text only to mark a real slot; padding items leave it
					// empty, which the adapter checks.
					userItem.id = ""+i;
					// A reader is removed from unread in both forms, with and without the "|"
					// suffix, adding "|"+ryudid when the id has none, so nobody shows in both
					// sections.
					if(userId.contains("|")){
						unread.remove(userId);
						userId = userId.substring(0, userId.indexOf("|"));
						unread.remove(userId);
					}else{
						unread.remove(userId);
						String ryuid = RongContext.getInstance().sharedPreferences.getString("ryudid", ""); 
						unread.remove(userId+"|"+ryuid); 
					}
					userItem.userid = userId;
					userItem.confirm = "true";
					// The profile is found by a linear scan on userId. user_avatar is itself a
					// JSON string, parsed for media_id, show_name and show_color. A failing entry
					// is logged and the scan goes on, leaving those fields unset.
					for (int j = 0; j < userInfos.length(); j++) {
				           JSONObject getJSONObject = null;
						try {
							getJSONObject = userInfos.getJSONObject(j);
							String id = ActivityUtil.getDataFromJson(getJSONObject, "userId");
							if(userId.equals(id)){
								String userName = ActivityUtil.getDataFromJson(getJSONObject, "user_name");
								String user_avatar = ActivityUtil.getDataFromJson(getJSONObject, "user_avatar");
								JSONObject  jsonObject = new JSONObject(user_avatar);
								String originalMediaId = ActivityUtil.getDataFromJson(jsonObject, "media_id");
								userItem.headUrl = originalMediaId;
								userItem.userName = userName;
								userItem.show_name =  MessageUtils.getDataFromJson(jsonObject, "show_name");
								userItem.show_color =  MessageUtils.getDataFromJson(jsonObject, "show_color");
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					StringUtil.isEmpty(userItem.userName);
					confirData.add(userItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// unread now holds only recipients who were not removed as readers above.
		notConfirData.clear();
		for (int k = 0; k < unread.size(); k++) {
			String userId = unread.get(k);
			if(StringUtil.isEmpty(userId) || "null".equals(userId)){
				continue;
			}
			try {
				ReciverItem userItem = new ReciverItem();
				userItem.id = ""+k;
				if(userId.contains("|")){
					userId = userId.substring(0, userId.indexOf("|"));
				}
				userItem.userid = userId;
				userItem.confirm = "false";
				for (int j = 0; j < userInfos.length(); j++) {
			           JSONObject getJSONObject = null;
						try {
							getJSONObject = userInfos.getJSONObject(j);
							String id = ActivityUtil.getDataFromJson(getJSONObject, "userId");
							if(userId.equals(id)){
								String userName = ActivityUtil.getDataFromJson(getJSONObject, "user_name");
								String user_avatar = ActivityUtil.getDataFromJson(getJSONObject, "user_avatar");
								JSONObject  jsonObject = new JSONObject(user_avatar);
								String originalMediaId = ActivityUtil.getDataFromJson(jsonObject, "media_id");
								userItem.headUrl = originalMediaId;
								userItem.userName = userName;
								userItem.show_name =  MessageUtils.getDataFromJson(jsonObject, "show_name");
								userItem.show_color =  MessageUtils.getDataFromJson(jsonObject, "show_color");
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					StringUtil.isEmpty(userItem.userName);
				notConfirData.add(userItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Counts are taken before padding, so they cover real users only.
		not_confirm_num = notConfirData.size();
		confirm_num = confirData.size();
		List<ListReciverItem> datas = new ArrayList<ListReciverItem>();
		// pad both lists with empty placeholders to a multiple of five (one row)
		int notConfMod = 5-notConfirData.size()%5;
		// Worked numbers: 7 unread gives mod 3, so 3 placeholders make 10. 10 gives mod 5 and no
		// padding. An empty list gets five placeholders, so each section always has at least one
		// row.
		if(notConfMod != 5 || notConfirData.isEmpty()){
			for (int i = 0; i < notConfMod; i++) {
				ReciverItem item = new ReciverItem();
				notConfirData.add(item);
			}		
		}
		
		
		int confMod = 5-confirData.size()%5;
		if(confMod != 5 || confirData.isEmpty()){
			for (int i = 0; i < confMod; i++) {
				ReciverItem item = new ReciverItem();
				// Read placeholders carry confirm "true", so a read row made only of padding still
				// groups as read.
				item.confirm = "true";
				confirData.add(item);
			}
		}
		List<ReciverItem> allData = new ArrayList<ReciverItem>();
		allData.addAll(notConfirData);
		allData.addAll(confirData);
		// Both lists are multiples of five here, so the inner loop never runs past the end of
		// allData.
		for (int i = 0 ; i < allData.size() ; i += 5) {
			ListReciverItem item = new ListReciverItem();
			for (int j = i; j < i + 5; j++) {
				ReciverItem reciverItem = allData.get(j);
				if(j == i){
					item.confirm = reciverItem.confirm;
				}
				item.datas.add(reciverItem);
			}
			datas.add(item);
		}
		
		/* 15个头像长度 */
		if(datas.size()>6){
			// With more than six rows and at least 15 unread items, the rows are rebuilt to fit
			// six. That is 15 unread plus 15 read when read has 15 or more; otherwise all read
			// rows plus enough unread rows to total 30.
			if(notConfirData.size() >= 15 && confirData.size() != 0){
				List<ListReciverItem> dg = new ArrayList<ListReciverItem>();
				if(confirData.size() >= 15){
					List<ListReciverItem> dataNotConf = new ArrayList<ListReciverItem>();
					for (int i = 0 ; i < 15 ; i += 5) {
						ListReciverItem item = new ListReciverItem();
						for (int j = i; j < i + 5; j++) {
							ReciverItem reciverItem = notConfirData.get(j);
							if(j == i){
								item.confirm = reciverItem.confirm;
							}
							item.datas.add(reciverItem);
						}
						dataNotConf.add(item);
					}
					dg.addAll(dataNotConf);
					List<ListReciverItem> dataConf = new ArrayList<ListReciverItem>();
					for (int i = 0 ; i < 15 ; i += 5) {
						ListReciverItem item = new ListReciverItem();
						for (int j = i; j < i + 5; j++) {
							ReciverItem reciverItem = confirData.get(j);
							if(j == i){
								item.confirm = reciverItem.confirm;
							}
							item.datas.add(reciverItem);
						}
						dataConf.add(item);
					}
					dg.addAll(dataConf);
				}else{
					List<ListReciverItem> dataConf = new ArrayList<ListReciverItem>();
					for (int i = 0 ; i < confirData.size() ; i += 5) {
						ListReciverItem item = new ListReciverItem();
						for (int j = i; j < i + 5; j++) {
							ReciverItem reciverItem = confirData.get(j);
							if(j == i){
								item.confirm = reciverItem.confirm;
							}
							item.datas.add(reciverItem);
						}
						dataConf.add(item);
					}
					List<ListReciverItem> dataNotConf = new ArrayList<ListReciverItem>();
					// For example, 10 read items make 2 read rows, and (30-10)/5 gives 4 unread
					// rows. Since the total exceeded 30, notConfirData holds at least 25 items,
					// enough for the 20 taken.
					for (int i = 0 ; i < (30-dataConf.size()*5) ; i += 5) {
						ListReciverItem item = new ListReciverItem();
						for (int j = i; j < i + 5; j++) {
							ReciverItem reciverItem = notConfirData.get(j);
							if(j == i){
								item.confirm = reciverItem.confirm;
							}
							item.datas.add(reciverItem);
						}
						dataNotConf.add(item);
					}
					dg.addAll(dataNotConf);
					dg.addAll(dataConf);
				}
				return dg;
			}
		}
		
		// Otherwise all rows are returned, unread first, and getCount shows the first six. For
		// example, 10 unread and 40 read give 2 unread rows and 4 read rows.
		return datas;
	}
	
}
