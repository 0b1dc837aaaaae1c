package com.zalmevel.platform.bean;

/**
 * 常用语：name为显示的名称，value为发送的内容
 */
public class Phase {
    public String id;
    private String name;
    private String value;
    private String phrase_type;
    private String right_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPhrase_type(String phrase_type) {
        this.phrase_type = phrase_type;
    }

    public void setRight_type(String right_type) {
        this.right_type = right_type;
    }
}
