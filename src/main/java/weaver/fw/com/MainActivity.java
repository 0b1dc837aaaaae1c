package weaver.fw.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.CustomPhoneStateListener;
import com.zalmevel.platform.Interface.EtUnreadListener;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.fragment.EtMessageFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.fragment.ConversationListFragment;
import com.talrilia.imkit.widget.RoundNumber;
import com.talrilia.push.PushActionManager;
import com.talrilia.voice.VoiceUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.fragment.ContactsFragment;
import weaver.fw.com.fragment.MyFragment;
import weaver.fw.com.fragment.PortalDetailFragment;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.MeetingUtils;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 登录后的主界面：底部标签（服务器主题下发的 navlist，没有时为消息、通讯录、我的），每个标签一个页面。
 * 进入时检查更新并刷新服务器配置，取消息令牌后连接消息服务器。
 */
public class MainActivity extends BaseActivity {

	/**
	 * onCreate 完成后为 true，onDestroy 时为 false。其他页面据此判断应用是否在正常运行。
	 */
	public boolean isOncreate = false;

	/**
	 * 消息标签上的未读数
	 */
	public RoundNumber main_unread;

	private ViewPager viewPager;
	private LinearLayout tabLayout;
	private final List<Menu> menuList = new ArrayList<Menu>();
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<View> tabViews = new ArrayList<View>();
	private int currentIndex = -1;
	private PhoneStateListener phoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wv_main_layout);
		phoneStateListener = new CustomPhoneStateListener(getApplicationContext());
		if (TextUtils.isEmpty(server)) {
			server = WeaverApplication.application.getServerAddress();
		}
		RongContext.getInstance().setCurrentServiceUrl(server);
		viewPager = (ViewPager) findViewById(R.id.wv_main_pager);
		tabLayout = (LinearLayout) findViewById(R.id.wv_main_tabs);

		initMenus();
		initTabs();
		isOncreate = true;

		// 从登录页进入时配置刚刚缓存过，只检查更新；否则检查更新后再刷新服务器配置
		boolean isFromLoginActivity = getIntent().getBooleanExtra("isFromLoginActivity", false);
		String cid = WeaverApplication.config == null ? null : WeaverApplication.config.cid;
		updateDataFromServer(cid, !isFromLoginActivity, true);

		connectMessageServer();
		// 监听通话状态：来电时显示来电人信息
		try {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// 开启了视频功能时，取视频会议的令牌并初始化、登录会议 SDK
		if (WeaverApplication.application.configInfo != null && WeaverApplication.application.configInfo.enable_video) {
			MeetingUtils.getYsxToken(this);
		}

		// 浏览器等外部分享过来的内容，登录后交给转发页处理
		Bundle shareBundle = getIntent().getBundleExtra("share_form_brower");
		if (shareBundle != null) {
			Intent intent = new Intent(this, ResendListActivity.class);
			intent.putExtra("share_form_brower", shareBundle);
			startActivity(intent);
		}
	}

	public String getServer() {
		return server;
	}

	/**
	 * 底部标签：文件 navlist 中的主题菜单，没有时用消息、通讯录、我的
	 */
	@SuppressWarnings("unchecked")
	private void initMenus() {
		menuList.clear();
		try {
			Object navList = ObjectToFile.readObject(this, "navlist", "");
			if (navList instanceof List) {
				for (Object item : (List<Object>) navList) {
					if (item instanceof Menu) {
						menuList.add((Menu) item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (menuList.isEmpty()) {
			menuList.add(createDefaultMenu(Constants.NAV_FUNC_MENSSAGE, LanguageUtil.getText(this, "wv_tab_message")));
			menuList.add(createDefaultMenu(Constants.NAV_FUNC_CONTACT, LanguageUtil.getText(this, "wv_tab_contacts")));
			menuList.add(createDefaultMenu(Constants.NAV_FUNC_MINE, LanguageUtil.getText(this, "wv_tab_mine")));
			menuList.get(0).defaultItem = "1";
		}
	}

	private Menu createDefaultMenu(String func, String name) {
		Menu menu = new Menu();
		menu.id = func;
		menu.nav_func = name;
		menu.top_title = name;
		menu.top_txtcolor = "#ffffff";
		menu.nav_btn_color = "#ffffff";
		return menu;
	}

	private void initTabs() {
		int defaultIndex = 0;
		for (int i = 0; i < menuList.size(); i++) {
			if ("1".equals(menuList.get(i).defaultItem)) {
				defaultIndex = i;
				break;
			}
		}
		String navBgColor = menuList.get(0).nav_bgcolor;
		if (!TextUtils.isEmpty(navBgColor)) {
			try {
				tabLayout.setBackgroundColor(Color.parseColor(navBgColor));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < menuList.size(); i++) {
			final Menu menu = menuList.get(i);
			fragments.add(createFragment(menu, i == defaultIndex));

			View tab = inflater.inflate(R.layout.wv_main_tab_item, tabLayout, false);
			TextView text = (TextView) tab.findViewById(R.id.wv_tab_text);
			text.setText(menu.nav_func);
			if (menu.shouldHideBottomText) {
				text.setVisibility(View.GONE);
			}
			if (Constants.NAV_FUNC_MENSSAGE.equals(menu.id) && main_unread == null) {
				main_unread = (RoundNumber) tab.findViewById(R.id.wv_tab_unread);
				RongContext.getInstance().setMain_unread(main_unread);
			}
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index, false);
				}
			});
			tabLayout.addView(tab);
			tabViews.add(tab);
		}
		if (main_unread == null) {
			// 没有消息标签时，未读数仍需要一个承载的控件
			main_unread = new RoundNumber(this);
			main_unread.setVisibility(View.GONE);
			RongContext.getInstance().setMain_unread(main_unread);
		}

		viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		viewPager.setCurrentItem(defaultIndex, false);
		selectTab(defaultIndex);
	}

	/**
	 * 每个标签的页面：消息为会话列表，通讯录、我的为对应页面，应用、门户、自定义链接为网页或门户页面
	 */
	private Fragment createFragment(Menu menu, boolean isDefaultSelected) {
		Bundle bundle = new Bundle();
		bundle.putString("server", server);
		bundle.putSerializable("menu", menu);
		bundle.putString("title", TextUtils.isEmpty(menu.top_title) ? menu.nav_func : menu.top_title);
		bundle.putString("menu_id", menu.id);
		bundle.putString("home_url", menu.home_url);
		bundle.putBoolean("isDefaultSelected", isDefaultSelected);
		Fragment fragment;
		if (Constants.NAV_FUNC_MENSSAGE.equals(menu.id)) {
			// 服务器没有开启消息功能时，消息标签为 eteams 消息（其令牌由服务器 /api/im/gettoken 给出）
			boolean enableMsg = WeaverApplication.application.configInfo == null || WeaverApplication.application.configInfo.enable_msg;
			fragment = enableMsg ? new ConversationListFragment() : EtMessageFragment.newInstance();
			if (fragment instanceof EtMessageFragment) {
				// eteams 会话的未读总数显示在消息标签上
				((EtMessageFragment) fragment).setEtUnreadListener(new EtUnreadListener() {
					@Override
					public void onUnreadSumChange(int sum) {
						if (main_unread != null) {
							main_unread.setMessage(sum);
							main_unread.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
						}
						PushManager.getInstance().updatePhoneWindowNum(MainActivity.this, sum);
					}
				});
			}
		} else if (Constants.NAV_FUNC_CONTACT.equals(menu.id)) {
			fragment = ContactsFragment.newInstance();
		} else if (Constants.NAV_FUNC_MINE.equals(menu.id)) {
			fragment = MyFragment.newInstance();
		} else if (Constants.NAV_FUNC_BENCH.equals(menu.id) || Constants.NAV_FUNC_PORTAL.equals(menu.id)) {
			bundle.putString("funcId", menu.nav_func_set1);
			fragment = PortalDetailFragment.newInstance();
		} else {
			String url = Constants.NAV_FUNC_CUSTOM_LINK.equals(menu.id) ? menu.nav_func_set1 : menu.home_url;
			bundle.putString("url", url);
			bundle.putString("corpid", menu.corpid);
			bundle.putString("agentid", menu.agentid);
			bundle.putString("offlineAppData", menu.offlineAppData);
			bundle.putBoolean("needFragmentHeader", true);
			fragment = WebViewUtil.getInstance().getWebFragment();
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	private void selectTab(int position) {
		if (position == currentIndex) {
			return;
		}
		currentIndex = position;
		for (int i = 0; i < tabViews.size(); i++) {
			Menu menu = menuList.get(i);
			boolean selected = i == position;
			View tab = tabViews.get(i);
			TextView text = (TextView) tab.findViewById(R.id.wv_tab_text);
			text.setTextColor(selected ? menu.nav_textcolor_selected : menu.nav_textcolor_default);
			ImageView icon = (ImageView) tab.findViewById(R.id.wv_tab_icon);
			String iconUrl = selected ? menu.icon_selected : menu.icon_default;
			if (iconUrl != null && iconUrl.startsWith("http")) {
				icon.clearColorFilter();
				GlideUtil.getInstance().load(this, icon, iconUrl, getDefaultIcon(menu));
			} else {
				icon.setImageResource(getDefaultIcon(menu));
				icon.setColorFilter(selected ? menu.nav_textcolor_selected : menu.nav_textcolor_default);
			}
		}
		Fragment fragment = fragments.get(position);
		if (fragment instanceof BaseViewPagerFragment && fragment.isAdded()) {
			((BaseViewPagerFragment) fragment).onFragmentSelected(position == fragments.size() - 1);
		}
	}

	private int getDefaultIcon(Menu menu) {
		if (Constants.NAV_FUNC_MENSSAGE.equals(menu.id)) {
			return R.drawable.wv_tab_message;
		} else if (Constants.NAV_FUNC_CONTACT.equals(menu.id)) {
			return R.drawable.wv_tab_contacts;
		} else if (Constants.NAV_FUNC_MINE.equals(menu.id)) {
			return R.drawable.wv_tab_mine;
		}
		return R.drawable.wv_tab_work;
	}

	/**
	 * 开启了消息功能时，取消息令牌（/api/msg/gettoken），保存消息账号和消息服务器地址（xmpp_host、xmpp_port、
	 * xmpp_domain）后连接消息服务器；连上后从服务器同步会话列表
	 */
	private void connectMessageServer() {
		if (WeaverApplication.application.configInfo != null && !WeaverApplication.application.configInfo.enable_msg) {
			return;
		}
		EMobileTask.doAsync(this, null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				JSONObject json = OkHttpHelper.getInstance(MainActivity.this).getAndGetJson(server + "/api/msg/gettoken");
				if (!"0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
					return null;
				}
				String token = ActivityUtil.getDataFromJson(json, "token");
				String userId = ActivityUtil.getDataFromJson(json, "userid");
				String ryudid = ActivityUtil.getDataFromJson(json, "ryudid");
				if (TextUtils.isEmpty(ryudid) && userId.contains("|")) {
					ryudid = userId.substring(userId.indexOf("|") + 1);
				}
				RongContext.getInstance().sharedPreferences.edit()
						.putString("current_msg_userId", userId)
						.putString("ryudid", ryudid)
						.putString("xmpp_host", ActivityUtil.getDataFromJson(json, "xmpp_host"))
						.putString("xmpp_port", ActivityUtil.getDataFromJson(json, "xmpp_port"))
						.putString("xmpp_domain", ActivityUtil.getDataFromJson(json, "xmpp_domain"))
						.commit();
				SharedPreferences tokenPref = getSharedPreferences("rc_token", MODE_PRIVATE);
				tokenPref.edit().putString("token_value", token).commit();
				return token;
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String token) {
				if (TextUtils.isEmpty(token)) {
					return;
				}
				// 开启了视频功能时，以消息账号登录音视频信令，并监听来电和会议信令
				if (WeaverApplication.application.configInfo != null && WeaverApplication.application.configInfo.enable_video) {
					RongIM.getSwToken(server);
					VoiceUtils.onSinlingCallback(MainActivity.this);
				}
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onSuccess(String userId) {
						LogUtils.showErrorLog("xmpp", "MainActivity connected " + userId);
						// 写入本地会话表后会发 refreshTotalUnreadEvent，会话列表随之刷新
						MessageUtils.getConversationListFromOpenfire(MainActivity.this, "100", new MessageUtils.SyncResult<List<Conversation>>() {
							@Override
							public void onSuccess(List<Conversation> conversations, String stamp) {
							}

							@Override
							public void onFailure(int errorCode) {
							}
						});
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						LogUtils.showErrorLog("xmpp", "MainActivity connect error " + errorCode);
					}

					@Override
					public void onTokenIncorrect() {
						LogUtils.showErrorLog("xmpp", "MainActivity token incorrect");
					}
				});
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				LogUtils.showErrorLog("xmpp", "MainActivity gettoken failed " + e);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushActionManager.getInstance().startPushAction(this);
	}

	@Override
	protected void onDestroy() {
		isOncreate = false;
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
}
