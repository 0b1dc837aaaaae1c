package com.zalmevel.platform.bean;

import java.util.List;

/**
 * 必达回复的一页：回复总数 dingReplyCount 和本页的回复 dingReplyList（新的在前）。
 */
public class BiDaVo {

    private String dingReplyCount;
    private List<BiDaInfo> dingReplyList;

    public String getDingReplyCount() {
        return dingReplyCount;
    }

    public List<BiDaInfo> getDingReplyList() {
        return dingReplyList;
    }
}
