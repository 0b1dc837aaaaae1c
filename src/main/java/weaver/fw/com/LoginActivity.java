/*
 * Runs the login screen, from loading server settings to opening the main screen after a
 * successful login. onCreate reads launch extras, binds the views in initView and paints the
 * screen from the cached WeaverApplication.config and settingInfo; onResume then fetches fresh
 * settings from the server once. The login button (or the custom keyboard's onDo) goes through
 * doLogin, then getListFromServer, then one of the language-detail paths, and ends in
 * loginMainMethod. From there it goes to face verification or to toMain. The shared state is the
 * server address, privacyInfo, the per-server privacyMap, mLanguageBeanList and the captcha key
 * udid. Each network step runs through EMobileTask.doAsync, so its UI work happens in the
 * callbacks.
 */
package weaver.fw.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.bean.PrivacyStatueControl;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.sqlite.RongIM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.KeyBoardListener;
import com.zalmevel.platform.util.KeyboardUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.SuspensionManager;
import com.zalmevel.platform.widget.ResizeLayout;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.LanguageBean;
import weaver.fw.com.bean.LoginInfo;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.NavBarUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.ServiceUtil;
import weaver.fw.com.util.SettingInfoUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.StatusBarColorUtil;
import weaver.fw.com.util.TextViewUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 登录界面
 */
public class LoginActivity extends BaseLoginActivity implements KeyBoardListener
{
	/**
	 * Request code for the language picker opened from mMultiLanguageText; onActivityResult
	 * matches on it to refresh the labels.
	 */
	private static final int CHANGE_LANGUAGE_REQUEST_CODE = 1111;
	private TextView mMultiLanguageText;
	protected InputMethodManager imm;
	private Context context;
	/**
	 * et_logincode holds the captcha text, which is sent with the login only when
	 * enable_login_captcha is set.
	 */
	private EditText et_username, et_userpassword, et_logincode;
	private ImageView verty_image;
	private Button btn_login;
	public ImageView see_password;
	/**
	 * Key for the captcha image, made by ActivityUtil.getUid. It is sent both in the image URL and
	 * to WeaverUtil.Login, so each time the image reloads the key is replaced to keep the two
	 * paired.
	 */
	private String udid;
	private View cannot_login;
	/**
	 * Decides whether the language entry is visible; it is mirrored into SPUtil each time it is
	 * set from the launch intent or a server-picker result.
	 */
	private boolean mIsOpenMultiLanguage;
	/**
	 * Filled from the settings "langlist" in getListFromServer and cleared at the start of each
	 * attempt. defaultLanguageFromServer, isHaveInLanguageList and getDefaultLanguageData read it.
	 */
	private List<LanguageBean> mLanguageBeanList = null;
	/**
	 * Value the language-detail tasks return on success; their callbacks compare against it with
	 * equals, so any other result, including "", counts as failure.
	 */
	private static final String SELECT_MULTILANGUAGE_SUCCESS = "select_multilanguage_success";
	private RelativeLayout relakey;
	/**
	 * Base address for every request on this screen: captcha, getsetting, login, theme and IM
	 * token. It comes from the launch intent and is replaced by the server picker's result.
	 */
	private String server;
	/**
	 * Written by the background login task when errcode is not "0", and read by the result
	 * callback on the main thread to show the toast.
	 */
	private String errmsg;
	private TextView tv_change_server;

	private TextView tv_new_register;

	private TextView tv_find_password;

	private View verty_layout;

	/**
	 * Bundle passed in under "share_form_brower"; toMain forwards it unchanged to MainActivity
	 * when isformbrower is true.
	 */
	private Bundle formBrowerBundle;

	private boolean isformbrower;

	private View logincode_line;

	private View view_divider_pas;

	private ImageView img_user;

	private ImageView img_password;

	private ImageView iv_code;

	/**
	 * Set to true each time the password field is filled from a stored or passed-in account rather
	 * than typed: a switched account, the saved config or the server picker result.
	 */
	public boolean isSelectFromServer;

	private TextView save_password_text;

	private ImageView img_server_small;
	private ImageView img_server_large;

	private ImageView img_login_bg;

	private TextView login_foot_txt;

	private ImageView img_login_logo;
	private LinearLayout ll_default_logo;
	private LinearLayout ll_logo_server;

	/** 是否是记住密码 */
	private ImageView save_password_image;

	private ImageView clearAllButton;

	private View save_password_layout;

	private final int BIGGER = 1;

	private final int SMALLER = 2;

	/**
	 * When true, onResume fetches server settings. It becomes false once a fetch finishes, or when
	 * the server picker returns, so later resumes do not fetch again.
	 */
	private boolean shouldRequestServerSetting = true;

	private ResizeLayout loginRelativeLayout;

	/**
	 * When true, the saved password is not prefilled; initView calls deletePsw instead to blank it
	 * on disk.
	 */
	private boolean isFromCheckPattern = false;

	/**
	 * Holds enableCheck and status returned by the privacy page. An enableCheck of "0" makes the
	 * agreement checkbox ignore taps.
	 */
	public PrivacyStatueControl privacyStatueControl = new PrivacyStatueControl();

	/**
	 * Shared by the username and password fields so the login button's alpha and background follow
	 * whether both are filled; exceptions are swallowed so a theming error never breaks typing.
	 */
	TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			try
			{
				setBtnBackgroundAndColor();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Registers this screen with AppClose before inflating the layout, so an app-wide close
		// can finish it.
		super.onCreate(savedInstanceState);
		AppClose.getInstance().add(this);
		setContentView(R.layout.login_layout);
		context = LoginActivity.this;
		// Language map that clearMultiLanguageCacheData empties and saveMultiLanguageCacheData
		// fills when a login changes language.
		mMultiLanguageHashMap = LanguageUtil.getMultiLanguageHashMap();

		//屏幕截图
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// Clears web cookies and stops any running login thread, so nothing from the previous
		// session carries into this one.
		WebViewUtil.getInstance().clearWebViewCookie(this);
		MessageService.getInstance().destoryLoginThread();

		SuspensionManager.getInstance().remobeSuspension();
		StatusBarColorUtil.setStatusBarColorBg(LoginActivity.this, getResources().getColor(R.color.white));

		// Marks the app as logged out and blanks msg_token; commit writes synchronously. toMain
		// sets isLogOut back to false only after a login succeeds.
		WeaverApplication.mPref.edit().putBoolean("isLogOut", true).putString("msg_token", "").commit();

		//如果EService没有启动
		try
		{
			// The connection service is stopped only if it is currently running; the empty branch
			// means there is nothing to do otherwise.
			if (!ServiceUtil.isServiceRunning(context, "com.zalmevel.platform.service.EService"))
			{

			}
			else
			{
				//停止连接服务
				EService.stopEService();
			}
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		Intent intent = getIntent();


		if (intent != null)
		{

			// The browser-share extra is stored only when present, so isformbrower and
			// formBrowerBundle stay in step.
			isformbrower = intent.hasExtra("share_form_brower");
			if (isformbrower)
			{
				formBrowerBundle = intent.getBundleExtra("share_form_brower");

			}
			try
			{
				privacyInfo = (PrivacyInfo) intent.getSerializableExtra("privacyInfo");
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		// With no privacyInfo in the intent, a local one is built from string resources; its
		// enable_login stays unset, so updatePrivacyView hides the agreement row until the server
		// supplies real values.
		if (privacyInfo == null)
		{
			privacyInfo = new PrivacyInfo();
			privacyInfo.login_txt = getString(R.string.privacy_tip);
			privacyInfo.login_tips = getString(R.string.sure_privacy);
		}


		server = intent.getStringExtra("server");

		// Both branches write the flag, so a launch without the extra resets a value saved earlier
		// to false.
		mIsOpenMultiLanguage = intent.getBooleanExtra("isOpenMultiLanguage", false);
		if (mIsOpenMultiLanguage)
		{
			SPUtil.getInstance(context).saveHasOpenedMultiLanguage(true);
		}
		else
		{
			SPUtil.getInstance(context).saveHasOpenedMultiLanguage(false);
		}
		mLastSelectLanguageTag = SPUtil.getInstance(context).getCurrentLanguageTag();

		// Defaults to true, so a plain launch fetches settings in onResume; a caller that already
		// holds fresh settings passes false.
		shouldRequestServerSetting = intent.getBooleanExtra("shouldRequestServerSetting", true);
		if (intent.hasExtra("from_check"))
		{
			isFromCheckPattern = intent.getBooleanExtra("from_check", false);
		}
		// initView must run before the switch-account and clearPassword blocks, because it assigns
		// the EditText fields they write to.
		initView();

		boolean isFromSwitchAccount = intent.getBooleanExtra("isFromSwitchAccount", false);
		// A switched account brings both name and password, so the field is marked as filled from
		// storage before the password is set.
		if (isFromSwitchAccount)
		{
			String username = intent.getStringExtra("name");
			String userpassword = intent.getStringExtra("password");
			et_username.setText(username);
			isSelectFromServer = true;
			et_userpassword.setText(userpassword);
		}
		boolean clearPassword = intent.getBooleanExtra("clearPassword", false);
		if (clearPassword)
		{
			if (et_userpassword != null)
			{
				et_userpassword.setText("");
			}
		}

		// If this server was accepted app-wide (recorded in toMain), the per-server map starts out
		// agreed, so the checkbox shows checked and login is enabled.
		if (ActivityUtil.isAgressPrivacyAllOver(server, false))
		{
			setAgreePrivacy(server, true);
		}
		// Paints the screen right away from cached config and settingInfo, before any network
		// result; getSettingFromSercer repaints later.
		updateViewFromServer();

		// When no fetch will happen in onResume, the cid-based update runs here straight from the
		// cached config.
		if (!shouldRequestServerSetting)
		{
			if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.cid))
			{
				updateDataFromServer(WeaverApplication.config.cid,true);
			}
		}
	}

	/**
	 * Used when the password came from storage: the eye toggle is hidden and the field forced back
	 * to masked input, so a stored password cannot be shown.
	 */
	public void hideSeePassword()
	{
		if (see_password != null)
		{
			see_password.setVisibility(View.GONE);
			see_password.setImageResource(R.drawable.pass_close_eys);
		}
		if (et_userpassword != null)
		{
			et_userpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	@SuppressLint("WrongConstant")
	private void initView()
	{
		save_password_layout = findViewById(R.id.save_password_layout);
		// Toggles the persisted save-password flag. The icon is set from the old value before it
		// is flipped, so it shows the new state. loginMainMethod reads this flag to decide whether
		// the password is stored.
		save_password_layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				boolean shouldSavePassword = WeaverApplication.mPref.getBoolean(
						"shouldSavePassword", false);
				if (shouldSavePassword)
				{
					save_password_image.setImageResource(R.drawable.chat_item_select_off);
				}
				else
				{
					save_password_image.setImageResource(R.drawable.chat_item_select_on);
				}
				WeaverApplication.mPref.edit().putBoolean("shouldSavePassword",
						!shouldSavePassword).commit();
			}
		});
		save_password_text = (TextView) findViewById(R.id.save_password_text);
		save_password_image = (ImageView) findViewById(R.id.save_password_image);
		// Initial checkbox icon reflects the persisted flag so it matches what the next login will
		// do.
		boolean shouldSavePassword = WeaverApplication.mPref.getBoolean(
				"shouldSavePassword", false);
		if (shouldSavePassword)
		{
			save_password_image.setImageResource(R.drawable.chat_item_select_on);
		}
		else
		{
			save_password_image.setImageResource(R.drawable.chat_item_select_off);
		}
		mLanguageBeanList = new ArrayList<>();
		mMultiLanguageText = (TextView) findViewById(R.id.login_multiLanguage_text);
		if (mIsOpenMultiLanguage)
		{
			mMultiLanguageText.setVisibility(View.VISIBLE);
		}
		else
		{
			mMultiLanguageText.setVisibility(View.GONE);
		}
		mMultiLanguageText.setText(LanguageUtil.getText(context, "language"));
		mMultiLanguageText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the current server so the picker can load that server's languages; the
				// result returns through CHANGE_LANGUAGE_REQUEST_CODE.
				Intent intent = new Intent(context, ChangeLanguageFromInternetActivity.class);
				intent.putExtra("isFromLoginActivity", true);
				intent.putExtra("server", server);
				startActivityForResult(intent, CHANGE_LANGUAGE_REQUEST_CODE);

			}
		});

		MessageService.getInstance().setHasConnectedOnce(false);
		et_username = (EditText) findViewById(R.id.et_username);
		et_username.setHint(LanguageUtil.getText(context, "user"));

		et_userpassword = (EditText) findViewById(R.id.et_userpassword);
		et_userpassword.setHint(LanguageUtil.getText(context, "password"));

		KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		relakey = (RelativeLayout) findViewById(R.id.relakey);
		// Custom in-app keyboard bound to the password field. This activity is passed as its
		// KeyBoardListener, whose onDo starts a login.
		final KeyboardUtil keyboardUtil = new KeyboardUtil(LoginActivity.this, et_userpassword, keyboardView, relakey,
				this);
		// Touching the password field shows the custom keyboard panel and raises the layout.
		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		et_userpassword.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				relakey.setVisibility(View.VISIBLE);
				// loginRelativeLayout is assigned further down in initView; this listener only
				// runs on a later touch, so by then it is set.
				loginRelativeLayout.setKeyBoardUp();
				keyboardUtil.showKeyboard();
				return false;
			}
		});

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		rel_login_root = (RelativeLayout) findViewById(R.id.rel_login_root);
		// Tapping the background hides both keyboards. A detached placeholder View stands in when
		// nothing has focus, so getWindowToken is never called on null.
		rel_login_root.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					final View view = getCurrentFocus() == null ? new View(LoginActivity.this) : getCurrentFocus();
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					keyboardUtil.hideKeyboard();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// Gaining focus dismisses the system keyboard so only the custom one shows; losing focus
		// hides the custom panel and lowers the layout again.
		et_userpassword.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				try
				{
					if (hasFocus)
					{
						imm.hideSoftInputFromWindow(et_userpassword.getWindowToken(), 0);
						et_userpassword.setTextIsSelectable(true);
					}
					else
					{
						relakey.setVisibility(View.GONE);
						loginRelativeLayout.setKeyBoardDown();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		loginRelativeLayout = (ResizeLayout) findViewById(R.id.loginRelativeLayout);
		loginRelativeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener()
		{
			@Override
			public void OnResize(int w, int h, int oldw, int oldh)
			{
			}
		});
		// Stops the system keyboard from opening for the password field, leaving the custom
		// keyboard as its only input.
		hideSoftInputMethod(et_userpassword);
		// 通过该方法对当前EditText设置不弹出系统键盘
		et_username.addTextChangedListener(textWatcher);
		// The clear-all button is visible only while the username field has focus; INVISIBLE keeps
		// its space so the row does not shift.
		et_username.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				try
				{
					if (hasFocus)
					{
						if (clearAllButton != null)
						{
							clearAllButton.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (clearAllButton != null)
						{
							clearAllButton.setVisibility(View.INVISIBLE);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		et_userpassword.addTextChangedListener(textWatcher);
		et_logincode = (EditText) findViewById(R.id.et_logincode);
		et_logincode.setHint(LanguageUtil.getText(context, "verify_code"));

		server_edit = (EditText) findViewById(R.id.server_edit);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setText(LanguageUtil.getText(context, "login"));



		// Prefills from the saved account in the config. Coming from the pattern check, the saved
		// password is wiped instead of shown.
		if (WeaverApplication.config != null && WeaverApplication.config.contacts != null)
		{
			et_username.setText(WeaverApplication.config.contacts.loginId);
			if (!isFromCheckPattern)
			{
				isSelectFromServer = true;
				hideSeePassword();
				et_userpassword.setText(WeaverApplication.config.contacts.password);
			}
			else
			{
				try
				{
					deletePsw();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		ll_main = findViewById(R.id.ll_main);
		tv_change_server = (TextView) findViewById(R.id.tv_change_server);
		tv_change_server.setText(LanguageUtil.getText(context, "switching_server"));
		tv_change_server.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(LoginActivity.this, ServerActivity.class);
				intent.putExtra("isFromLogin", true);
				startActivityForResult(intent, LoginActivity.LOGINTOSERVER);
			}
		});
		addLayoutListener(ll_main, btn_login);

		btn_login.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doLogin();
			}
		});

		verty_image = (ImageView) findViewById(R.id.verty_image);
		// Tapping the captcha loads a new image under a fresh key, and that key is the one sent
		// with the next login.
		verty_image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				udid = ActivityUtil.getUid();
				String url = server + "/captcha?key=" + udid;
				Glide.with(LoginActivity.this).load(url).into(verty_image);
			}
		});

		see_password = (ImageView) findViewById(R.id.see_password);
		see_password.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cursor position is taken first because changing the input type resets the
				// selection; it is restored after the swap.
				int length = et_userpassword.getSelectionStart();
				// When the type is exactly the bare password variation, it switches to class text
				// plus password variation with the closed-eye icon; any other type switches to the
				// bare variation with the open-eye icon.
				if (et_userpassword.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD)
				{
					et_userpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					see_password.setImageResource(R.drawable.pass_close_eys);
				}
				else
				{
					et_userpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					see_password.setImageResource(R.drawable.pass_open_eys);
				}
				try
				{
					// The icon change drops any tint, so the server's function colour is applied
					// again.
					see_passwordClick();
					Selection.setSelection(et_userpassword.getText(), length);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		tv_new_register = (TextView) findViewById(R.id.tv_new_register);
		tv_new_register.setText(LanguageUtil.getText(this, "new_registration"));
		tv_new_register.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// Mode 0 opens registration; the forgotten-password path below passes 1 to the
					// same activity.
					RegisterActivity.enter(LoginActivity.this, 0, server);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		tv_find_password = (TextView) findViewById(R.id.tv_find_password);
		tv_find_password.setText(LanguageUtil.getText(this, "forget_password"));
		tv_find_password.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					// A configured custom retrieval page opens in a WebView; otherwise the
					// built-in flow opens in mode 1.
					if (StringUtil.isNotEmpty(WeaverApplication.config.custom_retrieve_page))
					{
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("title", LanguageUtil.getText(LoginActivity.this, "forget_password"));
						intent.putExtra("url", WeaverApplication.config.custom_retrieve_page);
						startActivity(intent);
					}
					else
					{
						RegisterActivity.enter(LoginActivity.this, 1, server);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		verty_layout = findViewById(R.id.verty_layout);
		logincode_line = findViewById(R.id.logincode_line);
		login_foot_txt = (TextView) findViewById(R.id.tev_login_foot);
		img_login_bg = (ImageView) findViewById(R.id.img_login_bg);

		ll_default_logo = (LinearLayout) findViewById(R.id.ll_default_logo);
		ll_logo_server = (LinearLayout) findViewById(R.id.ll_logo_server);
		img_login_logo = (ImageView) findViewById(R.id.img_login_logo);
		view_divider_pas = findViewById(R.id.view_divider_pas);
		img_user = (ImageView) findViewById(R.id.img_user);
		img_password = (ImageView) findViewById(R.id.img_password);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		view_shadow = findViewById(R.id.view_shadow);
		tev_default_wel = (TextView) findViewById(R.id.tev_default_wel);
		img_server_small = (ImageView) findViewById(R.id.img_server_small);
		img_server_large = (ImageView) findViewById(R.id.img_server_large);
		rel_bottom_parent = findViewById(R.id.rel_bottom_parent);

		clearAllButton = (ImageView) findViewById(R.id.clearAllButton);
		clearAllButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (et_username != null)
				{
					et_username.setText("");
				}
			}
		});

		cannot_login = findViewById(R.id.cannot_login);
		agress_tip_text = (TextView) findViewById(R.id.agress_tip_text);
		agress_tip_image = (ImageView) findViewById(R.id.agress_tip_image);
		agress_tip_layout = (View) findViewById(R.id.agress_tip_layout);
	}

	/**
	 * Builds the privacy-agreement row and decides whether the real login button or the
	 * cannot_login placeholder shows. The row appears only when enable_login is exactly "1". When
	 * login_check is not "1", agreement is forced to login_default and taps on the checkbox are
	 * ignored. Example: login_check "0" with login_default "1" stores true, so the button shows
	 * and the box stays checked.
	 */
	private void updatePrivacyView(final PrivacyInfo privacyInfo)
	{
		if (privacyInfo != null)
		{
			try
			{
				if ("1".equals(privacyInfo.enable_login))
				{
					agress_tip_layout.setVisibility(View.VISIBLE);
					// An unparsable colour throws from Color.parseColor; the inner catch keeps the
					// default colours and the rest of the row still builds.
					if (StringUtil.isNotEmpty(privacyInfo.login_color))
					{
						try
						{
							agress_tip_text.setTextColor(Color.parseColor(privacyInfo.login_color));
							agress_tip_image.setColorFilter(Color.parseColor(privacyInfo.login_color));
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (StringUtil.isEmpty(privacyInfo.login_txt))
					{
						agress_tip_text.setText(LanguageUtil.getText(context, "privacy_tip"));
					}
					else
					{
						agress_tip_text.setText(privacyInfo.login_txt);
					}
					// The privacy page opens for a result, so its agree or disagree choice returns
					// through LOGINTOPRIVACY.
					agress_tip_text.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(context, WebViewActivity.class);
							intent.putExtra("server", server);
							if (StringUtil.isNotEmpty(privacyInfo.login_link))
							{
								intent.putExtra("url", privacyInfo.login_link);
							}
							else
							{
								intent.putExtra("url", "https://policy.example/privacy.html");
							}
							startActivityForResult(intent, LOGINTOPRIVACY);
						}
					});
					agress_tip_image.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (!"1".equals(privacyInfo.login_check))
							{
								return;
							}
							// An enableCheck of "0" from the privacy page locks the checkbox in
							// its current state.
							if ("0".equals(privacyStatueControl.enableCheck))
							{
								return;
							}
							// Toggling swaps between the login button and the cannot_login
							// placeholder, so the button is only reachable while agreed.
							if (isAgressPrivacy(server, false))
							{
								setAgreePrivacy(server, false);
								agress_tip_image.setImageResource(R.drawable.chat_item_select_off);
								cannot_login.setVisibility(View.VISIBLE);
								btn_login.setVisibility(View.GONE);
							}
							else
							{
								setAgreePrivacy(server, true);
								agress_tip_image.setImageResource(R.drawable.chat_item_select_on);
								cannot_login.setVisibility(View.GONE);
								btn_login.setVisibility(View.VISIBLE);
							}
						}
					});
					// The placeholder only explains why login is blocked; the dialog's confirm
					// button does nothing beyond closing.
					cannot_login.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (!isAgressPrivacy(server, false))
							{
								AlertDialog alertDialog = new AlertDialog(LoginActivity.this).builder();
								if (StringUtil.isNotEmpty(privacyInfo.login_tips))
								{
									alertDialog.setMsg(privacyInfo.login_tips);
								}
								else
								{
									alertDialog.setMsg(getString(R.string.sure_privacy));
								}
								alertDialog.setPositiveButton(getString(R.string.sure), new OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
									}
								});
								alertDialog.setCancelable(false);
								alertDialog.show();
							}
						}
					});
					// Without a user-controlled checkbox, the stored state is overwritten with
					// login_default on every refresh.
					if (!"1".equals(privacyInfo.login_check))
					{
						setAgreePrivacy(server, "1".equals(privacyInfo.login_default));
					}
					// The default passed here applies only when this server has no entry in
					// privacyMap yet.
					if (isAgressPrivacy(server, "1".equals(privacyInfo.login_default)))
					{
						agress_tip_image.setImageResource(R.drawable.chat_item_select_on);
						cannot_login.setVisibility(View.GONE);
						btn_login.setVisibility(View.VISIBLE);
					}
					else
					{
						agress_tip_image.setImageResource(R.drawable.chat_item_select_off);
						cannot_login.setVisibility(View.VISIBLE);
						btn_login.setVisibility(View.GONE);
					}
				}
				else
				{
					agress_tip_layout.setVisibility(View.GONE);
					cannot_login.setVisibility(View.GONE);
					btn_login.setVisibility(View.VISIBLE);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Guards against starting a second settings fetch while one is in flight, for example on a
	 * quick pause and resume; both callbacks reset it.
	 */
	private boolean isGettingFromServer = false;

	@Override
	protected void onResume()
	{
		super.onResume();
		if (shouldRequestServerSetting)
		{
			getSettingFromSercer(server);
		}
	}

	/**
	 * Fetches path + "/passport/getsetting?em_client_type=3" and copies its flags into
	 * WeaverApplication.config. Most flags are true only for an exact "1"; app_call_btn_mode_open
	 * needs "2". A non-"0" errcode throws ServerMessageException with text like "msg:1001", which
	 * sends control to the exception callback. The full JSON is also parsed into SettingInfo,
	 * cached per server, and privacyInfo is rebuilt.
	 */
	private void getSettingFromSercer(final String path)
	{
		if (isGettingFromServer)
		{
			return;
		}
		isGettingFromServer = true;
		EMobileTask.doAsync(LoginActivity.this, null, null, new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				String url = path + "/passport/getsetting?em_client_type=3";
				JSONObject settingJO = OkHttpHelper.getInstance(LoginActivity.this).getAndGetJson(url);
				String errcode = ActivityUtil.getDataFromJson(settingJO, "errcode");
				if (!"0".equals(errcode))
				{
					String errmsg = ActivityUtil.getDataFromJson(settingJO, "errmsg");
					errmsg = errmsg + ":" + errcode;
					throw new ServerMessageException(errmsg);
				}

				// The server address is set first because the SettingInfo cache written below is
				// keyed by getServerAddress.
				WeaverApplication.application.setServerAddress(path);
				WeaverApplication.config.enable_register = "1".equals(ActivityUtil.getDataFromJson(settingJO, "enable_register"));
				WeaverApplication.config.enable_retrieve = "1".equals(ActivityUtil.getDataFromJson(settingJO, "enable_retrieve"));
				WeaverApplication.config.custom_retrieve_page = ActivityUtil.getDataFromJson(settingJO, "custom_retrieve_page");
				// 登录验证码
				WeaverApplication.config.enable_login_captcha = "1".equals(ActivityUtil.getDataFromJson(settingJO, "enable_login_captcha"));

				// 注册验证码
				WeaverApplication.config.enable_register_captcha = "1".equals(ActivityUtil.getDataFromJson(settingJO, "enable_register_captcha"));
				// 短信验证码
				WeaverApplication.config.enable_sms_captcha = "1".equals(ActivityUtil.getDataFromJson(settingJO, "enable_sms_captcha"));
				WeaverApplication.config.enable_update_baseinfo = "1".equals(ActivityUtil.getDataFromJson(settingJO, "enable_update_baseinfo"));
				WeaverApplication.config.enable_update_password = "1".equals(ActivityUtil.getDataFromJson(settingJO, "enable_update_password"));
				// These fields are read from the nested config_info object, not from the top
				// level.
				JSONObject jo = ActivityUtil.getJSONFromJson(settingJO, "config_info");
				WeaverApplication.config.msg_file_allow_exts = ActivityUtil.getDataFromJson(jo, "msg_file_allow_exts");
				WeaverApplication.config.and_force_update = "1".equals(ActivityUtil.getDataFromJson(jo, "and_force_update"));
				WeaverApplication.config.forbid_virtual = "1".equals(ActivityUtil.getDataFromJson(jo, "forbid_virtual"));
				WeaverApplication.config.face_pos_yaw = "1".equals(ActivityUtil.getDataFromJson(jo, "face_pos_yaw"));
				WeaverApplication.config.and_pre_update = "1".equals(ActivityUtil.getDataFromJson(jo, "and_pre_update"));
				WeaverApplication.config.update_check_android = "1".equals(ActivityUtil.getDataFromJson(settingJO, "update_check_android"));
				WeaverApplication.config.cid = ActivityUtil.getDataFromJson(jo, "cid");
				WeaverApplication.config.app_call_btn_mode_open = "2".equals(ActivityUtil.getDataFromJson(jo, "app_call_btn_mode"));
				WeaverApplication.config.app_call_dial_disable = "1".equals(ActivityUtil.getDataFromJson(jo, "app_call_dial_disable"));
				WeaverApplication.config.video_count_limit = ActivityUtil.getIntegerDataFromJson(jo, "video_count_limit");

				SettingInfo settingInfo = new Gson().fromJson(settingJO.toString(), SettingInfo.class);
				WeaverApplication.settingInfo = settingInfo;
				// The login public key is replaced only when the server supplies one, so an
				// earlier key survives a response without it.
				if (WeaverApplication.settingInfo.getLogin_info() != null && WeaverApplication.settingInfo.getLogin_info().getLogin_public_key() != null)
				{
					WeaverApplication.login_public_key = WeaverApplication.settingInfo.getLogin_info().getLogin_public_key();
				}
				SettingInfoUtil.writeObject(settingInfo, WeaverApplication.application.getServerAddress(), "SettingInfo");

				// A response without privacy_info leaves an empty PrivacyInfo, whose enable_login
				// is unset, so the agreement row is hidden.
				if (settingJO.has("privacy_info"))
				{
					privacyInfo = new PrivacyInfo();
					JSONObject privacy_info_json = ActivityUtil.getJSONFromJson(settingJO, "privacy_info");
					privacyInfo.login_txt = ActivityUtil.getDataFromJson(privacy_info_json, "login_txt");
					privacyInfo.login_link = ActivityUtil.getDataFromJson(privacy_info_json, "login_link");
					privacyInfo.enable_login = ActivityUtil.getDataFromJson(privacy_info_json, "enable_login");
					privacyInfo.login_color = ActivityUtil.getDataFromJson(privacy_info_json, "login_color");
					privacyInfo.about_txt = ActivityUtil.getDataFromJson(privacy_info_json, "about_txt");
					privacyInfo.enable_about = ActivityUtil.getDataFromJson(privacy_info_json, "enable_about");
					privacyInfo.login_check = ActivityUtil.getDataFromJson(privacy_info_json, "login_check");
					privacyInfo.login_default = ActivityUtil.getDataFromJson(privacy_info_json, "login_default");
					privacyInfo.login_tips = ActivityUtil.getDataFromJson(privacy_info_json, "login_tips");
					privacyInfo.about_link = ActivityUtil.getDataFromJson(privacy_info_json, "about_link");
				}
				else
				{
					privacyInfo = new PrivacyInfo();
				}
				return true;
			}
		}, new Callback<Boolean>()
		{
			@Override
			public void onCallback(Boolean aBoolean)
			{
				// Both flags are cleared even when the task returns false, so onResume will not
				// fetch again after one completed attempt.
				isGettingFromServer = false;
				shouldRequestServerSetting = false;
				if (aBoolean)
				{
					// The activity may have been destroyed while the request ran; views are only
					// touched while it is alive.
					if (!ActivityUtil.isActivityDestory(LoginActivity.this))
						updateViewFromServer();
					PictureUrlUtil.downloadWelPicture(LoginActivity.this);
				}

				if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.cid))
				{
					if (!ActivityUtil.isActivityDestory(LoginActivity.this))
						updateDataFromServer(WeaverApplication.config.cid,true);
				}
			}
		}, new Callback<Exception>()
		{
			@Override
			public void onCallback(Exception e)
			{
				isGettingFromServer = false;
			}
		});
	}

	private void selectLanguage(String language)
	{
		LocalManageUtil.saveSelectLanguage(LoginActivity.this, language);
	}

	private void doLogin()
	{
		// Only an exact "0" for enable_login skips the check; otherwise agreement comes from
		// privacyMap, falling back to login_default.
		boolean isAgress = isAgressPrivacy(server, "1".equals(privacyInfo.login_default));
		if ("0".equals(privacyInfo.enable_login) || isAgress)
		{
			Dialog cancelableDialog = ActivityUtil.createLoadingDialog(this, LanguageUtil.getText(this, "loging"));
			if (cancelableDialog != null)
			{
				cancelableDialog.show();
			}
			relakey.setVisibility(View.GONE);
			loginRelativeLayout.setKeyBoardDown();
			//清除上次 登入所保留的数据  缓存的会话列表
			try
			{
				// Drops the cached conversation list and writes a null pull stamp, so the next
				// account does not start from the previous account's conversations.
				if (RongContext.getInstance() != null && RongContext.getInstance().conversationCacheData != null && !RongContext.getInstance().conversationCacheData.isEmpty())
					RongContext.getInstance().conversationCacheData.clear();
				ObjectToFile.writeObject(context, "", "pull_conversations_stamp", null);
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
			String url = server + "/passport/login";
			final String name = et_username.getText().toString();
			final String password = et_userpassword.getText().toString();
			final String verific = et_logincode.getText().toString();
			// Checks run in order: name, then password, then the captcha only when
			// enable_login_captcha is set. Each failure closes the loading dialog before showing
			// its toast.
			if (StringUtil.isEmpty(name))
			{
				cancelableDialog.dismiss();
				ActivityUtil.DisplayToast(this, "账号不能为空");
				return;
			}
			else if (StringUtil.isEmpty(password))
			{
				cancelableDialog.dismiss();
				ActivityUtil.DisplayToast(this, "密码不能为空");
				return;
			}
			else
			{
				if (WeaverApplication.config.enable_login_captcha && StringUtil.isEmpty(verific))
				{
					cancelableDialog.dismiss();
					ActivityUtil.DisplayToast(this, "验证码不能为空");
					return;
				}
			}


			// Instead of logging in directly, this refreshes settings and the language list first;
			// loginMainMethod runs only after language data is settled.
			getListFromServer(url, name, password, verific, cancelableDialog);

		}
		else
		{
			AlertDialog alertDialog = new AlertDialog(this).builder();
			if (StringUtil.isNotEmpty(privacyInfo.login_tips))
			{
				alertDialog.setMsg(privacyInfo.login_tips);
			}
			else
			{
				alertDialog.setMsg(getString(R.string.sure_privacy));
			}
			alertDialog.setPositiveButton(getString(R.string.sure), new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closing the privacy reminder also hides the custom keyboard, so the checkbox
					// below it can be reached.
					relakey.setVisibility(View.GONE);
					loginRelativeLayout.setKeyBoardDown();
				}
			});
			alertDialog.setCancelable(false);
			alertDialog.show();
		}


	}

	/**
	 * The background step posts name, password, udid and captcha through WeaverUtil.Login. When
	 * errcode is "0" it stores the token, builds the Contacts, saves the config and prepares
	 * per-user storage, then returns true. Otherwise it hands the response to
	 * SsoLoginUtil.toBindDevice, keeps errmsg and returns false. The result callback then routes
	 * to face verification or toMain; the exception callback shows the error and reloads the
	 * captcha.
	 */
	private void loginMainMethod(final String url, final String name, final String password, final String verific, final Dialog cancelableDialog)
	{
		EMobileTask.doAsync(LoginActivity.this, null, LanguageUtil.getText(LoginActivity.this, "loging"),
				new Callable<Boolean>()
				{
					@Override
					public Boolean call() throws Exception
					{
						try
						{
							// Closes the IM database from any earlier session before the user id,
							// and so the database name, can change.
							RongIM_DBHelper.getRongIM_DBHelper().closeSQLiteDB();
						} catch (Exception e3)
						{
							e3.printStackTrace();
						}
						boolean saveStatus = WeaverApplication.mPref.getBoolean(
								"shouldSavePassword", false);

						// Reset before each attempt so face flags from a previous response cannot
						// route this login.
						face_login = false;
						face_hasset = true;
						JSONObject json = WeaverUtil.Login(LoginActivity.this, url,
								name, password, udid, verific);
						String result = ActivityUtil.getDataFromJson(json, "errcode");
						if ("0".equals(result))
						{
							face_login = "1".equals(ActivityUtil.getDataFromJson(json, "face_login"));
							// face_hasset counts as true unless the server sends exactly "0".
							face_hasset = "0".equals(ActivityUtil.getDataFromJson(json, "face_hasset")) ? false : true;

							String access_token = ActivityUtil.getDataFromJson(json, "access_token");
							OkHttpHelper.getInstance(LoginActivity.this).setAccess_token(access_token);
							Contacts contacts = new Contacts();

							contacts.operationLogId = ActivityUtil.getDataFromJson(json, "operationLogId");
							contacts.gender = ActivityUtil.getDataFromJson(json, "gender");
							contacts.nickName = ActivityUtil.getDataFromJson(json, "base_nick_name");
							contacts.mobile = ActivityUtil.getDataFromJson(json, "mobile");
							contacts.avatar = ActivityUtil.getDataFromJson(json, "avatar");
							contacts.userName = ActivityUtil.getDataFromJson(json, "base_user_name");
							contacts.userId = ActivityUtil.getDataFromJson(json, "base_user_id");
							contacts.email = ActivityUtil.getDataFromJson(json, "email");
							contacts.birthday = ActivityUtil.getDataFromJson(json, "birthday");
							contacts.work_status_icon = ActivityUtil.getDataFromJson(json, "work_cond_icon");
							contacts.work_status_text = ActivityUtil.getDataFromJson(json, "work_cond_txt");
							contacts.loginId = name;
							// The password is kept only when the save-password checkbox is on;
							// otherwise an empty string is stored.
							contacts.password = (saveStatus) ? password : "";
							contacts.server = server;
							String face_biopsy = ActivityUtil.getDataFromJson(json, "face_biopsy");
							WeaverApplication.application.setBaseUserId(contacts.userId);
							WeaverApplication.application.setCurrentUserName(contacts.userName);
							// The config built from getsetting is captured before the saved file
							// is read. It becomes the config only when no file exists yet; a saved
							// file replaces it whole.
							Config fetched = WeaverApplication.config;
							try
							{
								WeaverApplication.config = (Config) ObjectToFile.readObject(LoginActivity.this, "config", null);
								if (WeaverApplication.config == null)
								{
									// 还没有保存过配置：沿用刚从服务器取到的设置（getsetting）
									WeaverApplication.config = fetched != null ? fetched : new Config();
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							// Contacts, token and face_biopsy are written onto whichever config
							// won, and that config is then saved back to the file.
							WeaverApplication.config.contacts = contacts;
							WeaverApplication.config.msg_token = access_token;
							WeaverApplication.config.face_biopsy = "0".equals(face_biopsy) ? false : true;
							ObjectToFile.writeObject(LoginActivity.this, WeaverApplication.config, "config", null);
							//缓存皮肤的信息
							String theme_url = server + "/api/theme/client/get?client_type=3";
							WeaverUtil.cacheServerConfigData(context, server, theme_url);

							//生成融云cookie
							RongIM.getSwToken(server);

							//改名的时候需要注意checkshudb的数据库名字
							final String dbname = (server + contacts.userId).replace(".", "").replace("/", "")
									.replace(":", "").replace("https", "").replace("http", "");
							EM_DataBase.checkSHUDB(LoginActivity.this, dbname);
							String accountId = server;
							if (accountId.endsWith("/emp"))
							{
								try
								{

									accountId = accountId.substring(0, accountId.lastIndexOf("/emp"));
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							CommonSqlHelper.getHelper().insertAccountHistory(context, accountId, name, (saveStatus) ? password : "");

							return true;
						}
						else
						{
							SsoLoginUtil.toBindDevice(json);
							errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
						}

						return false;
					}

				}, new Callback<Boolean>()
				{
					@Override
					public void onCallback(Boolean result)
					{
						if (result)
						{
							WeaverApplication.application.setCurrentUserName(name);
							// Face login with a face already enrolled goes straight to
							// verification. Without one, the enrolment-and-verify screen runs
							// first, and its success opens verification through
							// CONECTIONFACEVERTIFY.
							if (face_login)
							{
								if (face_hasset)
								{
									//人脸登录
									ActivityUtil.openFaceVertify(LoginActivity.this, FACEVERTIFY, null, 0, 0);
								}
								else
								{
									//登录后校验人脸
									ActivityUtil.openConectionFaceVertify(LoginActivity.this, CONECTIONFACEVERTIFY, null, 0, 0);
								}
							}
							else
							{
								toMain();
							}
						}
						else
						{
							ActivityUtil.DisplayToast(LoginActivity.this, errmsg);

							// After a failure the captcha is reloaded under a new key, so the
							// retry sends a key that matches the image shown.
							if (!ActivityUtil.isActivityDestory(LoginActivity.this))
							{
								udid = ActivityUtil.getUid();
								String url = server + "/captcha?key=" + udid;
								Glide.with(LoginActivity.this).load(url).into(verty_image);
							}
						}
						try
						{
							if (cancelableDialog != null)
							{
								cancelableDialog.dismiss();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, new Callback<Exception>()
				{
					@Override
					public void onCallback(Exception e)
					{
						// Errors are only shown while the activity is alive; the dialog is
						// dismissed either way so it cannot stay on screen.
						if (!ActivityUtil.isActivityDestory(LoginActivity.this))
						{
							ExceptionWorkAndToast.ExceptionToast(LoginActivity.this, e);

							if (!ActivityUtil.isActivityDestory(LoginActivity.this))
							{
								udid = ActivityUtil.getUid();
								String url = server + "/captcha?key=" + udid;
								Glide.with(LoginActivity.this).load(url).into(verty_image);
							}
						}
						if (cancelableDialog != null)
						{
							cancelableDialog.dismiss();
						}
					}
				}, false, false);
	}

	private void toMain()
	{
		// An exact "0" means no agreement was required, so nothing is recorded; otherwise
		// agreement becomes app-wide for this server and onCreate reads it next time.
		if (!"0".equals(privacyInfo.enable_login))
		{
			ActivityUtil.setAgreePrivacyAllOver(server, true);
		}
		WeaverApplication.mPref.edit().putBoolean("isLogOut", false).commit();
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		if (isformbrower)
		{
			intent.putExtra("share_form_brower", formBrowerBundle);
		}

		intent.putExtra("server", server);
		intent.putExtra("isFromLoginActivity", true);
		startActivity(intent);
		// Finishing removes the login screen, so Back from the main screen does not return here.
		finish();
	}

	private String mLastSelectLanguageTag;
	private HashMap<String, String> mMultiLanguageHashMap;

	/**
	 * Maps the system locale to a language tag. zh_CN needs an exact Locale.CHINA match, zh_TW
	 * needs both language and country, and any English locale gives "en". Everything else falls
	 * back to "zh_CN". Example: en_GB gives "en", fr_FR gives "zh_CN".
	 */
	private String getSystemLanguageTag()
	{
		String language_zh_CN = "zh_CN";

		final Locale finalLocale = LocalManageUtil.getSystemLocale(context);
		LogUtils.showErrorLog("jdoe", "LoginActivity的getSystemLanguageTag()的systemLocale值:===" + finalLocale);
		LogUtils.showErrorLog("jdoe", "LoginActivity的getSystemLanguageTag()的systemLocale值:===" + finalLocale.toString());
		if (Locale.CHINA.equals(finalLocale)) {
			return language_zh_CN;
		} else if (Locale.TAIWAN.getLanguage().equals(finalLocale.getLanguage()) && Locale.TAIWAN.getCountry().equals(finalLocale.getCountry())) {
			return "zh_TW";
		} else if (Locale.ENGLISH.getLanguage().equals(finalLocale.getLanguage())) {
			return "en";
		}

		return "zh_CN";
	}

	/**
	 * 服务端语言列表为空时，按系统语言获取语言明细，成功后再登录
	 */
	private void getLanguageListIsNullData(final String url, final String name, final String password, final String verific, final Dialog cancelableDialog)
	{
		clearMultiLanguageCacheData();
		final String language_Tag = getSystemLanguageTag();
		try
		{
			EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "processing"), new Callable<String>()
			{
				@Override
				public String call() throws Exception
				{
					// This local url shadows the parameter; the callback below still passes the
					// parameter, the login URL, to loginMainMethod.
					String url = WeaverApplication.application.getServerAddress() + "/api/lang/client/detail?client_type=3&lang_tag=" + language_Tag + "&version=";
					JSONObject json_str = null;
					json_str = OkHttpHelper.getInstance(context).getAndGetJson(url);
					String errcode = ActivityUtil.getDataFromJson(json_str, "errcode");
					// The saved language version is blanked before errcode is checked, so it is
					// cleared whether or not the fetch succeeds.
					SPUtil.getInstance(context).saveCurrentLanguageVersion("");
					if ("0".equals(errcode))
					{
						String lang_detail = ActivityUtil.getDataFromJson(json_str, "lang_detail");
						saveMultiLanguageCacheData(lang_detail);
						return SELECT_MULTILANGUAGE_SUCCESS;
					}
					else
					{
						clearMultiLanguageCacheData();
						return "";
					}
				}
			}, new Callback<String>()
			{
				@Override
				public void onCallback(String result)
				{
					if (SELECT_MULTILANGUAGE_SUCCESS.equals(result))
					{

						//保存用户选择的多语言标识tag
						selectLanguage(language_Tag);
						LogUtils.showErrorLog("jdoe", "LoginActivity的getLanguageListIsNullData的回调中" + language_Tag);
						loginMainMethod(url, name, password, verific, cancelableDialog);
					}
					else
					{
						Toast.makeText(context, "语言明细接口返回失败，请稍后再尝试登陆", Toast.LENGTH_SHORT).show();
						if (cancelableDialog != null)
							cancelableDialog.dismiss();
					}
				}
			}, new Callback<Exception>()
			{
				@Override
				public void onCallback(Exception e)
				{
					ExceptionWorkAndToast.ExceptionToast(context, e);
					if (cancelableDialog != null)
						cancelableDialog.dismiss();
				}
			}, false, true);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * 从语言列表中得到默认语言的lang_tag，没有默认语言则取列表第0个
	 */
	private void getDefaultLanguageData(final String url, final String name, final String password, final String verific, final Dialog cancelableDialog)
	{
		clearMultiLanguageCacheData();
		String defLanguageTag = "";
		if (mLanguageBeanList != null && mLanguageBeanList.size() > 0)
		{
			//首先获取是否有默认语言
			for (LanguageBean languageBean : mLanguageBeanList)
			{
				if (languageBean != null)
				{
					String isDefault = languageBean.isdefault;
					if ("1".equals(isDefault))
					{
						defLanguageTag = languageBean.lang_tag;
					}
				}
			}
			final String finalDefLanguageTag = TextUtils.isEmpty(defLanguageTag) ? mLanguageBeanList.get(0).lang_tag : defLanguageTag;
			try
			{
				LogUtils.showErrorLog("jdoe", "LoginActivity的getDefaultLanguageData()的finalDefLanguageTag:===" + finalDefLanguageTag);
				EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "processing"), new Callable<String>()
				{
					@Override
					public String call() throws Exception
					{
						String url = WeaverApplication.application.getServerAddress() + "/api/lang/client/detail?client_type=3&lang_tag=" + finalDefLanguageTag + "&version=";
						JSONObject json_str = null;
						json_str = OkHttpHelper.getInstance(context).getAndGetJson(url);
						String errcode = ActivityUtil.getDataFromJson(json_str, "errcode");
						SPUtil.getInstance(context).saveCurrentLanguageVersion("");
						if ("0".equals(errcode))
						{
							String lang_detail = ActivityUtil.getDataFromJson(json_str, "lang_detail");
							saveMultiLanguageCacheData(lang_detail);
							return SELECT_MULTILANGUAGE_SUCCESS;
						}
						else
						{
							clearMultiLanguageCacheData();
							return "";
						}
					}
				}, new Callback<String>()
				{
					@Override
					public void onCallback(String result)
					{
						if (SELECT_MULTILANGUAGE_SUCCESS.equals(result))
						{
							//保存用户选择的多语言标识tag
							selectLanguage(finalDefLanguageTag);
							LogUtils.showErrorLog("jdoe", "LoginActivity的getDefaultLanguageData的回调中finalDefLanguageTag" + finalDefLanguageTag);
							loginMainMethod(url, name, password, verific, cancelableDialog);
						}
						else
						{
							Toast.makeText(context, "语言明细接口返回失败，请稍后再尝试登陆", Toast.LENGTH_SHORT).show();
							if (cancelableDialog != null)
								cancelableDialog.dismiss();
						}
					}
				}, new Callback<Exception>()
				{
					@Override
					public void onCallback(Exception e)
					{
						ExceptionWorkAndToast.ExceptionToast(context, e);
						if (cancelableDialog != null)
							cancelableDialog.dismiss();
					}
				}, false, false);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties both the saved file and the in-memory map; both language-detail paths call this
	 * before fetching a new language.
	 */
	private void clearMultiLanguageCacheData()
	{
		ObjectToFile.writeObjectInMultiLanguage(context, "", "langDetailList", "");
		if (mMultiLanguageHashMap != null)
		{
			mMultiLanguageHashMap.clear();
		}
	}

	private void saveMultiLanguageCacheData(String lang_detail)
	{
		//把切换多语言通过接口获取的明细列表，用来封装后保存到缓存里，
		//注意，①：刚切换完多语言是应该实时得把下面两步得到的键值对更新到mMultiLanguageHashMap里
		//②：切换多语言时要清空mMultiLanguageHashMap因为切换了不同的语言要删除上一种语言的数据
		ObjectToFile.writeObjectInMultiLanguage(context, lang_detail.toString(), "langDetailList", "");
		// putAll overwrites matching keys, so entries from the new language replace old ones under
		// the same key.
		Map<String, String> multiLanguageMaps = LanguageUtil.getMapForJson(lang_detail);
		if (multiLanguageMaps != null && multiLanguageMaps.size() > 0)
		{
			if (mMultiLanguageHashMap != null)
			{
				mMultiLanguageHashMap.putAll(multiLanguageMaps);//把以前的和切换的列表的键值全添加到mMultiLanguageHashMap里，覆盖刷新
			}
		}
	}


	/**
	 * Reports whether the last chosen tag is still in the server's list; callers check first that
	 * the tag is non-empty, since equals is called on it.
	 */
	private boolean isHaveInLanguageList()
	{
		if (mLanguageBeanList != null && mLanguageBeanList.size() > 0)
		{
			for (LanguageBean languageBean : mLanguageBeanList)
			{
				if (mLastSelectLanguageTag.equals(languageBean.lang_tag))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * With no saved tag, the default language is fetched. With a saved tag still offered and
	 * cached details present, login goes ahead without fetching. A tag dropped from the list, or
	 * lost details, triggers a fetch of the default.
	 */
	private void defaultLanguageFromServer(final String url, final String name, final String password, final String verific, final Dialog cancelableDialog)
	{
		LogUtils.showErrorLog("jdoe", "LoginActivity的defaultLanguageFromServer()的mLastSelectLanguageTag:===" + mLastSelectLanguageTag);
		if (TextUtils.isEmpty(mLastSelectLanguageTag))
		{
			getDefaultLanguageData(url, name, password, verific, cancelableDialog);
		}
		else
		{  //如果不是切换成一样的语言先去对比当前选中的语言是否在返回的列表里面丢失了
			String langDetailData = "";
			try
			{
				langDetailData = (String) ObjectToFile.readObjectInMultiLanguage(context, "langDetailList", "");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			if (isHaveInLanguageList() && !TextUtils.isEmpty(langDetailData))
			{
				//如果有,切没丢失语言明细
				loginMainMethod(url, name, password, verific, cancelableDialog);
			}
			else
			{
				//明列丢失 则重新获取
				getDefaultLanguageData(url, name, password, verific, cancelableDialog);
			}
		}
	}

	/**
	 * Fetches getsetting again at login time to refresh SettingInfo, the login public key and the
	 * language list; the same errcode rule throws ServerMessageException. The callback goes to
	 * defaultLanguageFromServer when languages exist, otherwise to the system-language path.
	 */
	private void getListFromServer(final String url, final String name, final String password, final String verific, final Dialog cancelableDialog)
	{
		// Cleared before the async step so languages from a previous attempt cannot mix with this
		// response.
		mLanguageBeanList.clear();
		EMobileTask.doAsync(LoginActivity.this, null, LanguageUtil.getText(LoginActivity.this, "vertify_server"), new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				String url = server + "/passport/getsetting?em_client_type=3";
				JSONObject settingJO = OkHttpHelper.getInstance(LoginActivity.this).getAndGetJson(url);
				String errcode = ActivityUtil.getDataFromJson(settingJO, "errcode");
				if (!"0".equals(errcode))
				{
					String errmsg = ActivityUtil.getDataFromJson(settingJO, "errmsg");
					errmsg = errmsg + ":" + errcode;
					throw new ServerMessageException(errmsg);
				}
				SettingInfo settingInfo = new Gson().fromJson(settingJO.toString(), SettingInfo.class);
				WeaverApplication.settingInfo = settingInfo;
				if (WeaverApplication.settingInfo.getLogin_info() != null && WeaverApplication.settingInfo.getLogin_info().getLogin_public_key() != null)
				{
					WeaverApplication.login_public_key = WeaverApplication.settingInfo.getLogin_info().getLogin_public_key();
				}
				JSONArray lanlistObj = ActivityUtil.getArrDataFromJson(settingJO, "langlist");
				if (lanlistObj != null && lanlistObj.length() > 0)
				{
					SPUtil.getInstance(LoginActivity.this).saveHasOpenedMultiLanguage(true);
					try
					{
						List<LanguageBean> tempList = new ArrayList<>();
						for (int i = 0; i < lanlistObj.length(); i++)
						{
							JSONObject obj = lanlistObj.getJSONObject(i);
							LanguageBean languageBean = new LanguageBean();
							languageBean.lang_name = ActivityUtil.getDataFromJson(obj, "lang_name");
							languageBean.lang_tag = ActivityUtil.getDataFromJson(obj, "lang_tag");
							languageBean.isdefault = ActivityUtil.getDataFromJson(obj, "isdefault");
							languageBean.showorder = ActivityUtil.getDataFromJson(obj, "showorder");
							tempList.add(languageBean);
						}
						// Entries are added only after the whole array parses, so a JSON error
						// midway leaves the list empty and the callback takes the system-language
						// path.
						if (tempList.size() > 0)
						{
							mLanguageBeanList.addAll(tempList);
						}

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					SPUtil.getInstance(LoginActivity.this).saveHasOpenedMultiLanguage(false);
				}
				return true;
			}
		}, new Callback<Boolean>()
		{
			@Override
			public void onCallback(Boolean aBoolean)
			{
				if (mLanguageBeanList != null && mLanguageBeanList.size() > 0)
				{
					defaultLanguageFromServer(url, name, password, verific, cancelableDialog);
				}
				else
				{
					//返回的语言列表为空，按系统语言获取明细
					Toast.makeText(context, "语言明细返回列表为空", Toast.LENGTH_SHORT).show();
					// An empty selection is saved before the system-language tag is chosen and
					// saved on success.
					selectLanguage("");
					LogUtils.showErrorLog("jdoe", "LoginActivity的getListFromServer()的回调中===值为空");
					getLanguageListIsNullData(url, name, password, verific, cancelableDialog);
				}
			}
		}, new Callback<Exception>()
		{
			@Override
			public void onCallback(Exception e)
			{
				ExceptionWorkAndToast.ExceptionToast(LoginActivity.this, e);
				// Any settings failure ends the attempt here, so no login request is sent.
				cancelableDialog.dismiss();
			}
		}, false, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes the custom keyboard panel when it is open; only when the panel is
		// hidden does Back reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && relakey != null && relakey.getVisibility() == View.VISIBLE)
		{
			relakey.setVisibility(View.GONE);
			loginRelativeLayout.setKeyBoardDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置控件不调用系统输入法
	 *
	 * @param e
	 */
	public void hideSoftInputMethod(EditText e)
	{
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		int currentapiVersion = Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentapiVersion >= 16)
		{
			methodName = "setShowSoftInputOnFocus";
		}
		else if (currentapiVersion >= 14)
		{
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null)
		{
			e.setInputType(InputType.TYPE_NULL);
		}
		else
		{
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try
			{
				setShowSoftInputOnFocus = cls.getMethod(methodName,
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(e, false);
			} catch (NoSuchMethodException e1)
			{
				e.setInputType(InputType.TYPE_NULL);
				e1.printStackTrace();
			} catch (IllegalAccessException e2)
			{
				e2.printStackTrace();
			} catch (IllegalArgumentException e3)
			{
				e3.printStackTrace();
			} catch (InvocationTargetException e4)
			{
				e4.printStackTrace();
			}
		}
	}

	/**
	 * Request codes sent with startActivityForResult and matched in onActivityResult; each value
	 * only has to differ from the others.
	 */
	private static final int LOGINTOSERVER = 100;
	private static final int FACEVERTIFY = 3210;

	private LoginInfo loginInfo;

	private static final int LOGINTOPRIVACY = 7247;
	/**
	 * 登录前先进行人脸验证
	 */
	private static final int CONECTIONFACEVERTIFY = 7246;

	private EditText server_edit;
	private View ll_main;

	private RelativeLayout rel_login_root;
	private View view_shadow;
	private TextView tev_default_wel;
	private View rel_bottom_parent;

	private View agress_tip_layout;

	private ImageView agress_tip_image;

	private TextView agress_tip_text;

	/**
	 * In-memory agreement per server address. It lasts only as long as this activity instance and
	 * is seeded in onCreate from the persisted app-wide flag.
	 */
	private Map<String, Boolean> privacyMap = new HashMap<>();

	private PrivacyInfo privacyInfo;

	/**
	 * Written on the login task's background thread and read in its main-thread callback to pick
	 * the face-verification route.
	 */
	boolean face_login = false;

	boolean face_hasset = true;

	/**
	 * Lifts the custom keyboard and the footer above the navigation bar. Example: with a 48px bar,
	 * the keyboard's bottom margin is 48 and the footer's is 48 plus 30dp; with no bar they are 0
	 * and 30dp.
	 */
	private void bottomStatusBar()
	{
		//底部导航栏状态栏 适配导致控件上移
		int navigationBarHeight = NavBarUtil.getNavigationBarHeight(this);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relakey.getLayoutParams();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) login_foot_txt.getLayoutParams();
		if (navigationBarHeight > 0)
		{
			layoutParams.setMargins(0, 0, 0, navigationBarHeight);
			lp.setMargins(0, 0, 0, navigationBarHeight + SizeUtils.dp2px(30));

		}
		else
		{
			layoutParams.setMargins(0, 0, 0, 0);
			lp.setMargins(0, 0, 0, SizeUtils.dp2px(30));

		}
		relakey.setLayoutParams(layoutParams);
		login_foot_txt.setLayoutParams(lp);
	}

	public void addLayoutListener(View main, final View scroto)
	{
	}

	/**
	 * Shows or hides the captcha, register and retrieve entries from the config, then themes the
	 * screen from settingInfo's login_info. Without login_info it only styles the button and
	 * privacy row. Any exception, such as an unparsable colour, skips the remaining theming, but
	 * the privacy row is still updated at the end.
	 */
	public void updateViewFromServer()
	{
		// 1 验证码层
		if (WeaverApplication.config.enable_login_captcha)
		{
			verty_layout.setVisibility(View.VISIBLE);
			logincode_line.setVisibility(View.VISIBLE);
			udid = ActivityUtil.getUid();
			String url = server + "/captcha?key=" + udid;
			// Showing the captcha row always loads a fresh image under a new key.
			Glide.with(LoginActivity.this).load(url).into(verty_image);
		}
		else
		{
			verty_layout.setVisibility(View.GONE);
			logincode_line.setVisibility(View.GONE);
		}
		if (WeaverApplication.config.enable_register)
		{
			tv_new_register.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_new_register.setVisibility(View.GONE);
		}

		if (WeaverApplication.config.enable_retrieve)
		{
			tv_find_password.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_find_password.setVisibility(View.GONE);
		}
		// With only the retrieve link shown, it is pinned to the right edge; the rule is added to
		// the existing layout params in place.
		if ((WeaverApplication.config.enable_retrieve && !WeaverApplication.config.enable_register))
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_find_password.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		bottomStatusBar();
		try
		{
			// True when the background is dark or an image: a bg colour that isLowRGB rejects, or
			// any bg image. It makes the status bar transparent and the default input text white.
			isShowShadow = false;//是否遮罩层
			loginInfo = WeaverApplication.settingInfo.getLogin_info();
			if (loginInfo == null)
			{
				setBtnBackgroundAndColor();
				updatePrivacyView(privacyInfo);
				return;
			}
			String login_bg_color = loginInfo.getLogin_bg_color();
			if (!TextUtils.isEmpty(login_bg_color))
			{
				//这里不管是不是白色都要看字体的颜色否则 白色会看不到登录界面字体颜色反了
				if (!ActivityUtil.isLowRGB(login_bg_color))
				{
					isShowShadow = true;
				}
				rel_login_root.setBackgroundColor(Color.parseColor(login_bg_color));
			}
			else
			{
				rel_login_root.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			String login_bg_img = loginInfo.getLogin_bg_img();

			if (!TextUtils.isEmpty(login_bg_img))
			{
				isShowShadow = true;

				img_login_bg.setVisibility(View.VISIBLE);
				String cid = PictureUrlUtil.initOpenPicUrl(login_bg_img, WeaverApplication.application.getServerAddress());
				GlideUtil.getInstance().load(LoginActivity.this, img_login_bg, cid, -1);
			}
			else
			{
				img_login_bg.setVisibility(View.GONE);
			}

			initLogoView();
			String login_foot_txt1 = loginInfo.getLogin_foot_txt();

			if (!TextUtils.isEmpty(login_foot_txt1))
			{
				// "-1" hides the footer but keeps its space; an empty value shows the built-in
				// footer text.
				if ("-1".equals(login_foot_txt1))
				{
					login_foot_txt.setVisibility(View.INVISIBLE);
				}
				else
				{
					login_foot_txt.setVisibility(View.VISIBLE);
					login_foot_txt.setText(login_foot_txt1);
				}
			}
			else
			{
				login_foot_txt.setVisibility(View.VISIBLE);
				login_foot_txt.setText("Copyright2001-2019 SampleSoft All rights reserved");
			}

			String login_foot_color = loginInfo.getLogin_foot_color();
			if (!TextUtils.isEmpty(login_foot_color))
			{
				login_foot_txt.setTextColor(Color.parseColor(login_foot_color));
			}
			else
			{
				login_foot_txt.setTextColor(getResources().getColor(R.color.gray2));
			}

			//登录按钮颜色 背景
			setBtnBackgroundAndColor();

			if (isShowShadow)
			{
				StatusBarColorUtil.setStatusBarColorBg(LoginActivity.this, getResources().getColor(R.color.trans));
			}
			else// 如果不是遮罩层 背景是白色或者没设置的的话 字体颜色为黑色
			{
				// A plain coloured background with no image still gets a transparent status bar;
				// only an unset background keeps it white.
				if (TextUtils.isEmpty(login_bg_img) && !TextUtils.isEmpty(login_bg_color))
				{
					StatusBarColorUtil.setStatusBarColorBg(LoginActivity.this, getResources().getColor(R.color.trans));
				}
				else
				{
					StatusBarColorUtil.setStatusBarColorBg(LoginActivity.this, getResources().getColor(R.color.white));
				}
			}

			//输入框系列颜色
			final TextView[] textViews = {et_username, et_userpassword, et_logincode};
			String login_input_color = loginInfo.getLogin_input_color();
			if (!TextUtils.isEmpty(login_input_color))
			{
				TextViewUtils.setTextColor(Color.parseColor(login_input_color), textViews);
			}
			else
			{
				if (isShowShadow)
				{
					TextViewUtils.setTextColor(getResources().getColor(R.color.white), textViews);
				}
				else
				{
					TextViewUtils.setTextColor(getResources().getColor(R.color.black), textViews);
				}
			}
			//其他功能key
			final ImageView[] imageViews = {img_user, img_password, see_password, iv_code};
			initOtherFuncView(imageViews);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		updatePrivacyView(privacyInfo);
	}


	/**
	 * "-1" hides both logo areas and keeps the default one's space. Any other value loads the
	 * server logo and picks a container by the image's pixel width: small if width <=
	 * screenWidth/1.5, or if the screen is at most 720 wide and width <= 800. Example on a 1080
	 * screen: 700 goes small, 900 goes large.
	 */
	private void initLogoView()
	{
		String login_logo = loginInfo.getLogin_logo();
		if (!TextUtils.isEmpty(login_logo))
		{

			if ("-1".equals(login_logo))
			{
				ll_default_logo.setVisibility(View.INVISIBLE);
				ll_logo_server.setVisibility(View.GONE);
			}
			else
			{
				ll_default_logo.setVisibility(View.GONE);
				ll_logo_server.setVisibility(View.VISIBLE);
				final String cid = PictureUrlUtil.initOpenPicUrl(loginInfo.getLogin_logo(), WeaverApplication.application.getServerAddress());

				try
				{
					PictureUrlUtil.getPicPixels(LoginActivity.this, cid, new PictureUrlUtil.OnPicturePixelListener()
					{
						@Override
						public void pixel(int width, int height)
						{
							if (width <= ScreenUtils.getScreenWidth() / 1.5 || (ScreenUtils.getScreenWidth() <= 720 && width <= 800))
							{
								img_server_small.setVisibility(View.VISIBLE);
								img_server_large.setVisibility(View.GONE);
								GlideUtil.getInstance().load(context, img_server_small, cid, -1, true);
							}
							else
							{
								img_server_small.setVisibility(View.GONE);
								img_server_large.setVisibility(View.VISIBLE);
								GlideUtil.getInstance().load(context, img_server_large, cid, -1, true);
							}

						}

						// When measuring fails, the small container is used so a logo still shows.
						@Override
						public void onLoadFailed()
						{
							img_server_small.setVisibility(View.VISIBLE);
							img_server_large.setVisibility(View.GONE);
							GlideUtil.getInstance().load(context, img_server_small, cid, -1, true);
						}
					});
				} catch (Exception e1)
				{
					e1.printStackTrace();
					img_server_small.setVisibility(View.VISIBLE);
					img_server_large.setVisibility(View.GONE);
					GlideUtil.getInstance().load(context, img_server_small, cid, -1, true);
				}
			}
		}
		else
		{
			ll_default_logo.setVisibility(View.VISIBLE);
			ll_logo_server.setVisibility(View.GONE);

		}
	}

	/**
	 * Reapplies or removes the function colour on the eye icon after the toggle; with no
	 * login_info the icon stays untinted.
	 */
	private void see_passwordClick()
	{
		if (loginInfo == null)
		{
			DrawableTintUtil.unTintListDrawable(new ImageView[]{see_password});
			return;
		}
		String login_func_txt_color = loginInfo.getLogin_func_txt_color();

		if (!TextUtils.isEmpty(login_func_txt_color))
		{
			DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(login_func_txt_color)), new ImageView[]{see_password});
		}
		else
		{
			DrawableTintUtil.unTintListDrawable(new ImageView[]{see_password});
		}
	}

	/**
	 * Tints the icons and function links with login_func_txt_color; loginInfo must be non-null,
	 * which updateViewFromServer checks before calling. Without a colour they get the default
	 * login colour, and the language entry turns white.
	 */
	private void initOtherFuncView(ImageView[] imageViews)
	{
		String login_func_txt_color = loginInfo.getLogin_func_txt_color();
		final TextView[] textViews = {tv_new_register, tv_find_password, tv_change_server, mMultiLanguageText, save_password_text};
		if (!TextUtils.isEmpty(login_func_txt_color))
		{
			DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(Color.parseColor(login_func_txt_color)), imageViews);
			TextViewUtils.setTextColor(Color.parseColor(login_func_txt_color), textViews);
			int parseColor = Color.parseColor(login_func_txt_color);
			mMultiLanguageText.setTextColor(parseColor);
			save_password_image.setColorFilter(parseColor);
			agress_tip_image.setColorFilter(parseColor);
			agress_tip_text.setTextColor(Color.parseColor(login_func_txt_color));
		}
		else
		{
			DrawableTintUtil.unTintListDrawable(imageViews);
			TextViewUtils.setTextColor(getResources().getColor(R.color.login_color), textViews);
			mMultiLanguageText.setTextColor(Color.WHITE);
			agress_tip_text.setTextColor(ContextCompat.getColor(this, R.color.login_color));
		}

	}

	/**
	 * Colours the login button. With a server background colour, alpha is 1 when both username and
	 * password are filled and 0.5 otherwise. Without one it falls back to setDefaultLoginBg, which
	 * keeps alpha at 1 and swaps the background.
	 */
	private void setBtnBackgroundAndColor()
	{
		if (loginInfo == null)
		{
			setDefaultLoginBg();
			btn_login.setTextColor(getResources().getColor(R.color.white));
			return;
		}
		String login_btn_txt_color = loginInfo.getLogin_btn_txt_color();

		String login_btn_bg_color = loginInfo.getLogin_btn_bg_color();
		if (!TextUtils.isEmpty(login_btn_txt_color))
		{
			btn_login.setTextColor(Color.parseColor(login_btn_txt_color));

		}
		else
		{
			btn_login.setTextColor(getResources().getColor(R.color.white));
		}

		if (!TextUtils.isEmpty(login_btn_bg_color))
		{
			btn_login.setBackgroundColor(Color.parseColor(login_btn_bg_color));
			if (!StringUtil.isEmpty(et_username.getText().toString()) && !StringUtil.isEmpty(et_userpassword.getText().toString()))
			{
				btn_login.setAlpha((float) 1);
			}
			else
			{
				btn_login.setAlpha((float) 0.5);
			}
		}
		else
		{
			setDefaultLoginBg();
		}

	}


	private void setDefaultLoginBg()
	{
		// 默认置灰色
		btn_login.setAlpha((float) 1);

		// Both fields filled selects login_button_disable_bg; otherwise a dark background uses
		// black2 and a light one uses the grey drawable.
		if (!StringUtil.isEmpty(et_username.getText().toString()) && !StringUtil.isEmpty(et_userpassword.getText().toString()))
		{
			btn_login.setBackgroundResource(R.drawable.login_button_disable_bg);
		}
		else if (isShowShadow)
		{
			btn_login.setBackgroundColor(getResources().getColor(R.color.black2));
		}
		else
		{
			btn_login.setBackgroundResource(R.drawable.login_button_grey_bg);
		}
	}

	boolean isShowShadow = false;

	/**
	 * Called by KeyboardUtil through KeyBoardListener, so the custom keyboard's action key logs in
	 * the same way as the button.
	 */
	@Override
	public void onDo()
	{
		doLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The server picker result fills the account fields, switches server and privacy data, and
		// repaints everything. It sets shouldRequestServerSetting to false, so onResume does not
		// fetch again, and runs the cid update directly.
		if (resultCode == Activity.RESULT_OK && requestCode == LOGINTOSERVER)
		{
			mLastSelectLanguageTag = SPUtil.getInstance(context).getCurrentLanguageTag();
			String name = data.getStringExtra("name");
			String password = data.getStringExtra("password");
			mIsOpenMultiLanguage = data.getBooleanExtra("isOpenMultiLanguage", false);
			if (StringUtil.isNotEmpty(name))
			{
				et_username.setText(name);
			}
			isSelectFromServer = true;
			hideSeePassword();
			et_userpassword.setText(password);
			if (StringUtil.isNotEmpty(password))
			{
				// The cursor moves to the end of the inserted password.
				et_userpassword.setSelection(et_userpassword.getText().toString().length());
			}

			server = data.getStringExtra("server");
			shouldRequestServerSetting = false;
			try
			{
				PrivacyInfo temp = (PrivacyInfo) data.getSerializableExtra("privacyInfo");
				if (temp != null)
				{
					privacyInfo = temp;
				}
				else
				{
					privacyInfo = new PrivacyInfo();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (ActivityUtil.isAgressPrivacyAllOver(server, false))
			{
				setAgreePrivacy(server, true);
			}
			updatePrivacyView(privacyInfo);
			updateViewFromServer();
			decideMultiLanguageViewShowOrHide(mIsOpenMultiLanguage);
			if (mIsOpenMultiLanguage)
			{
				SPUtil.getInstance(context).saveHasOpenedMultiLanguage(true);
			}
			else
			{
				SPUtil.getInstance(context).saveHasOpenedMultiLanguage(false);
			}
			updateTextView();
			if (!shouldRequestServerSetting)
			{
				if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.cid))
				{
					updateDataFromServer(WeaverApplication.config.cid,true);
				}
			}
			return;
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == CHANGE_LANGUAGE_REQUEST_CODE)
		{
			// Labels are refreshed and the cid update rerun after a language change so they follow
			// the new language.
			String currentLanguageTag = data.getStringExtra("currentLanguageTag");
			updateTextView();
			if (!shouldRequestServerSetting)
			{
				if (WeaverApplication.config != null && StringUtil.isNotEmpty(WeaverApplication.config.cid))
				{
					updateDataFromServer(WeaverApplication.config.cid,true);
				}
			}
			return;
		}
		else if (Activity.RESULT_OK == resultCode && FACEVERTIFY == requestCode && data != null)
		{
			//人脸识别登录验证  后果处理
			boolean isSuccess = data.getBooleanExtra("isSuccess", false);
			if (isSuccess)
			{
				toMain();
			}
			else
			{
				// A retry dialog appears when vertifyFailedCount is exactly 1 or liveFailedCount
				// is 1 to 3. Example: counts 2 and 0 show nothing. Retrying passes both counts
				// back to the verification screen.
				int vertifyFailedCount = data.getIntExtra("vertifyFailedCount", 0);
				int liveFailedCount = data.getIntExtra("liveFailedCount", 0);
				boolean dialogshow = false;
				if (vertifyFailedCount == 1)
				{
					dialogshow = true;
				}
				else if (liveFailedCount >= 1 && liveFailedCount <= 3)
				{
					dialogshow = true;
				}
				if (dialogshow) {
					final AlertDialog alertDialog = new AlertDialog(LoginActivity.this);
					alertDialog.builder();
					if (vertifyFailedCount == 1) {
						alertDialog.setMsg(LanguageUtil.getText(this,"face_compare_failed").replace("\\n",""));
					} else {
						alertDialog.setMsg(getString(R.string.operation_timo_out));
					}
					alertDialog.setTitle(getString(R.string.tip));
					alertDialog.setCancelable(false);
					alertDialog.setNegativeButton(getString(R.string.quit_vertify), new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					alertDialog.setPositiveButton(getString(R.string.try_again), new OnClickListener() {
										@Override
										public void onClick(View v) {
											ActivityUtil.openFaceVertify(LoginActivity.this, FACEVERTIFY, null, vertifyFailedCount, liveFailedCount);
										}
									});
					alertDialog.show();
				}
			}
			return;
		}
		else if (Activity.RESULT_OK == resultCode && CONECTIONFACEVERTIFY == requestCode && data != null)
		{
			// Success on the enrolment-and-verify screen continues straight into face login;
			// failure just leaves the user on this screen.
			boolean isSuccess = data.getBooleanExtra("isSuccess", false);
			if (isSuccess)
			{
				//人脸登录
				ActivityUtil.openFaceVertify(LoginActivity.this, FACEVERTIFY, null, 0, 0);
			}
			return;
		}
		else if (Activity.RESULT_OK == resultCode && LOGINTOPRIVACY == requestCode && data != null)
		{
			try
			{
				String changeAgreeStatusJson = data.getStringExtra("changeAgreeStatusJson");
				if (StringUtil.isNotEmpty(changeAgreeStatusJson))
				{
					JSONObject jsonObject = new JSONObject(changeAgreeStatusJson);
					if (jsonObject.has("enableCheck"))
					{
						privacyStatueControl.enableCheck = ActivityUtil.getDataFromJson(jsonObject, "enableCheck");
					}
					if (jsonObject.has("status"))
					{
						privacyStatueControl.status = ActivityUtil.getDataFromJson(jsonObject, "status");
						setAgreePrivacy(server, "1".equals(privacyStatueControl.status));
					}
					updatePrivacyView(privacyInfo);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Only the privacy branch and unmatched results reach the superclass; every other branch
		// returns early.
		super.onActivityResult(requestCode, resultCode, data);

	}


	private void decideMultiLanguageViewShowOrHide(boolean mIsOpenMultiLanguage)
	{
		if (mIsOpenMultiLanguage)
		{
			mMultiLanguageText.setVisibility(View.VISIBLE);
		}
		else
		{
			mMultiLanguageText.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes visible labels after a language or server change; some come from string resources
	 * and the hints come from LanguageUtil.
	 */
	private void updateTextView()
	{
		String language = WeaverApplication.application.getResources().getString(R.string.language);
		String login = WeaverApplication.application.getResources().getString(R.string.login);
		String change_server = WeaverApplication.application.getResources().getString(R.string.switching_server);
		mMultiLanguageText.setText(language);
		btn_login.setText(login);
		tv_change_server.setText(change_server);


		et_username.setHint(LanguageUtil.getText(context, "user"));
		et_userpassword.setHint(LanguageUtil.getText(context, "password"));
		et_logincode.setHint(LanguageUtil.getText(context, "verify_code"));
		tv_find_password.setText(WeaverApplication.application.getResources().getString(R.string.forget_password));
		tv_new_register.setText(WeaverApplication.application.getResources().getString(R.string.new_registration));
		if (save_password_text != null)
		{
			save_password_text.setText(LanguageUtil.getText(this, "save_password"));
		}
	}

	/**
	 * 删除当前帐号保存的密码
	 *
	 * @throws Exception
	 */
	private void deletePsw() throws Exception
	{
		EMobileTask.doAsync(this, null, null, new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				String loginId = WeaverApplication.config.contacts.loginId;
				// 转义单引号，保证拼接出的 SQL 字面量正确
				String sql = "update " + "AcountHistory" + " set " + "ojgated" + " =" + "''" + " where "
						+ "kogh" + "=" + "'" + (loginId == null ? null : loginId.replace("'", "''")) + "'";
				CommonSqlHelper.getHelper().execSql(LoginActivity.this, sql);
				if (WeaverApplication.config != null && WeaverApplication.config.contacts != null)
				{
					WeaverApplication.config.contacts.password = "";
				}
				ObjectToFile.writeObject(LoginActivity.this, WeaverApplication.config, "config", null);

				return null;
			}
		}, new Callback<Boolean>()
		{
			@Override
			public void onCallback(Boolean bool)
			{

			}
		}, new Callback<Exception>()
		{
			@Override
			public void onCallback(Exception e)
			{
				e.printStackTrace();
			}
		});
	}

	/**
	 * Returns this server's stored agreement, or defaultStatus when none is stored. Example: an
	 * empty map with default true returns true; after setAgreePrivacy(server, false) it returns
	 * false.
	 */
	private boolean isAgressPrivacy(String server, boolean defaultStatus)
	{
		if (privacyMap.containsKey(server))
		{
			return privacyMap.get(server);
		}
		return defaultStatus;
	}

	/**
	 * Overwrites any earlier entry for the same server string; different spellings of one address
	 * count as separate keys.
	 */
	private void setAgreePrivacy(String server, boolean status)
	{
		privacyMap.put(server, status);
	}
}
