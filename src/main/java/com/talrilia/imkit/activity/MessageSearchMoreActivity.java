/*
 * Shows a paged search result list for a keyword passed in the launching Intent, with one kind of
 * row chosen by dataType: 1 for groups, 2 for chat records, 3 for contacts. onCreate reads the
 * extras, builds the list and footer, then starts the first fetch.
 * getHrmOrGroupOrMessageContainsData runs on a background task, appends string maps to the shared
 * data list and posts message 2. The handler then updates the footer and lets the adapter show
 * data.size() rows. For groups and chat records, scrolling onto the footer while idle fetches the
 * next page; a row tap opens a chat, a resend flow, member selection, a person card or a
 * per-conversation message search.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.ConversationMemberSelectActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Takes its mode from Intent extras: dataType, key, resend_type, and optionally isSelectedMode and
 * isSingleMode.
 */
public class MessageSearchMoreActivity extends BaseActivity implements View.OnClickListener {
	private ListView listview;
	private List<Map<String, String>> data;
	private MessageMoreAdapter adapter;
	private Activity activity;
	/**
	 * Selects the request, the title and the row layout: 1 lists groups, 2 lists chat records and
	 * 3 lists contacts.
	 */
	private int dataType;
	private String key;
	private boolean isSelectedMode;
	private boolean isSingleMode;
	private boolean resend_type;
	/**
	 * Suffix read from shared preferences; it is stripped from the stored message user id to get
	 * userId and appended back onto private-chat target ids.
	 */
	private String ryudid;
	private String userId;
	/**
	 * One-based page sent to the server. It goes up by one before each scroll-triggered fetch and
	 * back down when that fetch fails, so the next scroll asks for the same page again.
	 */
	private int pageNumber = 1;
	/**
	 * Guards the scroll listener against starting a second request while one is still running; it
	 * is set before each fetch and cleared when a page arrives or fails.
	 */
	private boolean isLoading = false;
	/**
	 * True while the last page came back full (10 entries), which keeps the "load more" footer
	 * active.
	 */
	private boolean mHasMoreMessages = true;
	private TextView listview_foot_more;
	private View listview_foot_progress;
	/**
	 * List footer that holds the prompt text and the spinner; it stays hidden once paging stops.
	 */
	private View loadfootview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_more_layout);
		activity = this;
		Intent intent = getIntent();
		data = new ArrayList<Map<String, String>>();
		dataType = intent.getIntExtra("dataType", 0);
		key = intent.getStringExtra("key");
		resend_type = intent.getBooleanExtra("resend_type", false);
		if (intent.hasExtra("isSelectedMode")) {
			isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
			isSingleMode = intent.getBooleanExtra("isSingleMode", false);
		}
		initView();
		// The stored id has the form id plus "|" plus ryudid; for example "u1|r9" with ryudid "r9"
		// gives userId "u1".
		String current_msg_user = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
		userId = current_msg_user.replace("|" + ryudid, "");
		// Set before the first fetch so an early scroll onto the footer cannot start a parallel
		// request.
		isLoading = true;
		getHrmOrGroupOrMessageContainsData();
	}

	/**
	 * 获取搜索列表群或者人员接口
	 */
	private void getHrmOrGroupOrMessageContainsData() {
		// Both the Callable and the exception callback belong to EMobileTask. Rows reach the
		// screen only through handler message 2, never through the task's result callback.
		EMobileTask.doAsync(activity, null, null, new Callable<String>() {
					@Override
					public String call() throws Exception {
						// The group request is asynchronous: call() returns right after issuing
						// it, and its callback appends rows and notifies the handler later.
						if (1 == dataType) {
							MessageUtils.getGroupTitleContainsData(key, 10,
									pageNumber,
									new RongIMClient.ResultCallback() {
										@Override
										public void onSuccess(Object o) {
											JSONArray groups = MessageUtils.getArrDataFromJson((JSONObject) o,
													"allGroups");
											// A full page of 10 is taken to mean more may follow;
											// for example, 10 groups keeps paging on, while 7
											// turns it off.
											mHasMoreMessages = groups.length() >= 10;
											isLoading = false;
											for (int i = 0; i < groups.length(); i++) {
												try {
													JSONObject jsonObject = groups.getJSONObject(i);
													String groupContainMember = MessageUtils.getDataFromJson(jsonObject, "groupContainMember");
													String groupIconUrl = MessageUtils.getDataFromJson(jsonObject, "groupIconUrl");
													String groupId = MessageUtils.getDataFromJson(jsonObject, "groupId");
													String groupMemberSize = MessageUtils.getDataFromJson(jsonObject, "groupMemberSize");
													String groupName = MessageUtils.getDataFromJson(jsonObject, "groupName");
													Map map = new HashMap();
													map.put("groupContainMember", groupContainMember);
													map.put("groupIconUrl", groupIconUrl);
													map.put("groupId", groupId);
													map.put("groupMemberSize", groupMemberSize);
													map.put("groupName", groupName);
													// Appends to the shared list off the main thread;
													// the adapter does not see these rows until the
													// handler copies data.size() into shownCount.
													data.add(map);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
											handler.sendEmptyMessage(2);
										}

										@Override
										public void onError(RongIMClient.ErrorCode errorCode) {
											isLoading = false;
											// Undoes the increment made by the scroll listener, so
											// the failed page is requested again on the next
											// scroll.
											pageNumber--;
											handler.sendEmptyMessage(2);
										}
									});
						} else if (3 == dataType) {
							// The contact search is a single blocking call with no page number.
							// Contacts are never paged, and the scroll listener skips dataType 3.
							JSONObject resultResource = MessageUtils.getHrmResourceContainsDataFoeSearch(activity, key, resend_type);
							String errcode = MessageUtils.getDataFromJson(resultResource, "errcode");
							// Only errcode "0" yields rows. Any other code leaves data unchanged,
							// but the handler is still notified so the footer gets hidden.
							if ("0".equals(errcode)) {
								JSONArray userDetailArray = MessageUtils.getArrDataFromJson(resultResource, "userlist");
								for (int i = 0; i < userDetailArray.length(); i++) {
									JSONObject jsonObject = userDetailArray.getJSONObject(i);
									String id = MessageUtils.getDataFromJson(jsonObject, "id");
									String name = MessageUtils.getDataFromJson(jsonObject, "name");
									String position = MessageUtils.getDataFromJson(jsonObject, "position");
									String avatar = MessageUtils.getDataFromJson(jsonObject, "avatar");
									// The avatar field may be a JSON object string. If parsing
									// fails, dataJson stays null and the raw value is used as
									// media_id.
									JSONObject dataJson = null;
									try {
										dataJson = new JSONObject(avatar);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// when the avatar is not JSON, the raw value is kept as media_id
									String media_id = avatar;
									String show_color = null;
									String show_name = null;
									String _default = null;
									if (dataJson != null) {
										media_id = MessageUtils.getDataFromJson(dataJson, "media_id");
										_default = MessageUtils.getDataFromJson(dataJson, "default");
										show_name = MessageUtils.getDataFromJson(dataJson, "show_name");
										show_color = MessageUtils.getDataFromJson(dataJson, "show_color");
									}
									JSONArray deptlist = MessageUtils.getArrDataFromJson(jsonObject, "deptlist");
									Map map = new HashMap();
									map.put("id", id);
									map.put("name", name);
									map.put("position", position);
									map.put("media_id", media_id);
									map.put("default", _default);
									map.put("show_name", show_name);
									map.put("show_color", show_color);
									String main_base_user_name = ActivityUtil.getDataFromJson(jsonObject, "main_base_user_name");
									String main_base_user_id = ActivityUtil.getDataFromJson(jsonObject, "main_base_user_id");
									map.put("main_base_user_name", main_base_user_name);
									map.put("main_base_user_id", main_base_user_id);
									if (deptlist != null && deptlist.length() > 0) {
										// Only the last entry of deptlist is shown as the
										// department; for example, ["A","B","C"] gives "C".
										map.put("dept_name", deptlist.getString(deptlist.length() - 1));
									}
									data.add(map);
								}
							}
							handler.sendEmptyMessage(2);
						} else if (2 == dataType) {
							// Turns the callback API into a blocking wait on the worker thread.
							// Both callbacks count down, so await returns either way, and a null
							// result.t marks a failure.
							final CountDownLatch countDownLatch = new CountDownLatch(1);
							final RongIMClient.ResultCallback.Result result = new RongIMClient.ResultCallback.Result();
							MessageUtils.getMessageContainsData(key, MessageUtils.getUseridByMessageUserid(), 10, pageNumber,
									new RongIMClient.ResultCallback() {
										@Override
										public void onSuccess(Object o) {
											result.t = o;
											countDownLatch.countDown();
										}

										@Override
										public void onError(RongIMClient.ErrorCode errorCode) {
											countDownLatch.countDown();
										}
									});
							try {
								countDownLatch.await();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (result.t != null) {
								JSONObject chatMessage = MessageUtils.getJSONFromJson((JSONObject) result.t, "chatMessage");
								// chatMessage is an object keyed per conversation, so length()
								// counts conversations on this page, not individual messages.
								mHasMoreMessages = chatMessage.length() < 10 ? false : true;
								isLoading = false;
								// First pass: collects the peer ids of private chats (targetType
								// "1") so their names and avatars can be fetched in one batch
								// before any row is built.
								Iterator<String> iterator = chatMessage.keys();
								List<String> userIds = new ArrayList<String>();
								while (iterator.hasNext()) {
									String next = iterator.next();
									JSONObject chatMessageData = MessageUtils.getJSONFromJson(chatMessage, next);
									String targetId = MessageUtils.getDataFromJson(chatMessageData, "targetId");
									String targetType = MessageUtils.getDataFromJson(chatMessageData, "targetType");
									// An entry is skipped only when targetId and targetType are
									// both empty.
									if (!(StringUtil.isEmpty(targetId) && StringUtil.isEmpty(targetType))) {
										if ("1".equals(targetType)) {
											if (targetId.contains("-")) {
												// Removes the current user from a two-party id; with
												// userId "u1", both "u1-u7" and "u7-u1" become "u7".
												targetId = targetId.replace("-" + userId, "").replace(userId + "-", "");
											}
											userIds.add(targetId);
										}
									}
								}
								// Returns the user records for the collected ids. The second pass
								// searches them linearly for each private chat.
								JSONArray userDataSources = ActivityUtil.getUserDataIfNoLocalByServer(MessageSearchMoreActivity.this, userIds);
								Iterator<String> iteratorr = chatMessage.keys();
								while (iteratorr.hasNext()) {
									try {
										String next = iteratorr.next();
										JSONObject chatMessageData = MessageUtils.getJSONFromJson(chatMessage, next);
										String queryMessageNum = MessageUtils.getDataFromJson(chatMessageData, "msgCount");
										String targetId = MessageUtils.getDataFromJson(chatMessageData, "targetId");
										String targetType = MessageUtils.getDataFromJson(chatMessageData, "targetType");
										// An entry is dropped only when msgCount, targetId and
										// targetType are all empty.
										if (!(StringUtil.isEmpty(queryMessageNum) && StringUtil.isEmpty(targetId) && StringUtil.isEmpty(targetType))) {
											// Group name and icon are the defaults; for a private
											// chat they are replaced by the matched user's name
											// and avatar media id.
											Object targetName = MessageUtils.getDataFromJson(chatMessageData, "groupName");
											Object targetUrl = MessageUtils.getDataFromJson(chatMessageData, "groupIconUrl");
											Map map = new HashMap();
											if ("1".equals(targetType)) {
												if (targetId.contains("-")) {
													targetId = targetId.replace("-" + userId, "").replace(userId + "-", "");
												}
												for (int j = 0; j < userDataSources.length(); j++) {
													try {
														JSONObject jsonObject = userDataSources.getJSONObject(j);
														// This local userId shadows the field and holds the
														// record's id. It is compared with the stripped
														// targetId, not with the current user.
														String userId = ActivityUtil.getDataFromJson(jsonObject, "userId");
														if (userId.equals(targetId)) {
															targetName = ActivityUtil.getDataFromJson(jsonObject, "user_name");
															// If user_avatar is not valid JSON, the inner catch
															// skips the rest of the record. The name set just
															// above stays, but the icon keeps its group default.
															JSONObject jsonObject1 = new JSONObject(ActivityUtil.getDataFromJson(jsonObject, "user_avatar"));
															String media_id = MessageUtils.getDataFromJson(jsonObject1, "media_id");
															targetUrl = media_id;
															try {
																// With no media id, show_name and show_color are
																// stored so getView can draw a text avatar instead
																// of an image.
																if (StringUtil.isEmpty(media_id)) {
																	String show_name = MessageUtils.getDataFromJson(jsonObject1, "show_name");
																	String show_color = MessageUtils.getDataFromJson(jsonObject1, "show_color");
																	map.put("show_name", show_name);
																	map.put("show_color", show_color);
																}
																// Stops scanning once the matching user has been
																// applied.
																break;
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												// Restores the suffixed form; for example, "u7" with
												// ryudid "r9" becomes "u7|r9".
												targetId = targetId + "|" + ryudid;
											}
											map.put("msgCount", queryMessageNum);
											map.put("targetId", targetId);
											map.put("targetType", targetType);
											map.put("groupName", targetName);
											map.put("groupIconUrl", targetUrl);
											data.add(map);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								handler.sendEmptyMessage(2);
							} else {
								// A null result means the error callback ran: paging is rolled
								// back and the footer is refreshed from the unchanged state.
								isLoading = false;
								pageNumber--;
								handler.sendEmptyMessage(2);
							}
						}
						return null;
					}

				}
				, new com.ecology.view.task.Callback<String>() {
					@Override
					public void onCallback(String result) {
					}
				}

				, new com.ecology.view.task.Callback<Exception>() {
					@Override
					public void onCallback(Exception e) {
						ExceptionWorkAndToast.ExceptionToast(MessageSearchMoreActivity.this, e);
					}
				});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Only what == 2 is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (dataType == 1 || dataType == 2) {
					// For paged types, the "load more" prompt shows only when idle and more pages
					// exist. Otherwise the footer hides, as it always does for contacts.
					if (!isLoading && mHasMoreMessages) {
						normalProgressStatus();
					} else {
						loadfootview.setVisibility(View.INVISIBLE);
					}
				} else {
					loadfootview.setVisibility(View.INVISIBLE);
				}
				// shownCount changes here on the main thread, in step with notifyDataSetChanged.
				// An empty result leaves the adapter untouched at 0 rows.
				if (data != null && !data.isEmpty()) {
					adapter.shownCount = data.size();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	//设置查看更多状态
	private void normalProgressStatus() {
		// Idle footer: shows the prompt text with the spinner hidden.
		loadfootview.setVisibility(View.VISIBLE);
		listview_foot_more.setText(LanguageUtil.getText(MessageSearchMoreActivity.this, "pull_to_refresh_footer_pull_label"));
		listview_foot_progress.setVisibility(View.INVISIBLE);
	}

	//设置正在加载状态
	private void loadingProgressStatus() {
		// Busy footer: shows the loading text with the spinner visible.
		loadfootview.setVisibility(View.VISIBLE);
		listview_foot_more.setText(LanguageUtil.getText(MessageSearchMoreActivity.this, "load_ing"));
		listview_foot_progress.setVisibility(View.VISIBLE);
	}

	private void initView() {
		View viewById = findViewById(R.id.iv_back);
		viewById.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.tv_title);
		if (1 == dataType) {
			textView.setText(LanguageUtil.getText(activity, "group"));
		} else if (2 == dataType) {
			textView.setText(LanguageUtil.getText(activity, "discover_message"));
		} else if (3 == dataType) {
			textView.setText(LanguageUtil.getText(activity, "address_list"));
		}
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MessageMoreAdapter();
		listview.setAdapter(adapter);
		loadfootview = View.inflate(this, R.layout.listview_footer, null);
		// With no header, the footer sits at list position adapter.getCount(). The scroll listener
		// uses that fact to detect the footer on screen.
		listview.addFooterView(loadfootview);
		listview_foot_more = (TextView) loadfootview.findViewById(R.id.listview_foot_more);
		listview_foot_progress = loadfootview.findViewById(R.id.listview_foot_progress);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer counts as reached when the last visible position equals the shown row
				// count; for example, with 10 rows the footer is position 10.
				if (!isLoading && view.getLastVisiblePosition() == adapter.getCount()) {
					// Loading starts when scrolling settles or flings, not while the finger is
					// still dragging.
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						if (dataType != 3 && mHasMoreMessages) {
							loadingProgressStatus();
							isLoading = true;
							// Incremented before the request; the error paths in the fetch
							// decrement it again.
							pageNumber++;
							getHrmOrGroupOrMessageContainsData();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 110 comes from the member-selection screen opened by a group row. A
		// successful selection is passed back up and this screen closes.
		if (requestCode == 110 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Rows come from data, but the count comes from shownCount, which only the handler updates.
	 */
	private class MessageMoreAdapter extends BaseAdapter {
		// The rows the list was told of: the fetch adds to data on its worker thread, the handler tells the list.
		private int shownCount;

		@Override
		public int getCount() {
			// Rows appended on the worker thread stay hidden until the handler syncs this count.
			return shownCount;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View root;
			// New rows inflate the item layout and cache their child views in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				root = View.inflate(MessageSearchMoreActivity.this, R.layout.search_more_msg_item, null);
				viewHolder.async_icon = (AsyncImageView) root.findViewById(R.id.async_icon);
				viewHolder.userinfo_icon = (RoundImageView) root.findViewById(R.id.userinfo_icon);
				viewHolder.tv_content = (TextView) root
						.findViewById(R.id.tv_content);
				viewHolder.tv_title = (TextView) root
						.findViewById(R.id.tv_title);
				viewHolder.tv_count = (TextView) root
						.findViewById(R.id.tv_count);
				viewHolder.view_end_line = root.findViewById(R.id.view_end_line);
				viewHolder.view_line = root.findViewById(R.id.view_line);
				viewHolder.ll_user_content = (LinearLayout) root.findViewById(R.id.ll_user_content);
				viewHolder.head_text = (RoundText) root
						.findViewById(R.id.head_text);
				viewHolder.iv_card = (ImageView) root.findViewById(R.id.iv_card);
				root.setTag(viewHolder);
			} else {
				root = convertView;
				viewHolder = (ViewHolder) root.getTag();
			}
			Map map = data.get(position);
			if (1 == dataType) {//群组
				final String groupId = (String) map.get("groupId");
				viewHolder.userinfo_icon.setVisibility(View.GONE);
				viewHolder.async_icon.setVisibility(View.VISIBLE);
				viewHolder.ll_user_content.setVisibility(View.GONE);
				String groupContainMember = (String) map.get("groupContainMember");
				if (StringUtil.isNotEmpty(groupContainMember)) {
					// Highlights the keyword in blue within a line built from the "search_contain"
					// text, the matching members and the member count.
					viewHolder.tv_content.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), LanguageUtil.getText(MessageSearchMoreActivity.this.activity, "search_contain") + ":" + groupContainMember + "等" + map.get("groupMemberSize") + LanguageUtil.getText(MessageSearchMoreActivity.this.activity, "person"), key));
				} else {
					viewHolder.tv_content.setText(LanguageUtil.getText(MessageSearchMoreActivity.this.activity, "search_contain") + ":" + map.get("groupMemberSize") + LanguageUtil.getText(MessageSearchMoreActivity.this.activity, "person"));
				}
				// Only with the Openfire module is the group icon loaded from the media endpoint.
				// Otherwise the default discussion portrait is used.
				if (Constants.isOpenfireModule) {
					// Resets a recycled row to the default portrait before a URL may be set.
					viewHolder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					String groupIconUrl = (String) map.get("groupIconUrl");
					try {
						if (StringUtil.isNotEmpty(groupIconUrl)) {
							// Media URLs are built as the current service URL plus
							// "/api/media/get?media_id=" plus the id.
							String replace = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + groupIconUrl;
							viewHolder.async_icon.setAvatar(replace, R.drawable.rc_default_discussion_portrait);
						} else {
							viewHolder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
						}
					} catch (Exception e) {
						e.printStackTrace();
						viewHolder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
					}
				} else {
					viewHolder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
				}
				viewHolder.tv_title.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), (String) map.get("groupName"), key));
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tap priority: member selection mode first, then the resend flow, then
						// opening a discussion chat if chat creation is allowed.
						if (isSelectedMode) {
							Intent itent = new Intent(activity, ConversationMemberSelectActivity.class);
							itent.putExtra("targetId", groupId);
							itent.putExtra("isSelectedMode", true);
							itent.putExtra("isSingleMode", isSingleMode);
							MessageSearchMoreActivity.this.startActivityForResult(itent, 110);
						} else if (resend_type) {
							MessageUtils.showResendTypeDialog(MessageSearchMoreActivity.this, (String) map.get("groupName"), new RongIMClient.Callback() {
								@Override
								public void onSuccess() {
									Intent intent = new Intent(MessageSearchMoreActivity.this, ResendListActivity.class);
									// SINGLE_TOP with CLEAR_TOP reuses an existing
									// ResendListActivity in the task and clears the activities
									// above it. This screen then returns RESULT_OK and finishes.
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("resend_name", (String) map.get("groupName"));
									intent.putExtra("resend_id", groupId);
									intent.putExtra("type", Conversation.ConversationType.DISCUSSION.getValue());
									setResult(RESULT_OK, intent);
									startActivity(intent);
									finish();
								}

								@Override
								public void onError(RongIMClient.ErrorCode e) {

								}
							});
						} else {
							if (Constants.create_chat) {
								RongIM.getInstance().startDiscussionChat(MessageSearchMoreActivity.this, groupId, (String) map.get("groupName"));
							} else {
								Toast.makeText(activity, LanguageUtil.getText(MessageSearchMoreActivity.this.activity, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			} else if (2 == dataType) {//聊天记录
				viewHolder.userinfo_icon.setVisibility(View.GONE);
				viewHolder.async_icon.setVisibility(View.VISIBLE);
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				viewHolder.tv_count.setVisibility(View.GONE);
				viewHolder.ll_user_content.setVisibility(View.GONE);
				String targetName = (String) map.get("groupName");
				String targetId = (String) map.get("targetId");
				String targetUrl = (String) map.get("groupIconUrl");
				String replace;
				// A private chat shows a picture when a media id was resolved, otherwise a text
				// avatar. Group chats always load the media URL.
				if ("1".equals(map.get("targetType"))) {//单聊
					if (StringUtil.isNotEmpty(targetUrl)) {
						viewHolder.async_icon.setVisibility(View.VISIBLE);
						viewHolder.head_text.setVisibility(View.GONE);
						replace = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + targetUrl;
						viewHolder.async_icon.setAvatar(replace, R.drawable.rc_default_portrait);
					} else {
						viewHolder.async_icon.setVisibility(View.GONE);
						viewHolder.head_text.setVisibility(View.VISIBLE);
						String show_color = (String) map.get("show_color");
						String show_name = (String) map.get("show_name");
						viewHolder.head_text.setText(show_name);
						viewHolder.head_text.setBackgroundColor(show_color);
					}
				} else {
					viewHolder.head_text.setVisibility(View.GONE);
					replace = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + targetUrl;
					viewHolder.async_icon.setAvatar(replace, R.drawable.rc_default_discussion_portrait);
				}
				viewHolder.tv_title.setText(targetName);
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				// Subtitle is the msgCount string followed by the localized "message_count" text.
				viewHolder.tv_content.setText((String) map.get("msgCount") + LanguageUtil.getText(MessageSearchMoreActivity.this.activity, "message_count"));
				// Tapping opens the message results for this conversation, keyed by the suffixed
				// targetId and the same keyword.
				setItemOnClick(root, targetName, targetId, (String) map.get("msgCount"), (String) map.get("targetType"), key);
			} else if (3 == dataType) {//通讯录
				viewHolder.ll_user_content.setVisibility(View.VISIBLE);
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				String media_id = (String) map.get("media_id");
				String user_default_avatar = (String) map.get("default");
				// Avatar order: media id image first, then the default avatar path, then a text
				// avatar with name and color.
				if (StringUtil.isNotEmpty(media_id)) {
					viewHolder.userinfo_icon.setVisibility(View.VISIBLE);
					viewHolder.async_icon.setVisibility(View.INVISIBLE);
					viewHolder.head_text.setVisibility(View.GONE);
					String replace = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;
					ImageLoader.getInstance().displayImage(replace, viewHolder.userinfo_icon);
				} else {
					viewHolder.userinfo_icon.setVisibility(View.GONE);
					viewHolder.async_icon.setVisibility(View.GONE);
					viewHolder.head_text.setVisibility(View.VISIBLE);
					if (StringUtil.isNotEmpty(user_default_avatar)) {
						viewHolder.userinfo_icon.setVisibility(View.VISIBLE);
						viewHolder.async_icon.setVisibility(View.INVISIBLE);
						viewHolder.head_text.setVisibility(View.GONE);
						// The default avatar value is a path appended to the address derived from
						// the current service URL.
						String replace = WeaverApplication.addressNoEmp(RongContext.getInstance().getCurrentServiceUrl()) + user_default_avatar;
						ImageLoader.getInstance().displayImage(replace, viewHolder.userinfo_icon);
					} else {
						viewHolder.userinfo_icon.setVisibility(View.GONE);
						viewHolder.async_icon.setVisibility(View.GONE);
						viewHolder.head_text.setVisibility(View.VISIBLE);
						String show_color = (String) map.get("show_color");
						String show_name = (String) map.get("show_name");
						viewHolder.head_text.setText(show_name);
						viewHolder.head_text.setBackgroundColor(show_color);
					}
				}
				viewHolder.tv_title.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), (String) map.get("name"), key));
				String dept_name = (String) map.get("dept_name");
				String jobPosition = (String) map.get("position");
				// Subtitle examples: dept "Sales" with position "Lead" gives "Sales | Lead"; empty
				// dept gives "Lead"; empty position keeps "Sales".
				if (StringUtil.isNotEmpty(dept_name) && StringUtil.isNotEmpty(jobPosition)) {
					dept_name = dept_name + " | " + jobPosition;
				} else if (!StringUtil.isNotEmpty(dept_name)) {
					dept_name = jobPosition;
				}
				if (StringUtil.isNotEmpty(dept_name)) {
					viewHolder.tv_content.setVisibility(View.VISIBLE);
					viewHolder.tv_content.setText(dept_name);
				} else {
					viewHolder.tv_content.setVisibility(View.GONE);
					viewHolder.tv_content.setText(null);
				}
				viewHolder.tv_count.setVisibility(View.GONE);
				final String id = (String) map.get("id");
				// Ids starting with "a_" or "s_" get no person card button.
				if (id.startsWith("a_") || id.startsWith("s_")) {
					viewHolder.iv_card.setVisibility(View.GONE);
				} else {
					viewHolder.iv_card.setVisibility(View.VISIBLE);
					viewHolder.iv_card.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WeaverUtil.openPersonCard(MessageSearchMoreActivity.this, RongContext.getInstance().getCurrentServiceUrl(), (String) map.get("id"), null);
						}
					});
				}
				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The resend flow first confirms through a dialog. The returned id is the
						// contact id plus "|" plus ryudid, sent with the private conversation
						// type.
						if (resend_type) {
							MessageUtils.showResendTypeDialog(MessageSearchMoreActivity.this, (String) map.get("name"), new RongIMClient.Callback() {
								@Override
								public void onSuccess() {
									Intent intent = new Intent(MessageSearchMoreActivity.this, ResendListActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("resend_name", (String) map.get("name"));
									intent.putExtra("resend_id", (String) map.get("id") + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
									intent.putExtra("type", Conversation.ConversationType.PRIVATE.getValue());
									setResult(RESULT_OK, intent);
									startActivity(intent);
									finish();
								}

								@Override
								public void onError(RongIMClient.ErrorCode e) {

								}
							});
						} else if (WeaverApplication.application.configInfo.enable_msg) {
							if (Constants.create_chat) {
								String showId = (String) map.get("main_base_user_id");
								if (StringUtil.isEmpty(showId)) {
									ActivityUtil.openMessage(MessageSearchMoreActivity.this, (String) map.get("id"), (String) map.get("name"), null);
								} else {
									ActivityUtil.openMessage(MessageSearchMoreActivity.this, showId, (String) map.get("main_base_user_name"), null);
								}
							} else {
								Toast.makeText(activity, LanguageUtil.getText(MessageSearchMoreActivity.this.activity, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
							}
						} else {
							WeaverUtil.openPersonCard(MessageSearchMoreActivity.this, RongContext.getInstance().getCurrentServiceUrl(), (String) map.get("id"), null);
						}
					}
				});
			}
			// The last shown row gets the end divider; every other row gets the normal line.
			if (position == shownCount - 1) {
				viewHolder.view_end_line.setVisibility(View.VISIBLE);
				viewHolder.view_line.setVisibility(View.GONE);
			} else {
				viewHolder.view_end_line.setVisibility(View.GONE);
				viewHolder.view_line.setVisibility(View.VISIBLE);
			}
			return root;
		}

	}

	/**
	 * Caches a row's child views so recycled rows skip repeated findViewById calls. Each row type
	 * toggles the visibility it needs.
	 */
	class ViewHolder {
		AsyncImageView async_icon;
		RoundImageView userinfo_icon;
		TextView tv_title;
		TextView tv_count;
		TextView tv_content;
		View view_end_line;
		View view_line;
		LinearLayout ll_user_content;
		RoundText head_text;
		ImageView iv_card;
	}

	/**
	 * Binds a chat-record row to open MessageSearchResultActivity with the title, target id,
	 * message count, target type as "category" and keyword.
	 */
	public void setItemOnClick(final View root, final String title, final String target_id, final String count, final String category_id, final String key_word) {
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MessageSearchResultActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("targetId", target_id);
				intent.putExtra("count", count);
				intent.putExtra("category", category_id);
				intent.putExtra("keyword", key_word);
				startActivity(intent);
			}
		});
	}


}
