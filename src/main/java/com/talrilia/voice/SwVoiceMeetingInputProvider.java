/*
 * Adds a meeting button to the chat input bar. The Activity stored in obtainPluginDrawable is read
 * on click for the conversation's targetId, which goes unchanged to the meeting popup.
 */
package com.talrilia.voice;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalmevel.platform.util.PopupWindowUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.provider.InputProvider;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class SwVoiceMeetingInputProvider extends InputProvider.ExtendProvider {
    private Activity context;
    public SwVoiceMeetingInputProvider(RongContext context) {
        super(context);
    }


    @Override
    public String obtainPluginDrawable(Context context) {
        this.context = (Activity) context;
        return "" + R.drawable.rc_ic_voicecall;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"video_conference");
    }

    @Override
    public void onPluginClick(View view) {
            // Nothing here catches exceptions, so missing intent data or a missing targetId query
            // makes the click handler throw.
            String targetName = context.getIntent().getData().getQueryParameter("targetId");
        PopupWindowUtils.createMeetingPopInConversation(context,targetName);
    }
}
