// Stand-in for the IM client library's MessageTag annotation (io.rong.imlib, not served by any registry):
// marks a MessageContent class with its object name (value), its storage/count flag and, where it has
// one, the handler that works on the body around its encoding.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageTag {
    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;
    int STATUS = 16;

    String value();

    int flag() default ISCOUNTED;

    /** The body's handler; the default (the abstract base) means none. */
    Class<? extends MessageContent.MessageHandler> messageHandler() default MessageContent.MessageHandler.class;
}
