package com.zalmevel.platform.bean;

/**
 * 隐私协议状态：enableCheck为"0"时不检查，status为"1"表示已同意（都来自服务器）
 */
public class PrivacyStatueControl {
    public String enableCheck;
    public String status;
}
