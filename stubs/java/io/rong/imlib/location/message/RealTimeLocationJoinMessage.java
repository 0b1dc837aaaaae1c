// Stand-in for the IM client library's RealTimeLocationJoinMessage (io.rong.imlib, not served by any registry):
// a real-time location control message; the chat list only recognises it in order to skip it.
package io.rong.imlib.location.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:RLJoin", flag = MessageTag.NONE)
public class RealTimeLocationJoinMessage extends MessageContent {

    private byte[] data;

    public RealTimeLocationJoinMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        return data == null ? new byte[0] : data;
    }
}
