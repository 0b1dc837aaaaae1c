// Stand-in for the IM client library's RongCommonDefine (io.rong.imlib, not served by any registry).
package io.rong.imlib;

public class RongCommonDefine {

    /** Direction of a history query from a given message: older (FRONT) or newer (BEHIND). */
    public enum GetMessageDirection {
        FRONT,
        BEHIND
    }
}
