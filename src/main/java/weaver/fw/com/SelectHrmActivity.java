/*
 * Hosts a contact-picker screen. onCreate reads the selection mode, title, header color and server
 * address from the launching Intent, clears the shared HrmManager selection when a fresh pick is
 * requested, and embeds a ContactsFragment configured through a Bundle. When a child screen
 * returns RESULT_OK, onActivityResult expands each selected parent node into people by fetching
 * its user list on a background task, adds them to HrmManager, and then returns RESULT_OK. The
 * HrmManager singleton is the state shared by this screen, the fragment and the caller.
 */
package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.fragment.ContactsFragment;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 
 * @descript 选择人员的界面,以Fragment的形式实现
 * */
public class SelectHrmActivity extends BaseActivity {
	public View head_layout;
	/**
	 * A value of "0", or an empty value, starts a fresh selection; any other value keeps what
	 * HrmManager already holds.
	 */
	private String selectedType = "0";
	private boolean isSingleMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_hrm_layout);

		head_layout = findViewById(R.id.head_layout);
		Intent intent = getIntent();
		if (null != intent) {
			selectedType = intent.getStringExtra("selectedType");
			isSingleMode = intent.getBooleanExtra("isSingleMode", false);
			// A missing extra yields null, which StringUtil.isEmpty treats like "0", so the
			// manager is cleared.
			if ("0".equals(selectedType) || StringUtil.isEmpty(selectedType)) {
				// 全新选择人员
				HrmManager.getManager().clear();
			}
		}
		String code = null;
		String totalNum = null;
		// When the Intent carries no data URI, the exception is only logged, and code and totalNum
		// stay null.
		try {
			code = intent.getData().getQueryParameter("server");
			totalNum = intent.getData().getQueryParameter("totalNum");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String title = intent.getStringExtra("title");
		if (StringUtil.isEmpty(title)) {
			title = LanguageUtil.getText(this, "select_contact");
		}
		// The optional Menu only supplies the header and status-bar color; if applying it fails,
		// the default look stays.
		Menu menuByIntentToMenu = (Menu) intent.getSerializableExtra("menu");
		if (menuByIntentToMenu != null) {
			try {
				findViewById(R.id.head_layout).setBackgroundColor(menuByIntentToMenu.top_bgcolor);
				setStatusBarColorBg(menuByIntentToMenu.top_bgcolor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		((TextView) findViewById(R.id.tv_title)).setText(title);
		((RelativeLayout) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HrmManager.getManager().clear();
				// Result code 101 tells the caller the pick was abandoned, as opposed to
				// RESULT_OK, and the selection is emptied first.
				setResult(101);
				finish();
			}
		});

		// 查询 并填充
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putBoolean("isSelectedMode", true);
		bundle.putBoolean("isSingleMode", isSingleMode);
		// The URI's server value only fills the inherited server field when that field is empty,
		// so an existing value wins.
		if (StringUtil.isNotEmpty(code) && StringUtil.isEmpty(server)) {
			server = code;
		}
		bundle.putString("server", server);
		bundle.putString("totalNum", totalNum);
		bundle.putSerializable("menu", menuByIntentToMenu);
		Fragment fragment = ContactsFragment.newInstance();
		fragment.setArguments(bundle);
		transaction.add(R.id.fragment_layout, fragment);
		transaction.commitAllowingStateLoss();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; any other code skips expansion.
		if (-1 == resultCode) {
			final Map<String, Node> selectedParentNode = HrmManager.getManager().getSelectedParentNode();
			// With no parent nodes selected, the individuals already in HrmManager are the whole
			// result.
			if (selectedParentNode.isEmpty()) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "date_getting"), new Callable<Boolean>() {

					@Override
					public Boolean call() {
						Collection<Node> parentColletion = selectedParentNode.values();
						// One request is made per parent node. The first failure returns false and
						// skips the remaining nodes, but people added from earlier nodes stay in
						// the manager.
						for (Node pNode : parentColletion) {
							try {
								String url = server + "/api/user/client/list?fetch_child=1&corpid="
										+ pNode.corpid + "&department_id=" + pNode.id;
								JSONObject unit = OkHttpHelper.getInstance(SelectHrmActivity.this)
										.getAndGetJsonWithSingleHttpClient(url);
								JSONArray userlist = ActivityUtil.getArrDataFromJson(unit, "userlist");
								for (int k = 0; k < userlist.length(); k++) {
									JSONObject suser = userlist.getJSONObject(k);
									PersonNode person = new PersonNode();
									String base_user_id = ActivityUtil.getDataFromJson(suser, "base_user_id");
									person.id = base_user_id;
									person.parent = pNode;
									person.name = ActivityUtil.getDataFromJson(suser, "base_user_name");

									/**
									 * 兼容代理人 Start
									 */
									String main_base_user_id = ActivityUtil.getDataFromJson(suser, "main_base_user_id");
									// Proxy case: when main_base_user_id is present, the entry is
									// keyed and named by the main user, and the base user's name
									// moves to realyShowName. For example, base user A acting for
									// B gives id = B's id, name = B's name and realyShowName = A's
									// name.
									if (StringUtil.isNotEmpty(main_base_user_id)) {
										person.id = main_base_user_id;
										person.realyShowName = person.name;
										person.name = ActivityUtil.getDataFromJson(suser, "main_base_user_name");
									}
									/**
									 * 兼容代理人 End
									 */

									person.isLeaf = true;
									person.corpid = pNode.corpid;
									person.userId = person.id;
									// baseUserName always holds the base user's name, even in the
									// proxy case.
									person.baseUserName = ActivityUtil.getDataFromJson(suser, "base_user_name");
									person.position = ActivityUtil.getDataFromJson(suser, "position");

									String media_id = "", show_color = "", show_name = "";
									// A missing avatar object throws JSONException, which is
									// logged, and the three avatar fields stay empty. A literal
									// "null" media_id is normalized to "".
									try {
										JSONObject array = suser.getJSONObject("avatar");
										if (array != null) {
											media_id = ActivityUtil.getDataFromJson(array, "media_id");
											media_id = "null".equals(media_id) ? "" : media_id;
											show_color = ActivityUtil.getDataFromJson(array, "show_color");
											show_name = ActivityUtil.getDataFromJson(array, "show_name");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									person.media_id = media_id;
									person.show_color = show_color;
									person.show_name = show_name;
									person.englishName = ActivityUtil.getDataFromJson(suser, "english_name");
									person.telephone = ActivityUtil.getDataFromJson(suser, "telephone");
									// Entries are keyed by person.id, which is the main user's id
									// for proxies.
									HrmManager.getManager().add(person.id, person);
								}
							} catch (Exception e) {
								e.printStackTrace();
								return false;
							}
						}
						return true;
					}
				}, new Callback<Boolean>() {
					@Override
					public void onCallback(Boolean registerSuccess) {
						// On false, the screen stays open and shows a failure toast instead of
						// returning.
						if (registerSuccess) {
							// The parent-node selections are cleared before RESULT_OK is returned.
							HrmManager.getManager().clearSelectedAll();
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							ActivityUtil.DisplayToast(SelectHrmActivity.this, LanguageUtil.getText(SelectHrmActivity.this, "request_failed"));
						}
					}
				}, new Callback<Exception>() {
					@Override
					public void onCallback(Exception exception) {
						// An exception escaping the task shows the same failure toast and leaves
						// the screen open.
						ActivityUtil.DisplayToast(SelectHrmActivity.this, LanguageUtil.getText(SelectHrmActivity.this, "request_failed"));
					}
				}, false, true);
			}

		} else {
			// For any other result code, the default handling runs and the selection is not
			// touched.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
