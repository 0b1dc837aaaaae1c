package com.talrilia.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

/**
 * 消息 Provider 的显示规则
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderTag {
    /** 对应的消息类型 */
    Class<? extends MessageContent> messageContent();

    /** 是否显示头像 */
    boolean showPortrait() default true;

    /** 是否水平居中显示 */
    boolean centerInHorizontal() default false;

    /** 会话列表中是否在摘要前显示发送者名字 */
    boolean showSummaryWithName() default true;

    /** 是否显示发送进度 */
    boolean showProgress() default true;

    /** 发送失败时是否显示警告图标 */
    boolean showWarning() default true;

    /** 是否隐藏 */
    boolean hide() default false;
}
