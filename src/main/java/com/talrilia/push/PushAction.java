package com.talrilia.push;

/**
 * 点击推送通知后要执行的动作（由推送内容解析而来）
 */
public class PushAction {

    private String targetId;
    /** "1" 为单聊，其它为群聊 */
    private String targetType;
    private PushLink push_link;

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public PushLink getPush_link() {
        return push_link;
    }

    /**
     * 推送附带的应用链接
     */
    public static class PushLink {
        private String linkurl;
        private String corpid;
        private String agentid;
        private String sysid;

        public String getLinkurl() {
            return linkurl;
        }

        public String getCorpid() {
            return corpid;
        }

        public String getAgentid() {
            return agentid;
        }

        public String getSysid() {
            return sysid;
        }
    }
}
