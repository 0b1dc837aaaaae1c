package com.talrilia.imkit.model;

import android.text.SpannableStringBuilder;
import android.text.util.Linkify;

import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * 消息列表中的一条消息：包装 Message（读写都作用于被包装的 Message），加上界面用到的状态（文本内容、进度、电子搜索信息等）
 */
public class UIMessage extends Message {

    private Message mMessage;
    private CharSequence textMessageContent;
    private UserInfo userInfo;
    private int progress;
    private boolean isHistoryMessage = true;

    // 电子搜索
    private int e_search_answer_amount;
    private String answer_url;
    private String question;
    private String reqType;
    private String icon_url;
    private String icon_color;
    private String alert_title;

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.mMessage = message;
        uiMessage.buildTextContent();
        return uiMessage;
    }

    private void buildTextContent() {
        MessageContent content = mMessage.getContent();
        if (content instanceof TextMessage && ((TextMessage) content).getContent() != null) {
            SpannableStringBuilder text = AndroidEmoji.ensure(((TextMessage) content).getContent());
            // 网址加上链接，点击时由文本消息的链接处理打开
            Linkify.addLinks(text, Linkify.WEB_URLS);
            textMessageContent = text;
        } else {
            textMessageContent = null;
        }
    }

    public Message getMessage() {
        return mMessage;
    }

    @Override
    public MessageContent getContent() {
        return mMessage.getContent();
    }

    @Override
    public void setContent(MessageContent content) {
        mMessage.setContent(content);
        buildTextContent();
    }

    /** 文本消息的内容（表情已转换），其它消息为 null */
    public CharSequence getTextMessageContent() {
        return textMessageContent;
    }

    @Override
    public Conversation.ConversationType getConversationType() {
        return mMessage.getConversationType();
    }

    @Override
    public void setConversationType(Conversation.ConversationType conversationType) {
        mMessage.setConversationType(conversationType);
    }

    @Override
    public String getTargetId() {
        return mMessage.getTargetId();
    }

    @Override
    public void setTargetId(String targetId) {
        mMessage.setTargetId(targetId);
    }

    @Override
    public int getMessageId() {
        return mMessage.getMessageId();
    }

    @Override
    public void setMessageId(int messageId) {
        mMessage.setMessageId(messageId);
    }

    @Override
    public Message.MessageDirection getMessageDirection() {
        return mMessage.getMessageDirection();
    }

    @Override
    public void setMessageDirection(Message.MessageDirection messageDirection) {
        mMessage.setMessageDirection(messageDirection);
    }

    @Override
    public String getSenderUserId() {
        return mMessage.getSenderUserId();
    }

    @Override
    public void setSenderUserId(String senderUserId) {
        mMessage.setSenderUserId(senderUserId);
    }

    @Override
    public Message.ReceivedStatus getReceivedStatus() {
        return mMessage.getReceivedStatus();
    }

    @Override
    public void setReceivedStatus(Message.ReceivedStatus receivedStatus) {
        mMessage.setReceivedStatus(receivedStatus);
    }

    @Override
    public Message.SentStatus getSentStatus() {
        return mMessage.getSentStatus();
    }

    @Override
    public void setSentStatus(Message.SentStatus sentStatus) {
        mMessage.setSentStatus(sentStatus);
    }

    @Override
    public long getReceivedTime() {
        return mMessage.getReceivedTime();
    }

    @Override
    public void setReceivedTime(long receivedTime) {
        mMessage.setReceivedTime(receivedTime);
    }

    @Override
    public long getSentTime() {
        return mMessage.getSentTime();
    }

    @Override
    public void setSentTime(long sentTime) {
        mMessage.setSentTime(sentTime);
    }

    @Override
    public String getObjectName() {
        return mMessage.getObjectName();
    }

    @Override
    public void setObjectName(String objectName) {
        mMessage.setObjectName(objectName);
    }

    @Override
    public String getExtra() {
        return mMessage.getExtra();
    }

    @Override
    public void setExtra(String extra) {
        mMessage.setExtra(extra);
    }

    @Override
    public String getUId() {
        return mMessage.getUId();
    }

    @Override
    public void setUId(String UId) {
        mMessage.setUId(UId);
    }

    @Override
    public String getReadOrUnreadStatus() {
        return mMessage.getReadOrUnreadStatus();
    }

    @Override
    public void setReadOrUnreadStatus(String readOrUnreadStatus) {
        mMessage.setReadOrUnreadStatus(readOrUnreadStatus);
    }

    @Override
    public boolean isServerMessage() {
        return mMessage.isServerMessage();
    }

    @Override
    public void setServerMessage(boolean serverMessage) {
        mMessage.setServerMessage(serverMessage);
    }

    @Override
    public String getPushLink() {
        return mMessage.getPushLink();
    }

    @Override
    public void setPushLink(String pushLink) {
        mMessage.setPushLink(pushLink);
    }

    @Override
    public boolean isUniteStyle() {
        return mMessage.isUniteStyle();
    }

    @Override
    public void setUniteStyle(boolean uniteStyle) {
        mMessage.setUniteStyle(uniteStyle);
    }

    @Override
    public boolean isChecked() {
        return mMessage.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mMessage.setChecked(checked);
    }

    @Override
    public String getAutomaticImage() {
        return mMessage.getAutomaticImage();
    }

    @Override
    public void setAutomaticImage(String automaticImage) {
        mMessage.setAutomaticImage(automaticImage);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        mMessage.writeToParcel(dest, flags);
    }

    /** "1" 表示消息已与服务器同步，"0" 表示只在本地 */
    public String getExtra3() {
        return isServerMessage() ? "1" : "0";
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isHistoryMessage() {
        return isHistoryMessage;
    }

    public void setIsHistoryMessage(boolean isHistoryMessage) {
        this.isHistoryMessage = isHistoryMessage;
    }

    public int getE_search_answer_amount() {
        return e_search_answer_amount;
    }

    public void setE_search_answer_amount(int e_search_answer_amount) {
        this.e_search_answer_amount = e_search_answer_amount;
    }

    public String getAnswer_url() {
        return answer_url;
    }

    public void setAnswer_url(String answer_url) {
        this.answer_url = answer_url;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public String getAlert_title() {
        return alert_title;
    }

    public void setAlert_title(String alert_title) {
        this.alert_title = alert_title;
    }
}
