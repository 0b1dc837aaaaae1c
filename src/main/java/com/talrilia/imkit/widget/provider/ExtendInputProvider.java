/*
 * Adds an extension entry to the conversation input's plugin panel. It is configured through
 * setters with corpid, agentid, a name, a logo media id and an optional JSON extra. Its icon is a
 * media URL built from the current service URL and extend_logo, and its title is extend_name. On
 * click it starts WebViewActivity in offline mode when the extra's islocal is "1", and otherwise
 * hands the same settings to FuncUtil.opemH5Extend.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;

import org.json.JSONObject;

public class ExtendInputProvider extends InputProvider.ExtendProvider {
    String corpid;
    String agentid;
    String extend_name;
    String extend_logo;
    String extend_url;
    String extra;
    /**
     * Holds the RongContext passed to the constructor.
     */
    private Context context;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ExtendInputProvider(RongContext context) {
        super(context);
        this.context=context;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public void setExtend_name(String extend_name) {
        this.extend_name = extend_name;
    }

    public void setExtend_logo(String extend_logo) {
        this.extend_logo = extend_logo;
    }

    public void setExtend_url(String extend_url) {
        this.extend_url = extend_url;
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        // Built from the current service URL S and the logo media id, so id 42 gives
        // S/api/media/get?media_id=42. It is rebuilt on every call.
        return RongContext.getInstance().getCurrentServiceUrl()+"/api/media/get?media_id=" + extend_logo;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return extend_name;
    }

    @Override
    public void onPluginClick(View view) {
        try {
            Activity activity = getCurrentFragment().getActivity();
            // Falls back to the activity that AppClose reports as current when the fragment has no
            // activity.
            if (activity == null) activity = AppClose.getInstance().getCurrActivity();
            String logo = RongContext.getInstance().getCurrentServiceUrl()+"/api/media/get?media_id=" + extend_logo;
            if(StringUtil.isNotEmpty(extra)){
                // A malformed extra throws JSONException here. The outer catch swallows it, so the
                // click then opens nothing.
                JSONObject json = new JSONObject(extra);
                String islocal = ActivityUtil.getDataFromJson(json,"islocal");
                // Only the exact string "1" selects the offline path. Any other value, or a
                // missing key, falls through to the H5 extension.
                if(StringUtil.isNotEmpty(islocal)&&islocal.equals("1")){
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", extend_name);
                    // The full extra JSON is handed over as offlineAppData, together with the
                    // marker url offlineExtendApp.
                    intent.putExtra("offlineAppData", extra);
                    intent.putExtra("logo", logo);
                    intent.putExtra("url", "offlineExtendApp");
                    intent.putExtra("corpid", corpid);
                    intent.putExtra("agentid", agentid);
                    intent.putExtra("localApptype", 1000);
                    intent.putExtra("targetId", getCurrentConversation().getTargetId());
                    activity.startActivity(intent);
                    // Returns so that the H5 path below is not opened as well.
                    return;
                }
            }

            FuncUtil.opemH5Extend(activity, RongContext.getInstance().getCurrentServiceUrl(), corpid, agentid, logo, extend_name, getCurrentConversation().getTargetId());
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
