/*
 * Tab fragment that logs in to an instant-messaging service and then shows its conversation list.
 * onViewCreated fills account and password fields from saved preferences, and wires a login button
 * to doLogin and a refresh button to the list. doLogin first runs in the background, fetching a
 * token JSON from the server's /api/im/gettoken, storing uid, cid, gcid and keys in fields and
 * initializing TalriLiaClient. Its UI callback then logs in with those fields and on success hides
 * the login layout, embeds a ConversationListFragment and forwards its unread count to the
 * registered EtUnreadListener.
 */
package com.zalmevel.platform.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.Interface.EtUnreadListener;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.teams.domain.BeForceLogoutInfo;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.imkit.fragment.ConversationListFragment;
import com.zalmevel.teams.imkit.listener.OnUnreadSumChangeListener;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.LoginCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.MainActivity;
import weaver.fw.com.weaverlibrary.R;

public class EtMessageFragment extends BaseViewPagerFragment {
   EditText account,password;
   private FragmentActivity activity;
   /**
    * Written in doLogin's background call and read in its UI callback, so login depends on that
    * call having completed first.
    */
   private String uid,cid,gcid,tenantkey,imAppKey,imTicketStr,jsessionid;
   /**
    * Null until a login succeeds; the refresh button does nothing before then.
    */
   private ConversationListFragment fragment;
   private EtUnreadListener etUnreadListener;

   public static final EtMessageFragment newInstance() {
		return new EtMessageFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity=getActivity();
		// On a repeat onCreateView the already inflated view is detached from its old parent and
		// reused, since a view can have only one parent.
		if (view != null) {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
			return view;
		}
		view = inflater.inflate(R.layout.et_message_layout, null);
		return view;
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        account=(EditText) view.findViewById(com.zalmevel.teams.im.ettalk.R.id.account);
        password=(EditText) view.findViewById(com.zalmevel.teams.im.ettalk.R.id.password);
        // Prefills the fields with the saved account and password.
        String ettalksaccount= SharePreferenceUtils.getLoginAccount();
        String ettalkspassword= SharePreferenceUtils.getLoginPassword();
        account.setText(ettalksaccount);
        password.setText(ettalkspassword);

		// 登录按钮：用服务器给的令牌登录 eteams 消息
		view.findViewById(R.id.et_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doLogin();
			}
		});
		view.findViewById(R.id.refresh).setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fragment!=null){
					fragment.refreshList();
				}
			}
		});
    }

    private void initEteamsAppData(){
		EMobileTask.doAsync(getActivity(), null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return null;
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String s) {
			}
		});
	}

    public void doLogin(){
    	account.getText().toString();
		EMobileTask.doAsync(activity, null, "服务器验证中", new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				// Casts the host to MainActivity to get the server address, so this fragment must
				// live in a MainActivity.
				String path = ((MainActivity) getActivity()).getServer()+"/api/im/gettoken";
				OkHttpHelper okhttp = OkHttpHelper.getInstance(getActivity());
				JSONObject paramsobject =okhttp.getAndGetJson(path);
				uid = ActivityUtil.getDataFromJson(paramsobject, "uid");
				cid = ActivityUtil.getDataFromJson(paramsobject, "cid");
				imAppKey = ActivityUtil.getDataFromJson(paramsobject, "imAppKey");
				imTicketStr = ActivityUtil.getDataFromJson(paramsobject, "imTicketStr");
				gcid = ActivityUtil.getDataFromJson(paramsobject, "gcid");
				tenantkey = "YOUR_TENANT_KEY";
				// The device id passed here is empty when phone-state permission is missing.
				TalriLiaClient.getInstance().initImClient(imAppKey, imTicketStr, tenantkey, getDeviceId(activity));
				TalriLiaClient.getInstance().initEteamsApi("https://dl.im-service.example/", "https://imapp.im-service.example/cdnstatic/");
			 return paramsobject;
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject jsonObject) {

				// Uses the ids stored by the background call above.
				TalriLiaClient.getInstance().loginIm(gcid,tenantkey,cid,uid, 1,new LoginCallback() {
					@Override
					public void onSuccess(User user) {
						view.findViewById(R.id.login_layout).setVisibility(View.GONE);
						FragmentTransaction transaction= getChildFragmentManager().beginTransaction();
						fragment = new ConversationListFragment();
						fragment.setOnUnreadSumChangeListener(new OnUnreadSumChangeListener() {
							@Override
							public void onUnreadSumChange(int sum) {
								// With no listener registered, unread counts are dropped.
								if (etUnreadListener !=null){
									etUnreadListener.onUnreadSumChange(sum);
								}
						 }
						});
						// Replacing by container and tag means a repeat login swaps out the
						// previous list instead of stacking another one.
						transaction.replace(R.id.etconversationlist,fragment,"ETfragmentTag");
						// Allows the commit even if the login result arrives after the activity
						// saved its state, at the cost of this change not being restored.
						transaction.commitAllowingStateLoss();
					}

					@Override
					public void onError(ErrorMsg errorMsg) {
						ActivityUtil.DisplayToast(activity,"登录失败"+errorMsg.getErrorMsg());
					}

					@Override
					public void onLoginWarning(BeForceLogoutInfo beForceLogoutInfo) {

					}
				});
		 }
		},new Callback<Exception>() {
			// A failure in the background call, such as the token request throwing, ends here and
			// shows its message.
			@Override
			public void onCallback(Exception e) {
				ActivityUtil.DisplayToast(activity,"登录失败"+e.getMessage());
			}
		},false,true);
    }

	/**
	 * 获取获取设备唯一id
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager telecomManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE it returns an empty string before touching the telephony
			// service.
			if (ActivityCompat.checkSelfPermission(context,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			String deviceId = telecomManager.getDeviceId();
			// Falls back to Build.SERIAL when the telephony service reports no id.
			if (null == deviceId) {
				deviceId = Build.SERIAL;
			}
			return deviceId;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取当前应用的版本名
	 */
	public static String getVersionName(Context cx) {
		try {
			PackageManager pm = cx.getPackageManager();
			// Looks up this app's own package, so a lookup failure is caught and an empty string
			// returned.
			PackageInfo pi = pm.getPackageInfo(cx.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * The listener is read on each unread change, so it can be set before or after login.
     */
    public void setEtUnreadListener(EtUnreadListener etUnreadListener) {
        this.etUnreadListener = etUnreadListener;
    }

}
