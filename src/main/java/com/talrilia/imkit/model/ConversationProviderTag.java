package com.talrilia.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 会话 Provider 的规则
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ConversationProviderTag {
    /** 会话类型名称，如 "private"、"discussion" */
    String conversationType();

    /** 头像位置：1 左边，2 右边 */
    int portraitPosition() default 1;
}
