/*
 * Adds a one-to-one call button to the chat input bar. obtainPluginDrawable stores the hosting
 * Activity, so it has to run before onPluginClick uses it. On click, the conversation's targetId
 * is read from the Activity's intent data, the target's name and portrait are looked up, and the
 * call type is taken from the text before the first "|". A voice popup then opens with a new uuid.
 */
package com.talrilia.voice;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.zalmevel.platform.util.PopupWindowUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.provider.InputProvider;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SwVoiceInputProvider extends InputProvider.ExtendProvider {

    private Activity context;

    public SwVoiceInputProvider(RongContext context) {
        super(context);
    }


    @Override
    public String obtainPluginDrawable(Context context) {
        // The cast throws ClassCastException if the input bar is hosted by a Context that is not
        // an Activity.
        this.context = (Activity) context;
        return "" + R.drawable.private_call_icon;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"video_call");
    }

    @Override
    public void onPluginClick(View view) {
        try {

            String targetName = context.getIntent().getData().getQueryParameter("targetId");
            String uuid = StringUtil.getUUID();
            String callName = RongUserInfoManager.getInstance().getUserInfo(targetName).getName();
            Uri callerIconUri = RongUserInfoManager.getInstance().getUserInfo(targetName).getPortraitUri();

            // For example, targetId "2|u9" gives call type 2. A target with no "|" or a
            // non-numeric prefix throws, and the catch below only prints it.
            int call_type = Integer.parseInt(targetName.substring(0, targetName.indexOf("|")));
            String callerIcon = callerIconUri.toString();
            PopupWindowUtils.createVoicePop(context, callName, uuid, call_type, callerIcon);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
