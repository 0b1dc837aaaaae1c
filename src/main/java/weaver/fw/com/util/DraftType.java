package weaver.fw.com.util;

/**
 * 会话草稿的种类：输入框文字，或回复引用
 */
public enum DraftType {
    TEXT_DRAFT,
    REPLAY_DRAFT
}
