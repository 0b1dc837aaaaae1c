package com.talrilia.imkit.widget;

/**
 * 文本中链接被点击的回调.
 */
public interface ILinkClickListener {
    /**
     * @param link 被点击的链接.
     * @return true 表示已处理, 不再走默认的链接打开.
     */
    boolean onLinkClick(String link);
}
