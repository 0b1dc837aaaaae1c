// Stand-in for the IM client library's IMentionedInputListener (io.rong.imlib, not served by any registry):
// called when "@" is typed in a group input box.
package io.rong.imlib.common;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
