package com.talrilia.imkit.notification;

import com.talrilia.imkit.RongContext;

/**
 * 未读消息计数
 */
public class MessageCounter {

    private final RongContext mContext;

    public MessageCounter(RongContext context) {
        mContext = context;
    }
}
