package com.talrilia.imkit.model;

/**
 * 消息接收人（已读/未读、DING 确认）
 */
public class ReciverItem {
    public String id;
    public String userid;
    /** "true" 表示已确认 */
    public String confirm;
    public String userName;
    public String headUrl;
    public String show_name;
    public String show_color;
}
