/*
 * Base for view pager tab fragments that defer their first load until the tab is shown.
 * isFirstShowFragment gates a one-time load: tabs whose arguments carry menu_id "1" build a web
 * URL and pass it to loadWebTabMethod, other tabs run firstLoadData through onFragmentSelected.
 * After either path onViwePagerFragmentResume runs on every call. Subclasses override these empty
 * hooks and can show or hide a shared loading layout.
 */
package com.zalmevel.platform.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import java.net.URLDecoder;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.fragment.AppDragFragment;
import weaver.fw.com.weaverlibrary.R;

public abstract class BaseViewPagerFragment extends BaseFragment{
	
	/**
	 * True until the first load runs; cleared afterwards so later selections only resume.
	 */
	private boolean isFirstShowFragment = true;
	private String defaultTabUrl = "/mobilemode/mobile/view.html?appid=11&hideNavegation=1";
	private String coworkTabUrl = "/spa/cowork/static4mobile/index.html#/home?moduleid=673261726&hideNavegation=1";
	
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// The default tab loads as soon as its view exists; menu_id "1" takes the web path with
		// isWorkPlatform true, any other menu takes the plain selection path.
		if (bundle != null && bundle.getBoolean("isDefaultSelected")) {
			if("1".equals(bundle.getString("menu_id") ) ){
				isFirstShowFragment = true;
				reloadWebTabMethod(false,true,bundle.getString("home_url"));
			}else
				onFragmentSelected(false);
		}else{
			// A non-default menu_id "1" tab also loads now, but with isWorkPlatform false, so it
			// picks the forum or cowork URL instead of the home page.
			if (bundle != null && "1".equals(bundle.getString("menu_id"))) {
				isFirstShowFragment = true;
				reloadWebTabMethod(false,false,bundle.getString("home_url"));
			}
		}
	}

	public void reloadWebTabMethod(boolean isLastIndex,boolean isWorkPlatform,String url){
		if(isFirstShowFragment){
			String serverUrl = ActivityUtil.getEcologyServerUrl();
			String loadUrl=url;
			// URL choice in both branches: the url argument if not empty, else the configured
			// page, else the built-in default; whichever wins is URL-decoded and prefixed with the
			// server address.
			if(isWorkPlatform){
				if(StringUtil.isNotEmpty(loadUrl))
					loadUrl=serverUrl+ URLDecoder.decode(loadUrl);
				else if(WeaverApplication.config!=null&& StringUtil.isNotEmpty(WeaverApplication.config.app_zjjt_homepage))
					loadUrl=serverUrl+URLDecoder.decode(WeaverApplication.config.app_zjjt_homepage);
				else
					loadUrl=serverUrl+URLDecoder.decode(defaultTabUrl);
			}else{
				if(StringUtil.isNotEmpty(loadUrl))
					loadUrl=serverUrl+URLDecoder.decode(loadUrl);
				else  if(WeaverApplication.config!=null &&  StringUtil.isNotEmpty(WeaverApplication.config.app_zjjt_forumpage))
					loadUrl=serverUrl+URLDecoder.decode(WeaverApplication.config.app_zjjt_forumpage);
				else
					loadUrl=serverUrl+URLDecoder.decode(coworkTabUrl);
			}
			// Appended with '&', so the chosen URL is expected to carry a query string already, as
			// both built-in defaults do.
			loadUrl+="&em_auth_code="+ActivityUtil.getAuthCode(getActivity());

			loadWebTabMethod(loadUrl);

			// Cleared only after loading, so a second call skips straight to the resume hook.
			isFirstShowFragment = false;
		}
		onViwePagerFragmentResume(isLastIndex);
	}

	public void loadWebTabMethod(String url){

	}

	public final void onFragmentSelected(boolean isLastIndex){
		if(isFirstShowFragment) {
			firstLoadData();
			isFirstShowFragment = false;
		}
		onViwePagerFragmentResume(isLastIndex);
	}

	public void firstLoadData(){
		
	}

	public void onViwePagerFragmentResume(boolean isLastIndex){

	}

	public void hideLoading() {
		try {
			// findViewById returns null when the layout lacks loading_layout; the resulting
			// exception is caught and only logged.
			view.findViewById(R.id.loading_layout).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showLoading() {
		try {
			view.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setFragmentForJsapi(AppDragFragment appDragFragment){
	    
	}
}
