package com.zalmevel.platform.bean;

import java.io.Serializable;

/**
 * 必达（ding）的一条：必达本身或它的一条回复，由服务器 ding 接口的 JSON 按字段名解析而来。
 * confirmUserIds/unConfirmUserIds 是带方括号的 id 列表文本，如 "[a, b]"；success 为 "1" 表示回复成功；
 * type 为 "1" 的一条是详情页的头部（必达本身）。
 */
public class BiDaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dingId;
    private String sendId;
    private String userId;
    private String content;
    private String operateDate;
    private String unConfirmCount;
    private String confirmUserIds;
    private String unConfirmUserIds;
    private String success;
    private String type;

    public String getDingId() {
        return dingId;
    }

    public String getSendId() {
        return sendId;
    }

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public String getUnConfirmCount() {
        return unConfirmCount;
    }

    public String getConfirmUserIds() {
        return confirmUserIds;
    }

    public String getUnConfirmUserIds() {
        return unConfirmUserIds;
    }

    public String getSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
