/*
 * Shows a conversation's image messages as a grid grouped under sticky month headers, loading
 * further pages from a server as the user scrolls to the end. onCreate reads the conversation from
 * the intent, wires up the views and listeners, then requests the first page anchored at the
 * current time. requestData runs the server call in a background task and blocks it until a
 * callback fires, and initMessageBean turns each returned message into a MessageBean appended to
 * msgDatas. The scroll listener posts to the handler, which requests the next page using the send
 * time of the last loaded bean. The flags isfootloading and footHasMoreMessage are shared by the
 * callbacks and the scroll listener and decide whether another page may be requested.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.MessageBean;
import com.talrilia.imkit.widget.StickyGridHeadersGridView;
import com.talrilia.imkit.widget.StickyGridHeadersSimpleAdapter;
import com.talrilia.message.ImageMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.ConversationDetailPictureActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DataHolder;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ConversationSetPictureActivity extends BaseActivity {

	private StickyGridHeadersGridView gridview;
	private ImageLoader loader;
	private Conversation.ConversationType type;
	private String targetId;
	private List<MessageBean> msgDatas = new ArrayList<MessageBean>();
	/**
	 * Items asked for per request; a page shorter than this marks the end of the history (see
	 * onSuccess).
	 */
	private int pageSize = 20;
	/**
	 * Sent unchanged with every request in this code; paging moves forward through the timestamp
	 * passed to requestData instead.
	 */
	private int pageNumber = 1;
	String chatId = null;
	private DisplayMetrics dm;
	private String ryudid;
	/**
	 * Cell height in pixels, a third of the screen width; a 1080 px wide screen gives 360 px
	 * cells.
	 */
	private int gridHeight;
	private RelativeLayout grid_layout;
	/**
	 * True while a request is in flight, so scrolling cannot start a second overlapping request.
	 */
	private boolean isfootloading = false;
	private boolean footHasMoreMessage = true;
	/**
	 * Next header id to assign; starts at 1 and grows by one for each new month tag seen in
	 * initMessageBean.
	 */
	private int section = 1;
	/**
	 * Only the first request shows the loading text; later pages load without it.
	 */
	private boolean isFirst = true;
	private String xmppTargetType;
	private GridAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.con_set_pic_layout);
		Intent intent = getIntent();
		targetId = intent.getStringExtra("targetId");
		// Falls back to the type with value 0 when the intent carries no "type" extra.
		type = Conversation.ConversationType.setValue(intent.getIntExtra("type", 0));
		xmppTargetType = MessageUtils.getXmppTargetType(type, targetId,
				MessageUtils.GET_ALL_MESSAGE);
		ryudid = RongContext.getInstance().sharedPreferences
				.getString("ryudid", "");
		// Private chats derive the chat id from the target id; other conversation types use the
		// target id as is.
		if (type == Conversation.ConversationType.PRIVATE) {
			chatId = MessageUtils.getUseridFormTarget(targetId);
		} else {
			chatId = targetId;
		}
		loader = ImageLoader.getInstance();
		dm = MessageUtils.getDisplayMetrics(this);
		gridHeight = (dm.widthPixels) / 3;
		((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(
				this, "rc_plugins_image"));
		grid_layout = (RelativeLayout) findViewById(R.id.grid_layout);
		gridview = (StickyGridHeadersGridView) findViewById(R.id.gridview);
		View tip = findViewById(R.id.tv_empty);
		TextView tv = (TextView) findViewById(R.id.tv_no);
		tv.setText(LanguageUtil.getText(this, "no_picture"));
		// The empty view is shown while the adapter has no items, covering both an empty first
		// page and a failed request.
		gridview.setEmptyView(tip);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A copy is handed over so that pages appended later to msgDatas do not change the
				// list the detail screen is reading.
				List<MessageBean> frd = new ArrayList<MessageBean>();
				frd.addAll(msgDatas);
				DataHolder.getInstance().setData("detail_picture_id", frd);
				Intent intent = new Intent(ConversationSetPictureActivity.this,
						ConversationDetailPictureActivity.class);
				io.rong.imlib.model.Message mg = new io.rong.imlib.model.Message();
				mg.setContent(frd.get(position).messageContent);
				mg.setTargetId(targetId);
				mg.setConversationType(type);
				// The message only carries content, target and type to the detail screen; its id
				// is fixed at 0.
				mg.setMessageId(0);
				intent.putExtra("message", mg);
				intent.putExtra("currentIndex", position);
				startActivity(intent);
			}

		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConversationSetPictureActivity.this.finish();
			}
		});
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int i) {
				// Loads the next page only when no request is running, the last item is visible,
				// the state is not 1 (touch scrolling), and the previous page was full; with 20
				// items, last visible position 19 >= 19 triggers it.
				if (isfootloading == false
						&& (gridview.getLastVisiblePosition() >= (gridAdapter
								.getCount() - 1))
						&& !(i == 1)
						&& footHasMoreMessage) {
					isfootloading = true;
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The first page is anchored at the current time; each later page uses the last loaded
		// bean's send time.
		requestData(System.currentTimeMillis());
	}

	private void requestData(final long stamp) {
		// Set before the task starts so a scroll event arriving during the request cannot start
		// another one.
		isfootloading = true;
		String lod = null;
		if (isFirst) {
			lod = LanguageUtil.getText(this, "load_ing");
			isFirst = false;
		}
		EMobileTask.doAsyncWithMessage(this, null, lod,
				new Callable<Boolean>() {

					@Override
					public Boolean call() {
						// The latch keeps call() from returning until a server callback has run,
						// so the task ends only after the result is handled.
						final CountDownLatch latch = new CountDownLatch(1);
						MessageUtils.getMessageDataFromServer(ryudid, targetId,
								xmppTargetType, chatId, stamp,
								(ImageMessage.class.getAnnotation(MessageTag.class)
										.value()), pageSize, pageNumber,
								new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {

									@Override
									public void onSuccess(final List<io.rong.imlib.model.Message> t,
											String message) {
										isfootloading = false;
										latch.countDown();
                                        // A short page ends paging; requesting 20 and getting 13
                                        // sets this to false, while exactly 20 leaves it true.
                                        footHasMoreMessage = !(t.size() < pageSize);
										if (!t.isEmpty()) {
											// Bean creation and adapter updates are posted to the
											// UI thread, so msgDatas is changed on the same thread
											// that draws the grid.
											runOnUiThread(new Runnable() {
												public void run() {
													initMessageBean(t);
                                                    // The adapter is created on the first result and
                                                    // only notified afterwards, keeping one adapter for
                                                    // the whole list.
                                                    if (gridAdapter == null) {
                                                        gridAdapter = new GridAdapter();
                                                        gridview.setAdapter(gridAdapter);
                                                        gridview.setSelection(0);
                                                    } else {
                                                        gridAdapter.notifyDataSetChanged();
                                                    }
													grid_layout
															.setVisibility(View.VISIBLE);
												}
											});
										} else {
											runOnUiThread(new Runnable() {
												public void run() {
													grid_layout
															.setVisibility(View.VISIBLE);
												}
											});
										}
									}

									@Override
									public void onFailure(int errorCode) {
										// A failure stops further paging; the adapter is still
										// attached so the grid or empty view appears.
										footHasMoreMessage = false;
										isfootloading = false;
										latch.countDown();
										runOnUiThread(new Runnable() {
											public void run() {
                                        if (gridAdapter == null) {
                                            gridAdapter = new GridAdapter();
                                            gridview.setAdapter(gridAdapter);
                                            gridview.setSelection(0);
                                        } else {
                                            gridAdapter.notifyDataSetChanged();
                                        }
                                        grid_layout
                                                .setVisibility(View.VISIBLE);
											}
										});
									}
								});
						try {
							latch.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return true;
					}
				}, new Callback<Boolean>() {
					public void onCallback(Boolean i) {

					}
				}, new Callback<Exception>() {
					// On a task exception, the grid is set up the same way as on failure so the
					// screen does not stay hidden.
					public void onCallback(Exception e) {
						if (gridAdapter == null) {
							gridAdapter = new GridAdapter();
							gridview.setAdapter(gridAdapter);
							gridview.setSelection(0);
						} else {
							gridAdapter.notifyDataSetChanged();
						}
						grid_layout.setVisibility(View.VISIBLE);
					}
				}, false, true);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Pages backwards from the send time of the last bean in the list.
				MessageBean bean = msgDatas.get(msgDatas.size() - 1);
				requestData(bean.sendTime);
			}
		};
	};

	private void initMessageBean(List<io.rong.imlib.model.Message> t) {
		Calendar ca = Calendar.getInstance();
		int currentYear = ca.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to get the calendar month number.
		int currentMonth = ca.get(Calendar.MONTH) + 1;
		for (io.rong.imlib.model.Message e : t) {
			long sentTime = e.getSentTime();
			int[] timeDe = MessageUtils.getDateArr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(sentTime));
			String currentTag = "";
			// Messages from the current month get the "this_month" text; any other month gets
			// year, year label, month and month label, e.g. 2023 and 5 give "2023" + year label +
			// "5" + month label.
			if (currentYear == timeDe[0]) {
				if (currentMonth == timeDe[1]) {
					currentTag = LanguageUtil.getText(this, "this_month");
				} else {
					currentTag = timeDe[0]
							+ LanguageUtil.getText(this, "year") + timeDe[1]
							+ LanguageUtil.getText(this, "month");
				}
			} else {
				currentTag = timeDe[0] + LanguageUtil.getText(this, "year")
						+ timeDe[1] + LanguageUtil.getText(this, "month");
			}
			// Drops one trailing "-" that the label texts may leave at the end of the tag.
			if(currentTag.endsWith("-")){
				currentTag = currentTag.substring(0, currentTag.length()-1);
			}
			MessageBean bean = new MessageBean();
			bean.messageContent = e.getContent();
			bean.sendTime = e.getSentTime();
			bean.sendUserId = e.getSenderUserId();
			bean.titleTag = currentTag;
            String s = null;
            try {
                // The image URL is read from the "imgUrl" key of the JSON in the image message's
                // extra field.
                if(e.getContent() instanceof ImageMessage){
                    s = ((ImageMessage)e.getContent()).getExtra();
                }
                bean.imgUrl = (ActivityUtil.getDataFromJson(new JSONObject(s),"imgUrl"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The first bean with a new tag gets the next section number and is marked as a title;
            // later beans with that tag reuse its section, so tags "this month" then
            // "2023year5month" become sections 1 and 2.
            boolean isT = true;
			for (MessageBean m : msgDatas) {
				if (m.titleTag.equals(currentTag)) {
					bean.section = m.section;
					isT = false;
					break;
				}
			}
			if (isT) {
				bean.section = section;
				section++;
			}
			bean.isTitle = isT;
			msgDatas.add(bean);
		}
	}

	/**
	 * Reads msgDatas directly. Items with equal header ids share one sticky header.
	 */
	class GridAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter {

		@Override
		public int getCount() {
			return msgDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return msgDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call and convertView is not reused; its height
			// is set to gridHeight.
			Hold hold = new Hold();
			convertView = View.inflate(ConversationSetPictureActivity.this,
					R.layout.grid_image_item, null);
			hold.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, gridHeight));
			MessageBean bean = msgDatas.get(position);
			// Each bean is cast to ImageMessage, so the image is taken from the thumbnail URI,
			// else the local URI, else the remote URI, else a server media URL built from the
			// extra's imgUrl.
			ImageMessage imgMsg = (ImageMessage) bean.messageContent;
			if (imgMsg.getThumUri() != null) {
				imgMsg.getThumUri().toString();
				hold.imageView.setImageURI(imgMsg.getThumUri());
			} else if (imgMsg.getLocalUri() != null) {
				String dencodePath = imgMsg.getLocalUri().toString();
				loader.displayImage(dencodePath, hold.imageView);
			} else if (imgMsg.getRemoteUri() != null) {
				String dencodePath = imgMsg.getRemoteUri().toString();
				loader.displayImage(dencodePath, hold.imageView);
			} else {
                String s = imgMsg.getExtra();
                try {
                    String data = MessageUtils.getDataFromJson(new JSONObject(s), "imgUrl");
                    // The media id from the extra is appended as media_id to the current service
                    // URL.
                    String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id="+data;
                    loader.displayImage(url,hold.imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// The section number is the header id, so consecutive items from one month show under
			// one header.
			return msgDatas.get(position).section;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			Hold hold;
			// Header views are reused through convertView, and each keeps its Hold as the view
			// tag.
			if (convertView == null) {
				convertView = View.inflate(
						ConversationSetPictureActivity.this,
						R.layout.grid_stick_head, null);
				hold = new Hold();
				hold.tipText = (TextView) convertView.findViewById(R.id.header);
				convertView.setTag(hold);
			} else {
				hold = (Hold) convertView.getTag();
			}
			MessageBean bean = msgDatas.get(position);
			hold.tipText.setText(bean.titleTag);
			return convertView;
		}
	}

	class Hold {
		TextView tipText;
		ImageView imageView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish() so the slide-out animation is applied.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
