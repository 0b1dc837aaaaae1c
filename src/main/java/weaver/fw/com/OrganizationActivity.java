/*
 * Shows a company address book as a tree of departments, groups and people. In browse mode, swipe
 * actions open a chat or start a discussion. In selection mode, ticks are tracked in HrmManager's
 * shared selection and confirmed through a bottom bar. onCreate reads the launch extras, wires the
 * main and search lists, then calls loadData, whose background callable fetches the roots and
 * flattens the first root's subtree. Deeper levels come lazily from getDataFromServer, and
 * updateDataFromServer then stores department levels locally. Each search replaces the search
 * list's adapter with fresh results.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.PopNoRecordProxy;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.utils.HrmManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.adapter.AddressPopAdapter;
import weaver.fw.com.adapter.recycler.AddressAdapter;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.AddressSelectedChangeListener;
import weaver.fw.com.listener.OnScrollToListener;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

/**
 * Implements AddressSelectedChangeListener so that every AddressAdapter created here can report
 * the selected count back to changed(int).
 */
public class OrganizationActivity extends BaseActivity implements AddressSelectedChangeListener {
	private SwipeMenuRecyclerView mRecyclerView;
	private PopupWindow menPop;
	/**
	 * Company id inserted into every request URL; it is package-private because
	 * DepartmentSaveCallable reads it directly.
	 */
	String corpid;
	/**
	 * When true, loadData builds the common and private group roots plus the department list,
	 * instead of fetching only the top level.
	 */
	public boolean isCommonUse = false;
	/**
	 * Selection mode shows the bottom bar, leaves out the swipe menus, and marks rows found in
	 * HrmManager's selection as checked.
	 */
	private boolean isSelectedMode = false;
	private boolean isSingleMode = false;//单选模式
	private EditText condition_text;
	private ImageView delete_btn;
	private SwipeMenuRecyclerView search_recyclerview;
	private AddressAdapter addressAdapter;
	private AddressAdapter serachAddressAdapter;
	private View head_layout;
	private String companyName;


	/**
	 * Boxed flag read in many conditions. When false, requests add fetch_mine=1 or use the mydept
	 * list. It is set from the intent in onCreate before loadData runs, so it has a value when
	 * unboxed.
	 */
	Boolean isOrganization;
	/**
	 * Static field shared by all instances; onCreate resets it to null on each launch, and no
	 * other line in this class writes it.
	 */
	public static ArrayList<Node> selectedDatas;

	/**
	 * Rows handed to the main adapter. In common-use mode these are the group roots and their
	 * groups; otherwise they are the flattened children of the first top-level department.
	 */
	private List<Node> firstOrgDatas = new ArrayList<Node>();
	private TextView left_text;
	private TextView right_text;
	/**
	 * Starts from Constants.group_limit, or 500 if that is not a number. onCreate then overwrites
	 * it with the maxSelect extra, whose default is also 500.
	 */
	private int maxSelect = NumberUtils.toInt(Constants.group_limit, 500);
	/**
	 * Guard set while a search request is running, so repeated search taps do not start
	 * overlapping requests; both search callbacks clear it.
	 */
	private boolean isLoadSerachData;

	/**
	 * Reads the launch extras, prepares the bottom bar, both lists and the search box, then starts
	 * loadData. server and corpid must be assigned before that last call because the background
	 * task builds its URLs from them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on each launch so that no list from an earlier launch is seen through the static
		// field.
		selectedDatas = null;
		setContentView(R.layout.organization_layout);
		Intent intent = getIntent();

		head_layout = findViewById(R.id.head_layout);
		TextView second_title = (TextView) findViewById(R.id.tv_title);

		companyName = intent.getStringExtra("companyName");
		isCommonUse = intent.getBooleanExtra("isCommonUse", false);
		isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
		isSingleMode = intent.getBooleanExtra("isSingleMode", false);
		// Overrides the value derived from Constants.group_limit; a caller that passes no extra
		// gets 500.
		maxSelect = intent.getIntExtra("maxSelect", 500);
		// The bottom bar is set up before any data loads, so its first label shows whatever count
		// HrmManager already holds at launch.
		if (isSelectedMode) {
			findViewById(R.id.address_bottom_layout).setVisibility(View.VISIBLE);
			initAddresBottom();
		}
		delete_btn = (ImageView) findViewById(R.id.delete_btn);
		this.setTitle(companyName, R.id.tv_title);
		setSecondTitle(intent.getStringExtra("secondTitle"), R.id.second_title);
		// Assigned here and then read by loadData, getDataFromServer, the swipe actions and
		// DepartmentSaveCallable.
		server = intent.getStringExtra("server");
		corpid = intent.getStringExtra("corpid");
		isOrganization = intent.getBooleanExtra("isOrganization", false);
		mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_fragment);
		//通讯录列表显示水印
		if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null)
			mRecyclerView.setWarterMart(WeaverApplication.config.watermarkData
					, WeaverApplication.config.watermarkData.enable_contact_list);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		// Swipe actions exist only when browsing, not in selection mode, and only when the
		// application config enables messaging.
		if (!isSelectedMode) {
			if (WeaverApplication.application.configInfo != null
					&& WeaverApplication.application.configInfo.enable_msg) {
				mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
				mRecyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
					@Override
					public void onItemClick(SwipeMenuBridge bridge) {
						try {
							// Both menu items need chat permission. Without it a toast is shown
							// and the method returns before closeMenu, so the menu stays open.
							if (!Constants.create_chat) {
								Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
								return;
							}
							int position = bridge.getAdapterPosition(); // RecyclerView的Item的position。
							// The cast expects the swiped row to hold a PersonNode;
							// swipeMenuCreator builds menus only for view type 1.
							final PersonNode node = (PersonNode) addressAdapter.getDatas().get(position);
							// bridge.getPosition() is the menu item index, following the order
							// swipeMenuCreator adds items: 0 for the chat item, 1 for the
							// discussion item.
							switch (bridge.getPosition()) {
								case 0:
									// Without a main account, the chat opens with the row's own id
									// and baseUserName, and the person is recorded among recent
									// contacts off the main thread. With a main account, the chat
									// targets that account and nothing is recorded.
									if (StringUtil.isEmpty(node.main_base_user_id)) {
										ActivityUtil.openMessage(OrganizationActivity.this, node.id, node.baseUserName, null);
										//保存联系人最近使用列表
										EMobileTask.doAsync(OrganizationActivity.this, null, null, new Callable<Boolean>() {
											@Override
											public Boolean call() {
												HrmUtil.getInstance().insertIntoRecent(node);
												return true;
											}
										}, new Callback<Boolean>() {
											@Override
											public void onCallback(Boolean b) {
												//do nothing
											}
										}, new Callback<Exception>() {
											@Override
											public void onCallback(Exception e) {
											}
										});

									} else {
										ActivityUtil.openMessage(OrganizationActivity.this, node.main_base_user_id, node.main_base_user_name, null);
									}
									break;
								// Starting a discussion needs group permission on top of the chat
								// permission checked above.
								case 1:
									if (!Constants.create_group) {
										Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_group_perssion"), Toast.LENGTH_SHORT).show();
										return;
									}
									// Resets the shared selection and seeds it with a copy of this
									// person marked forbidCancle. The copy carries the main
									// account id and name when one exists, so the row's own node
									// is not changed.
									HrmManager.getManager().clear();
									if (node.clone() instanceof PersonNode) {
										PersonNode clontemp = (PersonNode) node.clone();
										clontemp.forbidCancle = true;
										if (StringUtil.isNotEmpty(node.main_base_user_id)) {
											clontemp.id = node.main_base_user_id;
											clontemp.name = node.main_base_user_name;
										}
										// Keyed by the copy's id, which is the main account id
										// when one exists.
										HrmManager.getManager().add(clontemp.id, clontemp);
									}
									MessageUtils.addCurrentUser2HrmManager();
									Intent intent = new Intent(OrganizationActivity.this, SelectHrmActivity.class);
									intent.putExtra("selectedType", "1");
									intent.putExtra("server", server);
									intent.putExtra("title", LanguageUtil.getText(OrganizationActivity.this, "create_discussion_group"));
									// Request code 10086 is matched in onActivityResult, which
									// creates the discussion only when the picker returns
									// RESULT_OK.
									startActivityForResult(intent, 10086);
									break;
							}
							bridge.closeMenu();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		mRecyclerView.addItemDecoration(new DefaultItemDecoration(getResources().getColor(R.color.grey4)));

		search_recyclerview = (SwipeMenuRecyclerView) findViewById(R.id.search_recyclerview);

		// Same swipe actions for search results. They differ in reading serachAddressAdapter and
		// in using node.name as the chat title, because searchData never sets baseUserName.
		if (!isSelectedMode) {
			if (WeaverApplication.application.configInfo != null
					&& WeaverApplication.application.configInfo.enable_msg) {
				search_recyclerview.setSwipeMenuCreator(swipeMenuCreator);
				search_recyclerview.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
					@Override
					public void onItemClick(SwipeMenuBridge bridge) {
						try {
							if (!Constants.create_chat) {
								Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
								return;
							}
							int position = bridge.getAdapterPosition(); // RecyclerView的Item的position。
							final PersonNode node = (PersonNode) serachAddressAdapter.getDatas().get(position);
							switch (bridge.getPosition()) {
								case 0:
									if (StringUtil.isEmpty(node.main_base_user_id)) {
										ActivityUtil.openMessage(OrganizationActivity.this, node.id, node.name, null);
										//保存联系人最近使用列表
										EMobileTask.doAsync(OrganizationActivity.this, null, null, new Callable<Boolean>() {
											@Override
											public Boolean call() {
												HrmUtil.getInstance().insertIntoRecent(node);
												return true;
											}
										}, new Callback<Boolean>() {
											@Override
											public void onCallback(Boolean b) {
												//do nothing
											}
										}, new Callback<Exception>() {
											@Override
											public void onCallback(Exception e) {
											}
										});

									} else {
										ActivityUtil.openMessage(OrganizationActivity.this, node.main_base_user_id, node.main_base_user_name, null);
									}
									break;
								case 1:
									if (!Constants.create_group) {
										Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "no_group_perssion"), Toast.LENGTH_SHORT).show();
										return;
									}
									HrmManager.getManager().clear();
									if (node.clone() instanceof PersonNode) {
										PersonNode clontemp = (PersonNode) node.clone();
										clontemp.forbidCancle = true;
										if (StringUtil.isNotEmpty(node.main_base_user_id)) {
											clontemp.id = node.main_base_user_id;
											clontemp.name = node.main_base_user_name;
										}
										HrmManager.getManager().add(clontemp.id, clontemp);
									}
									MessageUtils.addCurrentUser2HrmManager();
									Intent intent = new Intent(OrganizationActivity.this, SelectHrmActivity.class);
									intent.putExtra("server", server);
									intent.putExtra("selectedType", "1");
									intent.putExtra("title", LanguageUtil.getText(OrganizationActivity.this, "create_discussion_group"));
									startActivityForResult(intent, 10086);
									break;
							}
							bridge.closeMenu();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		search_recyclerview.setLayoutManager(new LinearLayoutManager(this));
		((SimpleItemAnimator) search_recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
		condition_text = (EditText) findViewById(R.id.condition_text);
		condition_text.setHint(LanguageUtil.getText(this, "search"));
		// The keyboard's search action runs the same searchData as the search icon and consumes
		// the event; any other action is left to the default handling.
		condition_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchData();
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.search_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchData();
			}
		});
		// Only afterTextChanged does work: it toggles the clear button and, when the box is
		// emptied, hides the search list.
		condition_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {

					// Emptying the box leaves search mode. Search results are separate node
					// objects, so in selection mode the main list's leaf nodes are re-checked here
					// against HrmManager's selection.
					if (StringUtil.isEmpty(s.toString())) {
						delete_btn.setVisibility(View.INVISIBLE);
						search_recyclerview.setVisibility(View.GONE);
						if (isSelectedMode) {

							if (addressAdapter != null) {
								List<Node> data = addressAdapter.getDatas();
								if (data != null) {
									Map<String, Node> selectedNode = HrmManager.getManager().getData();
									// Only leaf rows are examined, and only rows whose state
									// changes are redrawn. For example, a person ticked in the
									// search list becomes checked here, and one unticked there is
									// cleared.
									for (int i = 0; i < data.size(); i++) {
										Node node = data.get(i);
										if (node.isLeaf) {
											if (selectedNode.containsKey(node.id)) {
												node.isChecked = true;
												addressAdapter.notifyItemChanged(i);
											} else {
												//勾选节点取消选择
												if (node.isChecked) {
													node.isChecked = false;
													addressAdapter.notifyItemChanged(i);
												}
											}
										}
									}
								}
							}


						}
					} else {
						delete_btn.setVisibility(View.VISIBLE);
						// A new click listener is attached on every non-empty edit. It empties the
						// box, which runs this watcher again with empty text.
						delete_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								condition_text.setText("");
								delete_btn.setVisibility(View.INVISIBLE);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Starts the first load; the loading layout stays visible until the success callback hides
		// it.
		loadData(server, corpid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10086 is the discussion picker started from the swipe menus. A cancelled picker does
		// nothing, and any other request code goes to the superclass.
		if (requestCode == 10086) {

			if (resultCode == Activity.RESULT_OK) {
				MessageUtils.createDiscussionOrPluginActivity(this, server);
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Builds a right-side menu only for view type 1 rows, with two equal image items of 50dp by
	 * 60dp. Their order fixes the indexes 0 and 1 used in the click listeners.
	 */
	private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
			if (viewType == 1) {
				int width = getResources().getDimensionPixelSize(R.dimen.dimen_50dp);
				int height = getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
				int padding = getResources().getDimensionPixelSize(R.dimen.dimen_10dp);

				SwipeMenuItem call = new SwipeMenuItem(OrganizationActivity.this)
						.setBackgroundColor(getResources().getColor(R.color.gray5))
						.setImage(R.drawable.work_center_list_send_weixin) // 设置菜单的图标。
						.setImagePadding(padding)
						.setWidth(width)
						.setHeight(height);

				SwipeMenuItem team = new SwipeMenuItem(OrganizationActivity.this)
						.setBackgroundColor(getResources().getColor(R.color.gray5))
						.setImage(R.drawable.create_discussion) // 设置菜单的图标。
						.setImagePadding(padding)
						.setWidth(width)
						.setHeight(height);
				rightMenu.addMenuItem(call);
				rightMenu.addMenuItem(team);
			}
		}
	};

	/**
	 * Runs a server search for the trimmed box text and shows the results in search_recyclerview
	 * with a new adapter each time; the main list and its adapter are left as they are.
	 */
	public void searchData() {
		InputMethodManager mInputMethodManager = (InputMethodManager) condition_text.getContext().getSystemService(OrganizationActivity.this.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, even when a search is already running and the method
		// returns below.
		if (mInputMethodManager.isActive())
			mInputMethodManager.hideSoftInputFromWindow(OrganizationActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		final String key = condition_text.getText().toString().trim();
		if (isLoadSerachData) {
			return;
		}
		isLoadSerachData = true;

		// The callable only fetches; all node building happens in the success callback on the UI
		// side.
		EMobileTask.doAsync(this, null, getString(R.string.load_ing), new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				return MessageUtils.getHrmResourceContainsData(OrganizationActivity.this, key);
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject json) {
				Map<String, Node> selectedNode = null;
				if (isSelectedMode) {
					selectedNode = HrmManager.getManager().getData();
				}
				List<Node> serachDatas = new ArrayList<>();
				// A null response or an errcode other than "0" leaves the list empty, and the
				// search list is still shown with that empty adapter.
				if (json != null) {
					String errcode = MessageUtils.getDataFromJson(json, "errcode");
					if ("0".equals(errcode)) {


						JSONArray persons = MessageUtils.getArrDataFromJson(json, "userlist");
						try {
							for (int i = 0; i < persons.length(); i++) {
								JSONObject object = persons.getJSONObject(i);
								String id = MessageUtils.getDataFromJson(object, "id");
								String name = MessageUtils.getDataFromJson(object, "name");


								String position = MessageUtils.getDataFromJson(object, "position");
								JSONArray deptlist = MessageUtils.getArrDataFromJson(object, "deptlist");


								PersonNode node = new PersonNode();
								node.id = id;
								node.name = name;
								node.isLeaf = true;
								node.userId = node.id;
								node.position = position;
								if (deptlist != null && deptlist.length() > 0) {
									// Only the last entry of deptlist is kept as the department
									// label.
									node.department = deptlist.getString(deptlist.length() - 1);
								}

								try {
									// Avatar fields are optional: a failure while reading them is
									// printed, and the node keeps its other fields.
									JSONObject avatar = MessageUtils.getJSONFromJson(object, "avatar");
									String media_id = MessageUtils.getDataFromJson(avatar, "media_id");
									String show_name = MessageUtils.getDataFromJson(avatar, "show_name");
									String show_color = MessageUtils.getDataFromJson(avatar, "show_color");
									node.media_id = media_id;
									// The literal text "null" is turned into an empty media id.
									if ("null".equals(node.media_id)) {
										node.media_id = "";
									}
									node.show_color = show_color;
									node.show_name = show_name;
								} catch (Exception e) {
									e.printStackTrace();
								}

								String main_base_user_id = ActivityUtil.getDataFromJson(object, "main_base_user_id");
								String main_base_user_name = ActivityUtil.getDataFromJson(object, "main_base_user_name");
								// In selection mode, a person with a main account takes the main
								// id and name and keeps their own name in realyShowName. The check
								// below and the shared selection therefore compare main ids.
								if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {
									node.id = main_base_user_id;
									node.realyShowName = node.name;
									node.name = ActivityUtil.getDataFromJson(object, "main_base_user_name");
								}

								node.main_base_user_id = main_base_user_id;
								node.main_base_user_name = main_base_user_name;
								// Pre-ticks results that are already in HrmManager's selection;
								// selectedNode is fetched only in selection mode, so it is null
								// otherwise.
								if (isSelectedMode && selectedNode != null && selectedNode.containsKey(node.id)) {
									node.isChecked = true;
								}


								serachDatas.add(node);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				search_recyclerview.setVisibility(View.VISIBLE);
				// The search adapter gets empty company and corpid strings and a false
				// organization flag, and it reports count changes to this activity just as the
				// main adapter does.
				serachAddressAdapter = new AddressAdapter(OrganizationActivity.this, true, serachDatas, server, "", isSelectedMode, isSingleMode, "", false, OrganizationActivity.this, maxSelect);
				serachAddressAdapter.setOnScrollToListener(new OnScrollToListener() {
					@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
					@Override
					public void scrollTo(int position) {
						// Scroll requests from the search adapter move the main list, not
						// search_recyclerview.
						mRecyclerView.scrollToPosition(position);
					}
				});
				search_recyclerview.setAdapter(serachAddressAdapter);
				// The guard is released only after the new adapter is in place.
				isLoadSerachData = false;

			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				// The guard is also released on failure, so another search can be tried.
				isLoadSerachData = false;
				ExceptionWorkAndToast.ExceptionToast(OrganizationActivity.this, e);

			}
		}, false, true);

	}

	/**
	 * Wires the bottom bar's confirm button and draws its first count label. onCreate calls it
	 * only in selection mode, so left_text and right_text stay null in browse mode.
	 */
	private void initAddresBottom() {
		left_text = (TextView) findViewById(R.id.left_text);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored when neither people nor parent departments are selected.
				if (HrmManager.getManager().getData().isEmpty() && HrmManager.getManager().getSelectedParentNode().isEmpty()) {
					return;
				}
				Map<String, Node> selectedNode = HrmManager.getManager().getData();
				boolean enable = false;
				// enable becomes true as soon as any selected entry can still be unticked.
				for (String id : selectedNode.keySet()) {
					if (!selectedNode.get(id).forbidCancle) {
						enable = true;
						break;
					}
				}
				// Taps are also ignored when every selected entry is locked and the count adds
				// nothing beyond them. Example: only the locked creator seeded by the swipe action
				// is selected, so count 1 and map size 1 leave nothing to confirm.
				if (!enable && HrmManager.getManager().getSelectCount() <= selectedNode.size()) {
					return;
				}


				try {
					// Above maxSelect only a toast is shown, for example 501 with the default 500.
					// Otherwise the screen finishes with RESULT_OK and an empty intent, and the
					// selection itself stays in HrmManager.
					if (HrmManager.getManager().getSelectCount() > maxSelect) {
						Toast.makeText(OrganizationActivity.this, LanguageUtil.getText(OrganizationActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Draws the label for whatever HrmManager holds when the bar appears.
		changed(HrmManager.getManager().getSelectCount());


	}

	/**
	 * Returns parent's children in display order, inserting each expanded child's own subtree
	 * right after it, depth first. Example: A has children B (expanded) and C, and B has child D,
	 * so the result is B, D, C. Children not yet cached are fetched with getDataFromServer, so
	 * this method does network work and is called only inside background tasks here.
	 */
	private List<Node> getChildAndExpandChild(Node parent) {
		List<Node> datas = new ArrayList<>();
		List<Node> child = parent.getChildren();

		// An empty fetched list is stored too, but because it is empty the next call fetches
		// again.
		if (child == null || child.isEmpty()) {
			if (child == null || child.isEmpty()) {
				child = getDataFromServer(parent);
			}
			parent.children = child;
		}

		if (child != null) {
			for (Node mm : child) {
				datas.add(mm);
				// Collapsed children contribute only their own row; their subtrees are neither
				// fetched nor listed.
				if (mm.isExpand) {
					List b = getChildAndExpandChild(mm);
					datas.addAll(b);
				}
			}
		}
		return datas;
	}

	/**
	 * Fetches one level below parent in a single request and returns people first, then
	 * sub-departments, each in response order. Any exception is printed and ends parsing, so the
	 * list returned is whatever was built up to that point, possibly empty.
	 */
	public List<Node> getDataFromServer(Node parent) {
		List<Node> datas = new ArrayList<>();
		try {
			String childUrl = server + "/api/department/client/child?corpid=" + corpid + "&deptid=" + parent.id;
			if (!isOrganization) {
				childUrl = server + "/api/department/client/child?fetch_mine=1&corpid=" + corpid + "&deptid=" + parent.id;
			}
			JSONObject json = OkHttpHelper.getInstance(this).getAndGetJsonWithSingleHttpClient(childUrl);

			//取得已选人
			Map<String, Node> selectedNode = null;
			if (isSelectedMode) {
				selectedNode = HrmManager.getManager().getData();
			}

			// People and departments are read from the same response under userlist and
			// department.
			JSONArray persons = ActivityUtil.getArrDataFromJson(json, "userlist");

			for (int i = 0; i < persons.length(); i++) {
				JSONObject object = persons.getJSONObject(i);
				PersonNode node = new PersonNode();
				// People are identified by base_user_id unless selection mode switches them to
				// their main account below.
				node.id = ActivityUtil.getDataFromJson(object, "base_user_id");
				node.parent = parent;
				node.name = ActivityUtil.getDataFromJson(object, "base_user_name");
				String main_base_user_id;
				if (isSelectedMode) {
					main_base_user_id = ActivityUtil.getDataFromJson(object, "main_base_user_id");
					if (StringUtil.isNotEmpty(main_base_user_id)) {
						node.id = main_base_user_id;
						node.realyShowName = node.name;
						node.name = ActivityUtil.getDataFromJson(object, "main_base_user_name");
					}
				}
				node.isLeaf = true;
				node.corpid = corpid;
				node.userId = node.id;
				node.baseUserName = ActivityUtil.getDataFromJson(object, "base_user_name");
				node.position = ActivityUtil.getDataFromJson(object, "position");
				// Presence is read from the inline field; NumberUtils.toInt turns a missing or
				// non-numeric value into -1.
				String online = ActivityUtil.getDataFromJson(object, "inline");
				node.inline = NumberUtils.toInt(online,-1);
				String media_id = "";
				String show_name = "";
				String show_color = "";
				try {
					// org.json's getJSONObject throws when avatar is absent; that is caught here,
					// so the three avatar fields stay empty.
					JSONObject avatar = object.getJSONObject("avatar");
					if (avatar != null) {
						media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
						if ("null".equals(media_id))
							media_id = "";
						show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
						show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				node.media_id = media_id;
				node.show_color = show_color;
				node.show_name = show_name;
				node.englishName = ActivityUtil.getDataFromJson(object, "english_name");
				node.telephone = ActivityUtil.getDataFromJson(object, "telephone");
				// selectedNode is non-null only in selection mode, which the left operand checks
				// first. A locked selected entry stays locked on this freshly built copy.
				if (isSelectedMode && selectedNode.containsKey(node.id)) {
					node.isChecked = true;
					Node selected = selectedNode.get(node.id);
					if (selected.forbidCancle) {
						node.forbidCancle = true;
					}
				}
				datas.add(node);
			}

			Map<String, Node> selectedParentDepart = null;
			if (isSelectedMode) {
				selectedParentDepart = HrmManager.getManager().getSelectedParentNode();
			}
			JSONArray departments = ActivityUtil.getArrDataFromJson(json, "department");
			for (int i = 0; i < departments.length(); i++) {
				JSONObject object = departments.getJSONObject(i);
				Node node = new Node();
				node.id = ActivityUtil.getDataFromJson(object, "id");
				node.total_count = ActivityUtil.getDataFromJson(object, "total_count");
				String online_count = ActivityUtil.getDataFromJson(object, "inline_count");
				// inline_count falls back to 0 when absent or not numeric.
				node.inline_count = NumberUtils.toInt(online_count,0);
				node.parentId = parent.id;
				node.parent = parent;
				node.name = ActivityUtil.getDataFromJson(object, "name");
				node.value = node.id;
				node.deptId = node.value;
				node.corpid = corpid;

				// Tested once per department but about the parent: a preselected parent department
				// is marked checked, collapsed and locked. selectedParentDepart is read only in
				// selection and organization mode, which is when it is non-null.
				if (isSelectedMode && isOrganization && selectedParentDepart.containsKey(parent.id)) {
					parent.isChecked = true;
					parent.isExpand = false;
					parent.forbidCancle = true;
				}
				datas.add(node);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}


		return datas;
	}

	/**
	 * Loads the first screen in a background task. The callable builds nodes and returns the
	 * roots; the success callback builds the adapter and the top bar.
	 */
	private void loadData(final String server, final String corpid) {

		EMobileTask.doAsync(this, null, "正在加载...", new Callable<List<Node>>() {
			// Root list kept in the callable; it is cleared at the start of each call().
			List<Node> datas = new ArrayList<Node>();

			// 递归添加子部门和用户
			private void addChild(Node mm, List<Node> alldata) {
				// Attaches to mm every node in alldata whose parentId equals mm.value, then
				// repeats for each attached node, scanning the whole list at every level. An error
				// is printed and stops only that level's scan.
				try {
					for (Node mmm : alldata) {
						if (mm.value.equals(mmm.parentId)) {
							mm.addChild(mmm);
							mmm.parent = mm;
							addChild(mmm, alldata);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public List<Node> call() throws Exception {
				datas.clear();
				//取得组织人选
				Map<String, Node> selectedNode = null;
				// The selection snapshot is taken once per load and used for every person built
				// below.
				if (isSelectedMode) {
					selectedNode = HrmManager.getManager().getData();
				}
				// Common-use mode builds up to two synthetic roots, "-99" for common groups and
				// "-98" for private ones, each only when its list is non-empty. The department
				// list is fetched after them.
				if (isCommonUse) {
					//常用组
					String url = server + "/api/group/client/list?corpid=" + corpid;
					JSONObject json = OkHttpHelper.getInstance(OrganizationActivity.this).getAndGetJsonWithSingleHttpClient(url);
					JSONArray commlist = ActivityUtil.getArrDataFromJson(json, "commonlist");
					if (commlist != null && commlist.length() > 0) {
						// Synthetic root with fixed id "-99", already expanded; it goes into
						// firstOrgDatas ahead of its groups.
						Node com = new Node();
						com.id = "-99";
						com.name = LanguageUtil.getText(OrganizationActivity.this, "common_group_name");
						com.value = com.id;
						com.deptId = com.value;
						com.isExpand = true;
						firstOrgDatas.add(com);
						for (int i = 0; i < commlist.length(); i++) {
							JSONObject object = commlist.getJSONObject(i);
							Node group = new Node();
							group.id = ActivityUtil.getDataFromJson(object, "groupid");
							group.total_count = ActivityUtil.getDataFromJson(object, "total_count");
							String online_count = ActivityUtil.getDataFromJson(object, "inline_count");
							group.inline_count = NumberUtils.toInt(online_count,0);
							group.parentId = "-99";
							group.name = ActivityUtil.getDataFromJson(object, "group_name");
							group.value = group.id;
							group.deptId = group.value;
							group.parent = com;
							com.addChild(group);
							// Each group holds its departments with their members, then its direct
							// members, added to the group in that order.
							JSONObject groupUser = ActivityUtil.getJSONFromJson(object, "group_user");
							JSONArray group_department = ActivityUtil.getArrDataFromJson(groupUser, "department");

							for (int j = 0; j < group_department.length(); j++) {
								JSONObject aa = group_department.getJSONObject(j);
								Node mm = new Node();
								mm.id = ActivityUtil.getDataFromJson(aa, "id");
								mm.parentId = group.id;
								mm.name = ActivityUtil.getDataFromJson(aa, "name");
								mm.value = mm.id;
								mm.deptId = mm.value;
								mm.parent = group;

								JSONArray userlist = ActivityUtil.getArrDataFromJson(aa, "userlist");
								for (int k = 0; k < userlist.length(); k++) {
									JSONObject object1 = userlist.getJSONObject(k);
									PersonNode mmm = new PersonNode();
									mmm.id = ActivityUtil.getDataFromJson(object1, "base_user_id");
									mmm.corpid = corpid;
									mmm.parent = mm;
									mmm.name = ActivityUtil.getDataFromJson(object1, "base_user_name");
									String main_base_user_id;
									String main_base_user_name;
									main_base_user_id = ActivityUtil.getDataFromJson(object1, "main_base_user_id");
									main_base_user_name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
									// Same main-account swap as in the search and lazy-load paths,
									// applied only in selection mode.
									if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {
										mmm.id = main_base_user_id;
										mmm.realyShowName = mmm.name;
										mmm.name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
									}

									mmm.main_base_user_id = main_base_user_id;
									mmm.main_base_user_name = main_base_user_name;
									mmm.isLeaf = true;
									mmm.tenantId = ActivityUtil.getDataFromJson(object1, "tenantId");
									mmm.userId = ActivityUtil.getDataFromJson(object1, "hrm_user_id");
									mmm.baseUserName = ActivityUtil.getDataFromJson(object1, "base_user_name");
									mmm.position = ActivityUtil.getDataFromJson(object1, "position");
									mmm.avatar = ActivityUtil.getDataFromJson(object1, "avatar");
									String media_id = "";
									String show_name = "";
									String show_color = "";
									// A missing avatar makes getJSONObject throw here, which ends
									// call() and sends the exception to the error callback.
									JSONObject avatar = object1.getJSONObject("avatar");
									if (avatar != null) {
										media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
										if ("null".equals(media_id))
											media_id = "";
										show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
										show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
									}
									mmm.media_id = media_id;
									mmm.show_color = show_color;
									mmm.show_name = show_name;
									mmm.englishName = ActivityUtil.getDataFromJson(object1, "english_name");
									mmm.telephone = ActivityUtil.getDataFromJson(object1, "telephone");
									//判断是否有已选中的人

									if (isSelectedMode && selectedNode.containsKey(mmm.id)) {
										// Members listed under a group's departments are ticked
										// but, unlike the group's direct members below, do not
										// take over forbidCancle.
										mmm.isChecked = true;
									}
									mm.addChild(mmm);
								}

								group.addChild(mm);


							}
							JSONArray group_userlist = ActivityUtil.getArrDataFromJson(groupUser, "userlist");
							for (int j = 0; j < group_userlist.length(); j++) {
								JSONObject object1 = group_userlist.getJSONObject(j);
								PersonNode mmm = new PersonNode();
								mmm.id = ActivityUtil.getDataFromJson(object1, "base_user_id");
								mmm.corpid = corpid;
								mmm.parent = group;
								mmm.name = ActivityUtil.getDataFromJson(object1, "base_user_name");

								String main_base_user_id;
								String main_base_user_name;
								main_base_user_id = ActivityUtil.getDataFromJson(object1, "main_base_user_id");
								main_base_user_name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
								if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {
									mmm.id = main_base_user_id;
									mmm.realyShowName = mmm.name;
									mmm.name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
								}

								mmm.main_base_user_id = main_base_user_id;
								mmm.main_base_user_name = main_base_user_name;
								mmm.isLeaf = true;
								mmm.tenantId = ActivityUtil.getDataFromJson(object1, "tenantId");
								mmm.userId = ActivityUtil.getDataFromJson(object1, "hrm_user_id");
								mmm.baseUserName = ActivityUtil.getDataFromJson(object1, "base_user_name");
								mmm.position = ActivityUtil.getDataFromJson(object1, "position");
								mmm.avatar = ActivityUtil.getDataFromJson(object1, "avatar");
								mmm.inline = NumberUtils.toInt(ActivityUtil.getDataFromJson(object1, "inline"),-1);

								String media_id = "";
								String show_name = "";
								String show_color = "";
								JSONObject avatar = object1.getJSONObject("avatar");
								if (avatar != null) {
									media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
									if ("null".equals(media_id))
										media_id = "";
									show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
									show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
								}
								mmm.media_id = media_id;
								mmm.show_color = show_color;
								mmm.show_name = show_name;
								mmm.englishName = ActivityUtil.getDataFromJson(object1, "english_name");
								mmm.telephone = ActivityUtil.getDataFromJson(object1, "telephone");

								//判断是否有已选中的人

								if (isSelectedMode && selectedNode.containsKey(mmm.id)) {
									mmm.isChecked = true;
									Node selected = selectedNode.get(mmm.id);
									if (selected.forbidCancle) {
										mmm.forbidCancle = true;
									}
								}

								group.addChild(mmm);

							}
							// Each group is appended right after the earlier rows, so the list
							// reads: root, its groups, then the next root and its groups.
							firstOrgDatas.add(group);
						}
					}
					// Private groups hang under the synthetic root "-98" and are built like common
					// groups, except that none of their members take over forbidCancle.
					JSONArray ownedlist = ActivityUtil.getArrDataFromJson(json, "ownedlist");
					if (ownedlist != null && ownedlist.length() > 0) {
						Node	own = new Node();
						own.id = "-98";
						own.name = LanguageUtil.getText(OrganizationActivity.this, "private_name");
						own.value = own.id;
						own.deptId = own.value;
						own.isExpand = true;
						firstOrgDatas.add(own);
						for (int i = 0; i < ownedlist.length(); i++) {
							JSONObject object = ownedlist.getJSONObject(i);
							Node group = new Node();
							group.id = ActivityUtil.getDataFromJson(object, "groupid");
							group.total_count = ActivityUtil.getDataFromJson(object, "total_count");
							String online_count = ActivityUtil.getDataFromJson(object, "inline_count");
							group.inline_count = NumberUtils.toInt(online_count,0);
							group.parentId = "-98";
							group.name = ActivityUtil.getDataFromJson(object, "group_name");
							group.value = group.id;
							group.deptId = group.value;
							group.parent = own;
							own.addChild(group);
							JSONObject groupUser = ActivityUtil.getJSONFromJson(object, "group_user");
							JSONArray group_department = ActivityUtil.getArrDataFromJson(groupUser, "department");
							for (int j = 0; j < group_department.length(); j++) {
								JSONObject aa = group_department.getJSONObject(j);
								Node mm = new Node();
								mm.id = ActivityUtil.getDataFromJson(aa, "id");
								mm.parentId = group.id;
								mm.name = ActivityUtil.getDataFromJson(aa, "name");
								mm.value = mm.id;
								mm.deptId = mm.value;
								mm.parent = group;
								JSONArray userlist = ActivityUtil.getArrDataFromJson(aa, "userlist");
								for (int k = 0; k < userlist.length(); k++) {
									JSONObject object1 = userlist.getJSONObject(k);
									PersonNode mmm = new PersonNode();
									mmm.id = ActivityUtil.getDataFromJson(object1, "base_user_id");
									mmm.corpid = corpid;
									mmm.parent = mm;
									mmm.name = ActivityUtil.getDataFromJson(object1, "base_user_name");
									mmm.inline = NumberUtils.toInt(ActivityUtil.getDataFromJson(object1, "inline"),-1);

									String main_base_user_id;
									String main_base_user_name;
									main_base_user_id = ActivityUtil.getDataFromJson(object1, "main_base_user_id");
									main_base_user_name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
									if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {
										mmm.id = main_base_user_id;
										mmm.realyShowName = mmm.name;
										mmm.name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
									}

									mmm.main_base_user_id = main_base_user_id;
									mmm.main_base_user_name = main_base_user_name;

									mmm.isLeaf = true;
									mmm.tenantId = ActivityUtil.getDataFromJson(object1, "tenantId");
									mmm.userId = ActivityUtil.getDataFromJson(object1, "hrm_user_id");
									mmm.baseUserName = ActivityUtil.getDataFromJson(object1, "base_user_name");
									mmm.position = ActivityUtil.getDataFromJson(object1, "position");
									mmm.avatar = ActivityUtil.getDataFromJson(object1, "avatar");
									String media_id = "";
									String show_name = "";
									String show_color = "";
									JSONObject avatar = object1.getJSONObject("avatar");
									if (avatar != null) {
										media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
										if ("null".equals(media_id))
											media_id = "";
										show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
										show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
									}
									mmm.media_id = media_id;
									mmm.show_color = show_color;
									mmm.show_name = show_name;
									mmm.englishName = ActivityUtil.getDataFromJson(object1, "english_name");
									mmm.telephone = ActivityUtil.getDataFromJson(object1, "telephone");


									//判断是否有已选中的人
									if (isSelectedMode && selectedNode.containsKey(mmm.id)) {
										mmm.isChecked = true;
									}

									mm.addChild(mmm);
								}
								group.addChild(mm);

							}
							JSONArray group_userlist = ActivityUtil.getArrDataFromJson(groupUser, "userlist");
							for (int j = 0; j < group_userlist.length(); j++) {
								JSONObject object1 = group_userlist.getJSONObject(j);
								PersonNode mmm = new PersonNode();
								mmm.id = ActivityUtil.getDataFromJson(object1, "base_user_id");
								mmm.corpid = corpid;
								mmm.parent = group;
								mmm.name = ActivityUtil.getDataFromJson(object1, "base_user_name");

								String main_base_user_id;
								String main_base_user_name;
								main_base_user_id = ActivityUtil.getDataFromJson(object1, "main_base_user_id");
								main_base_user_name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
								if (isSelectedMode && StringUtil.isNotEmpty(main_base_user_id)) {
									mmm.id = main_base_user_id;
									mmm.realyShowName = mmm.name;
									mmm.name = ActivityUtil.getDataFromJson(object1, "main_base_user_name");
								}

								mmm.main_base_user_id = main_base_user_id;
								mmm.main_base_user_name = main_base_user_name;

								mmm.isLeaf = true;
								mmm.tenantId = ActivityUtil.getDataFromJson(object1, "tenantId");
								mmm.userId = ActivityUtil.getDataFromJson(object1, "hrm_user_id");
								mmm.baseUserName = ActivityUtil.getDataFromJson(object1, "base_user_name");
								mmm.position = ActivityUtil.getDataFromJson(object1, "position");
								mmm.avatar = ActivityUtil.getDataFromJson(object1, "avatar");
								String media_id = "";
								String show_name = "";
								String show_color = "";
								JSONObject avatar = object1.getJSONObject("avatar");
								if (avatar != null) {
									media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
									if ("null".equals(media_id))
										media_id = "";
									show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
									show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
								}
								mmm.media_id = media_id;
								mmm.show_color = show_color;
								mmm.show_name = show_name;
								mmm.englishName = ActivityUtil.getDataFromJson(object1, "english_name");
								mmm.telephone = ActivityUtil.getDataFromJson(object1, "telephone");

								//判断是否有已选中的人

								if (isSelectedMode && selectedNode.containsKey(mmm.id)) {
									mmm.isChecked = true;
								}

								group.addChild(mmm);
							}
							firstOrgDatas.add(group);
						}
					}

					// Department list: the full list with members in organization mode, otherwise
					// the mydept list.
					String url1 = server + "/api/department/client/list?corpid=" + corpid + "&fetch_user=1";
					if (!OrganizationActivity.this.isOrganization) {
						url1 = server + "/api/department/client/mydept?corpid=" + corpid;
					}

					JSONObject json1 = OkHttpHelper.getInstance(OrganizationActivity.this).getAndGetJsonWithSingleHttpClient(url1);

					String errcode = ActivityUtil.getDataFromJson(json1, "errcode");
					List<Node> temp = new ArrayList<Node>();
					List<Node> data = new ArrayList<Node>();
					// Only errcode "0" is parsed; otherwise datas stays empty, and the response is
					// still written to file below.
					if ("0".equals(errcode)) {
						JSONArray jsonArray = json1.getJSONArray("department");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Node mm = new Node();
							mm.isExpand = false;
							mm.id = ActivityUtil.getDataFromJson(object, "id");
							mm.total_count = ActivityUtil.getDataFromJson(object, "total_count");
							mm.parentId = ActivityUtil.getDataFromJson(object, "parentid");
							mm.name = ActivityUtil.getDataFromJson(object, "name");
							mm.value = mm.id;
							mm.deptId = mm.id;
							// getJSONArray throws when a department has no userlist, which ends
							// call().
							JSONArray jj = object.getJSONArray("userlist");
							for (int j = 0; j < jj.length(); j++) {
								JSONObject object1 = jj.getJSONObject(j);
								PersonNode mmm = new PersonNode();
								mmm.id = ActivityUtil.getDataFromJson(object1, "base_user_id");
								mmm.corpid = corpid;
								mmm.parent = mm;
								mmm.name = ActivityUtil.getDataFromJson(object1, "base_user_name");
								mmm.isLeaf = true;
								mmm.tenantId = ActivityUtil.getDataFromJson(object1, "tenantId");
								mmm.userId = ActivityUtil.getDataFromJson(object1, "hrm_user_id");
								mmm.baseUserName = ActivityUtil.getDataFromJson(object1, "base_user_name");
								mmm.position = ActivityUtil.getDataFromJson(object1, "position");
								mmm.avatar = ActivityUtil.getDataFromJson(object1, "avatar");
								String media_id = "";
								String show_name = "";
								String show_color = "";
								JSONObject avatar = object1.getJSONObject("avatar");
								if (avatar != null) {
									media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
									if ("null".equals(media_id))
										media_id = "";
									show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
									show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
								}
								mmm.media_id = media_id;
								mmm.show_color = show_color;
								mmm.show_name = show_name;
								mmm.englishName = ActivityUtil.getDataFromJson(object1, "english_name");
								mmm.telephone = ActivityUtil.getDataFromJson(object1, "telephone");

								if (isSelectedMode && selectedNode.containsKey(mmm.id)) {
									mmm.isChecked = true;
									Node selected = selectedNode.get(mmm.id);
									if (selected.forbidCancle) {
										mmm.forbidCancle = true;
									}
								}
								mm.addChild(mmm);
							}

							// Roots are the departments whose parentid is "0" in organization
							// mode, or every listed department otherwise. temp keeps all of them
							// for linking.
							if (isOrganization) {
								if ("0".equals(mm.parentId)) {
									data.add(mm);
								}
							} else {
								data.add(mm);
							}
							temp.add(mm);
						}
						// Each root is added, then its descendants are linked from temp by
						// parentId. Example: root "1" plus departments "2" and "3" with parentid
						// "1" gives node 1 the children 2 and 3.
						for (Node mm : data) {
							datas.add(mm);// 添加一级部门
							// 把一级部门所有的子部门添加
							addChild(mm, temp);
						}
					}


					// The raw response text is passed to ObjectToFile.writeObject with "888888" as
					// its third argument, whatever the errcode was.
					ObjectToFile.writeObject(OrganizationActivity.this, json1.toString(), "888888", null);

					// Returns before the flattening step below, so in this mode firstOrgDatas
					// keeps the group rows built above.
					return datas;

				} else {
					// datas was cleared at the start of call(), so this fetch runs on every load
					// outside common-use mode.
					if (datas.isEmpty()) {

						// Top level without deptid; fetch_mine=1 is added outside organization
						// mode.
						String url3 = server + "/api/department/client/child?corpid=" + corpid;
						if (!isOrganization) {
							url3 = server + "/api/department/client/child?fetch_mine=1&corpid=" + corpid;
						}
						JSONObject json3 = OkHttpHelper.getInstance(OrganizationActivity.this).getAndGetJsonWithSingleHttpClient(url3);
						Map<String, Node> selectedParentDepart = null;
						if (isSelectedMode) {
							selectedParentDepart = HrmManager.getManager().getSelectedParentNode();
						}
						JSONArray jj = ActivityUtil.getArrDataFromJson(json3, "department");

						for (int i = 0; i < jj.length(); i++) {
							JSONObject object = jj.getJSONObject(i);

							Node mmm = new Node();
							mmm.id = ActivityUtil.getDataFromJson(object, "id");
							mmm.total_count = ActivityUtil.getDataFromJson(object, "total_count");
							String online_count = ActivityUtil.getDataFromJson(object, "inline_count");
							mmm.inline_count = NumberUtils.toInt(online_count,0);
							mmm.parentId = ActivityUtil.getDataFromJson(object, "parentid");
							mmm.name = ActivityUtil.getDataFromJson(object, "name");
							mmm.corpid = corpid;
							mmm.value = mmm.id;
							mmm.deptId = mmm.value;
							// In selection and organization mode, a preselected top-level
							// department is shown checked, collapsed and locked.
							if (isSelectedMode && isOrganization && selectedParentDepart.containsKey(mmm.id)) {
								mmm.isChecked = true;
								mmm.isExpand = false;
								mmm.forbidCancle = true;
							}
							datas.add(mmm);
						}

					}
				}

				// The first root's subtree is flattened here, on the background thread, because
				// getChildAndExpandChild may fetch children from the server.
				if (datas.size() >= 1) {
					firstOrgDatas = getChildAndExpandChild(datas.get(0));
				}

				return datas;
			}


		}
		, new Callback<List<Node>>() {
			// Receives the roots returned by call(); firstOrgDatas was filled by the same task.
			@Override
			public void onCallback(final List<Node> result) {
				if (isOrganization) {
					// In organization mode, the preference named "shouldWriteCache" plus corpid is
					// set to false, for example shouldWriteCache42 for corpid 42.
					WeaverApplication.mPref.edit().putBoolean("shouldWriteCache" + corpid, false).commit();
				}
				// Common-use mode shows firstOrgDatas directly, with no top bar.
				if (isCommonUse) {
					addressAdapter = new AddressAdapter(OrganizationActivity.this, firstOrgDatas, server, companyName, isSelectedMode, isSingleMode, corpid, isOrganization, OrganizationActivity.this, maxSelect);
					addressAdapter.setOnScrollToListener(new OnScrollToListener() {
						@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
						@Override
						public void scrollTo(int position) {
							mRecyclerView.scrollToPosition(position);
						}
					});
					mRecyclerView.setAdapter(addressAdapter);

				} else {
					// With no roots, nothing is shown and no adapter is set.
					if (!result.isEmpty()) {
						View top_pop = findViewById(R.id.top_pop);
						top_pop.setVisibility(View.VISIBLE);
						final TextView show_title = (TextView) findViewById(R.id.show_title);
						Node node = result.get(0);
						// The shown root is marked checked, and showPopWindow uses that flag to
						// find the current root.
						node.isChecked = true;
						// The count is appended unless it is empty or "0": a root named Sales with
						// total_count "12" reads Sales(12).
						if (StringUtil.isNotEmpty(node.total_count) && !"0".equals(node.total_count)) {
							show_title.setText(node.name + "(" + node.total_count + ")");
						} else {
							show_title.setText(node.name);
						}

						// A single root needs no switcher; with several, tapping the top bar opens
						// showPopWindow over all roots.
						if (result.size() == 1) {
							addressAdapter = new AddressAdapter(OrganizationActivity.this, firstOrgDatas, server, companyName, isSelectedMode, isSingleMode, corpid, isOrganization, OrganizationActivity.this, maxSelect);
							addressAdapter.setOnScrollToListener(new OnScrollToListener() {
								@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
								@Override
								public void scrollTo(int position) {
									mRecyclerView.scrollToPosition(position);

								}
							});
							mRecyclerView.setAdapter(addressAdapter);
						} else {
							final ImageView show_arrow_img = (ImageView) findViewById(R.id.show_arrow_img);
							show_arrow_img.setVisibility(View.VISIBLE);
							show_arrow_img.setImageResource(R.drawable.arrow_dow_weaver);
							top_pop.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showPopWindow(show_title, result, show_arrow_img);
								}
							});
							addressAdapter = new AddressAdapter(OrganizationActivity.this, firstOrgDatas, server, companyName, isSelectedMode, isSingleMode, corpid, isOrganization, OrganizationActivity.this, maxSelect);
							addressAdapter.setOnScrollToListener(new OnScrollToListener() {
								@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
								@Override
								public void scrollTo(int position) {
									mRecyclerView.scrollToPosition(position);
								}
							});
							mRecyclerView.setAdapter(addressAdapter);
						}
					}
				}

				// When exactly one row exists, it is passed straight to addressAdapter.clickNode
				// at position 0. Every branch that can leave exactly one row has set
				// addressAdapter by this point.
				if (firstOrgDatas != null && firstOrgDatas.size() == 1) {
					addressAdapter.clickNode(firstOrgDatas.get(0), 0, true);
				}

				// Only a normal load stores department levels locally.
				if(!isCommonUse){
					updateDataFromServer(result);
				}

				// Hidden only here, so after a failed load the loading layout stays on screen.
				findViewById(R.id.loading_layout).setVisibility(View.GONE);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				// The exception is only shown as a toast.
				ExceptionWorkAndToast.ExceptionToast(OrganizationActivity.this, e);
			}
		});

	}

	/**
	 * Called after every non-common-use load with the root list: caches the department levels in
	 * the local database in the background (DepartmentSaveCallable); the result is not used.
	 */
	public void updateDataFromServer(List<Node> result) {
		EMobileTask.doAsync(this, null, null, new DepartmentSaveCallable(this, result), new NoOpBooleanCallback(this), new NoOpExceptionCallback(this));
	}

	/**
	 * Shows the root switcher below the title. The popup, its adapter, and the captured title,
	 * list and arrow are built on the first call only; later calls reuse them.
	 */
	private void showPopWindow(final TextView show_title, final List<Node> datas, final ImageView show_arrow_img) {
		try {
			if (menPop == null) {
				View contentView = View.inflate(this, R.layout.pop_list, null);

				ListView listView = (ListView) contentView.findViewById(R.id.listview);
				final AddressPopAdapter Adapter = new AddressPopAdapter(this, datas);

				listView.setAdapter(Adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

						final Node node = datas.get(position);
						// Picking the root already shown just closes the popup.
						if (node.isChecked) {
							menPop.dismiss();
							return;
						}
						// Before switching, the rows currently shown are saved into the old root's
						// datas, so returning to it restores the expanded state without a new
						// request.
						for (int i = 0; i < datas.size(); i++) {
							Node n = datas.get(i);
							if (n.isChecked) {
								n.datas = addressAdapter.getDatas();
							}
							n.isChecked = false;
						}
						node.isChecked = true;
						if (StringUtil.isNotEmpty(node.total_count) && !"0".equals(node.total_count)) {
							show_title.setText(node.name + "(" + node.total_count + ")");
						} else {
							show_title.setText(node.name);
						}

						Adapter.notifyDataSetChanged();
						// A root visited before reuses its saved rows; otherwise its subtree is
						// built in the background, because that can reach the server.
						if (node.datas != null && !node.datas.isEmpty()) {
							addressAdapter = new AddressAdapter(OrganizationActivity.this, node.datas, server, companyName, isSelectedMode, isSingleMode, corpid, isOrganization, OrganizationActivity.this, maxSelect);
							addressAdapter.setOnScrollToListener(new OnScrollToListener() {
								@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
								@Override
								public void scrollTo(int position) {
									mRecyclerView.scrollToPosition(position);
								}
							});
							mRecyclerView.setAdapter(addressAdapter);

						} else {
							EMobileTask.doAsync(OrganizationActivity.this, null, null, new Callable<List<Node>>() {
								@Override
								public List<Node> call() {
									List<Node> data = getChildAndExpandChild(node);
									return data;
								}
							}, new Callback<List<Node>>() {
								@Override
								public void onCallback(List<Node> nodes) {
									addressAdapter = new AddressAdapter(OrganizationActivity.this, nodes, server, companyName, isSelectedMode, isSingleMode, corpid, isOrganization, OrganizationActivity.this, maxSelect);
									addressAdapter.setOnScrollToListener(new OnScrollToListener() {
										@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
										@Override
										public void scrollTo(int position) {
											mRecyclerView.scrollToPosition(position);
										}
									});
									mRecyclerView.setAdapter(addressAdapter);
								}
							}, new Callback<Exception>() {
								// A failed load leaves the previous adapter in place.
								@Override
								public void onCallback(Exception e) {

								}
							});
						}
						// The popup is dismissed as soon as the load has started, without waiting
						// for it to finish.
						menPop.dismiss();
					}
				});
				// The height is one item height per root, capped at five: 3 roots give 3 item
				// heights, and 8 roots give 5, with the list scrolling.
				int height = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height) * datas.size();
				if (datas.size() > 5) {
					height = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height) * 5;
				}
				menPop = new PopupWindow(contentView,
						ListPopupWindow.MATCH_PARENT, height, true);
				menPop.setOutsideTouchable(false);
				menPop.setBackgroundDrawable(new BitmapDrawable());
				// Dismissing the popup turns the arrow back down; showing it turns the arrow up.
				menPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						show_arrow_img.setImageResource(R.drawable.arrow_dow_weaver);
					}
				});
			}
			// Applied before every show, including reuses of the same popup.
			PopNoRecordProxy.instance().noScreenRecord(menPop);
			menPop.showAsDropDown(show_title, 0, 0);
			show_arrow_img.setImageResource(R.drawable.arrow_up_weaver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Updates the bottom bar for a new selected count, reported by the adapters or by
	 * initAddresBottom; in single-select mode it does nothing.
	 */
	@Override
	public void changed(int count) {
		try {
			if (isSingleMode) {
				return;
			}
			// A negative count is shown as 0.
			if (count < 0) {
				count = 0;
			}
			if (count > 0) {
				Map<String, Node> selectedNode = HrmManager.getManager().getData();
				boolean enable = false;
				// The confirm button looks active when the count exceeds the entries in
				// HrmManager's map, or when at least one mapped entry is not locked. Example:
				// count 3 with 2 entries is active, while count 1 with only a locked creator is
				// inactive, matching the tap checks in initAddresBottom.
				if (count <= selectedNode.size()) {
					for (String id : selectedNode.keySet()) {
						if (!selectedNode.get(id).forbidCancle) {
							enable = true;
							break;
						}
					}
				} else {
					enable = true;
				}
				//右边文字控制
				if (enable) {
					right_text.setBackgroundResource(R.drawable.select_bg);
				} else {
					right_text.setBackgroundResource(R.drawable.unselect_bg);
				}
			} else {
				right_text.setBackgroundResource(R.drawable.unselect_bg);
			}

			if (left_text != null) {
				// The left label reads the has_selected text, the count, a space, then the person
				// text.
				left_text.setText(LanguageUtil.getText(this, "has_selected") + count + " " + LanguageUtil.getText(this, "person"));
			}
			if (right_text != null) {
				// The right label shows the sure text followed by count over limit, for example
				// (3/500).
				right_text.setText(LanguageUtil.getText(this, "sure") + "(" + count + "/" + maxSelect + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
