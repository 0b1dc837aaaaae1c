/*
 * Shows and summarizes shake messages, which render as a centered tip with no portrait. newView
 * inflates the layout and stores a ViewHolder as the view's tag, and bindView reads that tag back,
 * so every bound view must come from newView. bindView reads pushType from the message extra. For
 * any type other than "weaver_voipMsg" it shows the sender's name followed by the shake string;
 * for that type it shows empty text. getContentSummary uses the same extra to choose between the
 * shake text and a voice-call summary.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.message.ShakeMessage;
import com.talrilia.voice.VoiceUtils;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 
 * 抖动消息
 */
@ProviderTag(messageContent = ShakeMessage.class, showProgress = false, showWarning = false, showPortrait = false, showSummaryWithName = false,centerInHorizontal =true)
public class ShakeMessageItemProvider extends IContainerItemProvider.MessageProvider<ShakeMessage> {

	class ViewHolder {
		TextView tv_shake_tip;
	}

	private Context context;

	private ViewHolder holder;

	@Override
	public View bindView(View v, int position, ShakeMessage content, UIMessage message) {
		ViewHolder holder = (ViewHolder) v.getTag();
		String voipType="";
		String content_extra=content.getExtra();
		try {
			// An empty extra skips parsing, so voipType stays "" and the shake tip is built.
			if(StringUtil.isNotEmpty(content_extra)){
				JSONObject jsonObject=new JSONObject(content_extra);
				voipType= ActivityUtil.getDataFromJson(jsonObject, "pushType");
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		String userName="";
		if(!StringUtil.isNotEmpty(voipType)||(!voipType.equals("weaver_voipMsg"))){
			try {
				// Any exception here is swallowed and leaves
				// userName at its last assigned value.
				if(RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId())!=null){
					userName= RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId()).getName();
				}
				if(StringUtil.isEmpty(userName)){
					userName=ActivityUtil.getUserNameByRYID(message.getSenderUserId());
				}
				// For example, a sender named "Li" gives "Li:" followed by the localized shake
				// string.
				userName+=":"+ RongContext.getInstance().getString(R.string.shake_you);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		holder.tv_shake_tip.setText(userName);
		return v;
	}

	@Override
	public Spannable getContentSummary(ShakeMessage data) {
		try {
			// A null or malformed extra throws here, and the catch falls through to the plain
			// shake text at the end.
			JSONObject extraObj=new JSONObject(data.getExtra());
			String current_user = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
			int isOpenCallMenu= current_user.indexOf("|");
			String voipType=ActivityUtil.getDataFromJson(extraObj, "pushType");
			String voip_duration=ActivityUtil.getDataFromJson(extraObj,"voip_duration");
			if("weaver_shakeMsg".equals(voipType)){
				return new SpannableString(RongContext.getInstance().getString(R.string.shake_you));
			}else if("weaver_voipMsg".equals(voipType)){
				// The context field is only set by newView, so a summary requested before any view
				// exists uses the RongContext instance instead.
				Context textContext = context != null ? context : RongContext.getInstance();
				// A duration of "0" means the call never connected. Any other value is parsed as
				// an integer for VoiceUtils.change; a non-numeric value throws and ends in the
				// shake-text fallback.
				if("0".equals(voip_duration)){
					return new SpannableString("["+LanguageUtil.getText(textContext, "rc_plugins_voip")+"]"+LanguageUtil.getText(textContext, "Not_connected_click_redial"));
				}else{
					String min_sec=VoiceUtils.change(Integer.parseInt(voip_duration));
					return new SpannableString("["+LanguageUtil.getText(textContext, "rc_plugins_voip")+"]"+LanguageUtil.getText(textContext, "call_time")+min_sec);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Also reached when pushType is neither the shake type nor the voip type.
		return  new SpannableString(RongContext.getInstance().getString(R.string.shake_you));
	}

	@Override
	public void onItemClick(View view, int position, ShakeMessage content, UIMessage message) {
	}

	@Override
	public void onItemLongClick(View view, int position, ShakeMessage content, UIMessage message) {

	}

	@Override
	public View newView(Context context, ViewGroup group) {
		// Kept so getContentSummary can resolve localized text later.
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(R.layout.shake_msg_layout, null);

		holder = new ViewHolder();
		holder.tv_shake_tip = (TextView) view.findViewById(R.id.tv_shake_tip);

		view.setTag(holder);
		return view;
	}

	private void setMessageViewBackground(View view, String color){
		try {
			// mutate() gives this view its own drawable state, so tinting does not change other
			// views that share the same background resource. A missing background throws and is
			// caught below.
			Drawable d = view.getBackground().mutate();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(tintDrawable(d, ColorStateList.valueOf(Color.parseColor(color))));
			}else{
				view.setBackgroundDrawable(tintDrawable(d, ColorStateList.valueOf(Color.parseColor(color))));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * The tint is applied to the wrapped drawable, so callers must use the returned object rather
	 * than the one passed in.
	 */
	public static Drawable tintDrawable(Drawable drawable, ColorStateList colors){
		final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTintList(wrappedDrawable, colors);
		return wrappedDrawable;
	}
}
