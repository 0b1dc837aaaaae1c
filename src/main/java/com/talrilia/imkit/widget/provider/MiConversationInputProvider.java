/*
 * Adds an extension-bar button that opens a private conversation whose id is "private_" followed
 * by the current conversation's target id, titled with the localized "mi_liao_title" text.
 * obtainPluginDrawable saves the context that onPluginClick later uses to look up that title.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.view.View;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;

import io.rong.imlib.model.Conversation;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MiConversationInputProvider extends InputProvider.ExtendProvider {

    Context context;

    public MiConversationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        this.context = context;
        return "" + R.drawable.miliao_icon;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context, "mi_liao_title");
    }

    @Override
    public void onPluginClick(View view) {
        // For target id u42, the conversation opened is "private_u42".
        String userid = getCurrentConversation().getTargetId();
        RongIM.getInstance().startConversation(RongContext.getInstance(),
                Conversation.ConversationType.PRIVATE,
                "private_"+userid,LanguageUtil.getText(context, "mi_liao_title"));
    }
}
