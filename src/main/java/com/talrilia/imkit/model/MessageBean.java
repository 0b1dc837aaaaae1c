/*
 * Plain mutable record of one message's sender, send time, image URL and content, plus title and
 * section fields.
 */
package com.talrilia.imkit.model;

import io.rong.imlib.model.MessageContent;

public class MessageBean {
    public boolean isTitle;
    public String titleTag;
    public int section;
    public String sendUserId;
    public String imgUrl;
    public long sendTime;
    public MessageContent messageContent;
}
