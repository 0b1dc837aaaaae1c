/*
 * Prepares push notification text and labels for display. getFormatWords hides a push body behind
 * a generic prompt when it contains any keyword from the fixed list, and picks the prompt's
 * language from the language tag saved by SPUtil. getMsgCategory sorts a notification into "call",
 * "reminder" or the default "msg" from its title and the target ID of its Message.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Message;

public class NotificationContentUtils {
    /**
     * 敏感消息关键字   如(点赞/关注/评论/动态/回复...)
     */
    private static String[] sensitiveWords = {
            "点赞",
            "被赞",
            "评论",
            "喜欢",
            "关注",
            "动态",
            "回复",
            "删除",
            "寿星",
            "阅读",
            "提醒",
            "新闻",
            "活动",
            "广告",
            "推荐",
            "更新",
            "添加",
            "好友",
            "转发",
            "积分",
            "留言",
            "@",
            "服务",
            "社交",
            "价格",
            "资金",
            "报价",
            "商机",
            "线索",
            "每日",
            "一问",
            "功能",
            "分享",
            "系统",
            "更新",
            "商务",
            "商店",
            "报表",
            "竞争",
            "微博",
            "资讯",
            "点评",
            "小说",
            "直播",
            "大V",
            "大v",
            "主播",
            "陌生",
            "异性",
            "可能认识",
            "投资",
            "股票",
            "贷款",
            "基金",
            "贵金属",
            "推广",
            "宣传",
            "折扣",
            "红包",
            "领劵",
            "领劵",
            "好评",
            "差评",
            "产品",
            "授信",
            "商家",
            "额度",
            "保险",
            "续保",
            "续费",
            "抽奖",
            "签到",
            "任务",
            "偷菜",
            "金币",
            "预警",
            "申请",
            "发布",
            "邮件",
            "邮箱",
            "物流",
            "订单",
            "待办",
            "影音",
            "视听",
            "影视",
            "明星",
            "打折",
            "优惠",
            "降价",
            "涨价",
            "通知",
            "升级",
            "引用",
            "接龙",
            "调研",
            "调查",
            "促销",
            "运营",
            "财经",
            "社区",
            "话题",
            "店铺",
            "公告",


    };


    /**
     * 推送内容含敏感关键字时返回通用提示，否则原样返回
     *
     * @param content 推送拼接的内容string
     * @return 处理后的内容
     */
    public static String getFormatWords(String content, Context context) {
        String lanaguage_tag = SPUtil.getInstance(context).getCurrentLanguageTag();
        String defaultTip;
        // Matching is exact: an empty tag, "zh" or "zh_CN" gives the Chinese prompt, while any
        // other tag, such as "zh_TW" or "en", gives the English one.
        if (TextUtils.isEmpty(lanaguage_tag) || ("zh").equals(lanaguage_tag) || ("zh_CN").equals(lanaguage_tag)) {
            defaultTip = "您有一条新消息";
        } else {
            defaultTip = "You have a new message.";
        }
        // Empty or null content is returned unchanged, so null stays null instead of becoming a
        // prompt.
        if (TextUtils.isEmpty(content) || sensitiveWords == null || sensitiveWords.length <= 0) {
            return content;
        } else {
            // A plain substring scan that stops at the first hit: for example, "收到一个点赞" contains
            // "点赞" and becomes the prompt. A single "@" anywhere masks the text, and repeated
            // entries only add an extra check.
            for (int i = 0; i < sensitiveWords.length; i++) {
                if (content.contains(sensitiveWords[i])) {
                    return defaultTip;
                }
            }
            // Content is returned unchanged only after every keyword has been checked without a
            // match.
            return content;
        }
    }

    public static  String getMsgCategory(Message message, CharSequence title){
        //默认为消息
        String target = "msg";
        // Any exception from the title or message accessors leaves the default "msg" in place.
        try{
            //标题包含 系统电话: 或 语音通话/视频通话   则为 “呼叫”
            if(title != null && !TextUtils.isEmpty(title.toString()) && (title.toString().contains("系统电话:") ||(title.toString().contains("语音通话/视频通话")))) {
                target = "call";
            } else if (message != null && !TextUtils.isEmpty(message.getTargetId())) {
                String targetId = message.getTargetId();
                //以 a_ 或 s_ 开头、或以 |ding 结尾的会话视为提醒
                if (targetId.startsWith("a_") || targetId.startsWith("s_") || targetId.endsWith("|ding")) {
                    target = "reminder";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }
}
