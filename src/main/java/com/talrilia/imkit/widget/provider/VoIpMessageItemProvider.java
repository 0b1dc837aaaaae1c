/*
 * Renders a voice or video call record as a tinted bubble with an icon and a duration or
 * not-connected line, and builds its list summary. Every method reads voip_type and voip_duration
 * from the message's JSON extra: type "1" is voice, "2" is video, and a duration of "0" means the
 * call was never connected. newView stores the Context that bindView and onItemClick use, while
 * getContentSummary falls back to RongContext when no row has been made yet. A tap reads the
 * peer's user info and starts a new call of the same type.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.message.VoIpMessage;
import com.talrilia.voice.VoiceUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = VoIpMessage.class)
public class VoIpMessageItemProvider extends IContainerItemProvider.MessageProvider<VoIpMessage> {
    /**
     * Set only in newView.
     */
    private Context context;
    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.voip_msg_layout,null);
        holder = new ViewHolder();
        holder.ll_parent = view.findViewById(R.id.ll_parent);
        holder.iv_item_icon = (ImageView)view.findViewById(R.id.iv_shake_icon);
        holder.tv_item_tip = (TextView)view.findViewById(R.id.tv_shake_tip);
        view.setTag(holder);
        return view;
    }
    private ViewHolder holder;

    @Override
    public View bindView(View view, int i, VoIpMessage voipMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String strExtra = voipMessage.getExtra();
        String strVoipType = null;
        String strDuration = null;
        // An empty extra skips parsing, leaving the type null, so the generic branch below renders
        // the view.
        if(StringUtil.isNotEmpty(strExtra)){
            try{
                JSONObject jsonObject = new JSONObject(strExtra);
                strVoipType = ActivityUtil.getDataFromJson(jsonObject,"voip_type");
                strDuration = ActivityUtil.getDataFromJson(jsonObject,"voip_duration");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Types "0" and "1" both render as voice here. getContentSummary and onItemClick treat
        // only "1" as voice. Any type other than 0, 1 or 2 renders the generic label.
        if(StringUtil.isNotEmpty(strVoipType) && strVoipType.equals("1") ||
                StringUtil.isNotEmpty(strVoipType) && strVoipType.equals("0")){//语音
            // Sent calls show the localized not-connected text, while received calls show a fixed
            // string; both show the same duration format.
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                viewHolder.ll_parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
                setMessageViewBackground(viewHolder.ll_parent,"#a1d3ff");

                viewHolder.iv_item_icon.setImageResource(R.drawable.custom_voip_voice);
                viewHolder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                // Only the exact string "0" counts as not connected; a missing duration goes on to
                // the else branch and shows as zero.
                if(StringUtil.isNotEmpty(strDuration) && strDuration.equals("0")){
                    viewHolder.tv_item_tip.setText(LanguageUtil.getText(context,"Not_connected_click_redial"));
                }else{
                    // parseDuration turns null or non-numeric values into 0, so this line never
                    // throws on bad input.
                    String strHour = VoiceUtils.change(parseDuration(strDuration));
                    viewHolder.tv_item_tip.setText("通话时长:"+strHour);
                }
            }else{
                viewHolder.ll_parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
                setMessageViewBackground(viewHolder.ll_parent,"#a1d3ff");

                viewHolder.iv_item_icon.setImageResource(R.drawable.custom_voip_voice);
                viewHolder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                if(StringUtil.isNotEmpty(strDuration) && strDuration.equals("0")){
                    viewHolder.tv_item_tip.setText("未接通，点击回拨");
                }else{
                    String strHour = VoiceUtils.change(parseDuration(strDuration));
                    viewHolder.tv_item_tip.setText("通话时长:"+strHour);
                }
            }
        }

        // The types are exclusive, so exactly one branch runs.
        else if(StringUtil.isNotEmpty(strVoipType) && strVoipType.equals("2")){//视频
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                viewHolder.ll_parent.setBackgroundResource(R.drawable.rc_ic_bubble_right);
                setMessageViewBackground(viewHolder.ll_parent,"#a1d3ff");

                viewHolder.iv_item_icon.setImageResource(R.drawable.custom_voip_video);
                viewHolder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                if(StringUtil.isNotEmpty(strDuration) && strDuration.equals("0")){
                    viewHolder.tv_item_tip.setText(LanguageUtil.getText(context,"Not_connected_click_redial"));
                }else{
                    String strHour = VoiceUtils.change(parseDuration(strDuration));
                    viewHolder.tv_item_tip.setText("通话时长:"+strHour);
                }
            }else{
                viewHolder.ll_parent.setBackgroundResource(R.drawable.rc_ic_bubble_left);
                setMessageViewBackground(viewHolder.ll_parent,"#a1d3ff");
                viewHolder.iv_item_icon.setImageResource(R.drawable.custom_voip_video);
                viewHolder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
                if(StringUtil.isNotEmpty(strDuration) && strDuration.equals("0")){
                    viewHolder.tv_item_tip.setText("未接通，点击回拨");
                }else{
                    String strHour = VoiceUtils.change(parseDuration(strDuration));
                    viewHolder.tv_item_tip.setText("通话时长:"+strHour);
                }
            }
        }else{
            // Clears the icon so a recycled view does not keep the previous call's voice or video
            // picture.
            viewHolder.ll_parent.setBackgroundResource(uiMessage.getMessageDirection() == Message.MessageDirection.SEND
                    ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
            setMessageViewBackground(viewHolder.ll_parent,"#a1d3ff");
            viewHolder.iv_item_icon.setImageDrawable(null);
            viewHolder.tv_item_tip.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tv_item_tip.setText("["+LanguageUtil.getText(context,"rc_plugins_voip")+"]");
        }
        return view;
    }

    /**
     * Types other than "1" and "2", a bad extra, or a non-numeric duration all leave message null
     * and fall through to the bracketed generic label.
     */
    @Override
    public Spannable getContentSummary(VoIpMessage voIpMessage) {
        // The conversation list asks for the summary before any row is made, so before newView.
        Context context = this.context != null ? this.context : RongContext.getInstance();
        String message = null;
        try{
            String strExtra = voIpMessage.getExtra();
            JSONObject jsonObject = new JSONObject(strExtra);
            //1 语音 2 视频
            String strVoipType = ActivityUtil.getDataFromJson(jsonObject,"voip_type");
            //通话时长（秒），0 表示未接通
            String strDuration = ActivityUtil.getDataFromJson(jsonObject,"voip_duration");

            if("1".equals(strVoipType)){
                if("0".equals(strDuration)){
                    message = "["+LanguageUtil.getText(context,"rc_plugins_voip")+"/"+ LanguageUtil.getText(context,"video_call")+"]"+
                            LanguageUtil.getText(context,"Not_connected_click_redial");
                }else{
                    // Unlike bindView, this parses directly, so a duration such as "abc" throws,
                    // is caught, and gives the generic label.
                    strDuration = VoiceUtils.change(Integer.parseInt(strDuration));
                    message = "["+LanguageUtil.getText(context,"rc_plugins_voip")+"/"+ LanguageUtil.getText(context,"video_call")+"]"+
                            LanguageUtil.getText(context,"call_time")+strDuration;
                }
            }else if("2".equals(strVoipType)){
                if("0".equals(strDuration)){
                    message = "["+LanguageUtil.getText(context,"rc_plugins_voip")+"/"+ LanguageUtil.getText(context,"video_call")+"]"+
                            LanguageUtil.getText(context,"Not_connected_click_redial");
                }else{
                    strDuration = VoiceUtils.change(Integer.parseInt(strDuration));
                    message = "["+LanguageUtil.getText(context,"rc_plugins_voip")+"/"+ LanguageUtil.getText(context,"video_call")+"]"+
                            LanguageUtil.getText(context,"call_time")+strDuration;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(StringUtil.isEmpty(message)){
            message="["+LanguageUtil.getText(context,"rc_plugins_voip")+"]";
        }
        return new SpannableString(message);
    }

    @Override
    public void onItemClick(View view, int i, VoIpMessage voIpMessage, UIMessage uiMessage) {
        try{
            String strExtra = voIpMessage.getExtra();
            JSONObject jsonObject = new JSONObject(strExtra);
            //1 语音 2 视频
            String strVoipType = ActivityUtil.getDataFromJson(jsonObject,"voip_type");

            // The user info is looked up with the full target id before it is cut down below.
            String targetId = uiMessage.getTargetId();
            RongUserInfoManager userInfoManager = RongUserInfoManager.getInstance();
            UserInfo userInfo = userInfoManager.getUserInfo(targetId);
            String strUrl = userInfo.getPortraitUri().toString();
            // Keeps only the text before the first "|"; if there is no "|", indexOf gives -1,
            // substring throws and the catch drops the click.
            targetId = targetId.substring(0,targetId.indexOf("|"));
            // Each tap starts a fresh call with a new UUID, and any other type does nothing.
            if("1".equals(strVoipType)){
                VoiceUtils.sendVoiceActivity(context,userInfo.getName(),StringUtil.getUUID(),targetId,strUrl,false,false);
            }else if("2".equals(strVoipType)){
                VoiceUtils.sendVideoActivity(context,userInfo.getName(),StringUtil.getUUID(),targetId,strUrl,false,false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int i, VoIpMessage voIpMessage, UIMessage uiMessage) {

    }

    class ViewHolder {
        View ll_parent;
        ImageView iv_item_icon;
        TextView tv_item_tip;
    }



    /**
     * Returns 0 for null or non-numeric input, since Integer.parseInt throws NumberFormatException
     * for both; for example "75" gives 75 and null gives 0.
     */
    private static int parseDuration(String strDuration){
        try{
            return Integer.parseInt(strDuration);
        }catch (NumberFormatException e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Tints the view's current background, so it must run after setBackgroundResource; a null
     * background or a bad color string is caught and leaves the view untinted.
     */
    private void setMessageViewBackground(View v, String color){
        try{
            Drawable drawable = v.getBackground();
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views that use the same bubble resource.
            drawable = drawable.mutate();
            // setBackground exists from API 16, and older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(color))));
            }else{
                v.setBackgroundDrawable(tintDrawable(drawable, ColorStateList.valueOf(Color.parseColor(color))));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The wrapped drawable, not the argument, carries the tint, so callers must use the returned
     * object.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
