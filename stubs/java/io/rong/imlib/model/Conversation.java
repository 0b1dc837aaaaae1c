// Stand-in for the IM client library's Conversation model (io.rong.imlib, not served by any registry):
// only what the project's code uses of it.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE,
        DISCUSSION
    }
}
