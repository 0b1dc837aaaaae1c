package com.zalmevel.platform.bean;

/**
 * SharedPreferences的key
 */
public class SPKey {
    /**
     * 发必达时未发送的内容草稿
     */
    public static final String ADD_DING_WORK_KEY = "add_ding_work_content";
}
