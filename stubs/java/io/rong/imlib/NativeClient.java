// Stand-in for the IM client library's NativeClient (io.rong.imlib, not served by any registry): turns
// a body's object name and JSON into its registered MessageContent class (and runs the body's handler).
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class NativeClient {

    private static final NativeClient sInstance = new NativeClient();

    public static NativeClient getNativeInstance() {
        return sInstance;
    }

    public MessageContent renderMessageContent(String objectName, byte[] content, Message message) {
        MessageContent messageContent = RongIMClient.renderContent(objectName, content);
        if (message != null)
            message.setObjectName(objectName);
        RongIMClient.afterDecodeMessage(message, messageContent);
        return messageContent;
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }
}
