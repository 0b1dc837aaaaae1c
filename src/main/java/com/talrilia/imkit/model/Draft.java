package com.talrilia.imkit.model;

/**
 * 草稿变化通知：content 为 null 表示草稿被清空；extra 不为 null 表示回复草稿
 */
public class Draft {

    private final String id;
    private final int type;
    private final String content;
    private final byte[] extra;

    public Draft(String id, int type, String content, byte[] extra) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.extra = extra;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public byte[] getExtra() {
        return extra;
    }
}
