// Stand-in for the IM client library's UnknownMessage (io.rong.imlib, not served by any registry):
// the body of a message whose object name has no registered content class; it keeps the raw JSON.
package io.rong.imlib.model;

public class UnknownMessage extends MessageContent {

    private byte[] data;

    public UnknownMessage() {
    }

    public UnknownMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        return data == null ? new byte[0] : data;
    }
}
