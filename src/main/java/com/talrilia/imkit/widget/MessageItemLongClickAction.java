package com.talrilia.imkit.widget;

import android.content.Context;
import android.view.View;

import com.talrilia.imkit.model.UIMessage;

/**
 * 消息长按菜单中的一项: 标题, 点击回调, 显示条件和排序优先级.
 */
public class MessageItemLongClickAction {

    private String title;
    private int resId;
    public MessageItemLongClickListener listener;
    public Filter filter;
    /**
     * 优先级越高, 在菜单中越靠前.
     */
    public int priority;

    public MessageItemLongClickAction(int resId, MessageItemLongClickListener listener, Filter filter) {
        this.resId = resId;
        this.listener = listener;
        this.filter = filter;
    }

    public MessageItemLongClickAction(String title, MessageItemLongClickListener listener, Filter filter) {
        this.title = title;
        this.listener = listener;
        this.filter = filter;
    }

    public String getTitle(Context context) {
        if (title == null && resId > 0) {
            return context.getResources().getString(resId);
        }
        return title;
    }

    /**
     * 没有设置 Filter 时对所有消息显示.
     */
    public boolean filter(UIMessage message) {
        return filter == null || filter.filter(message);
    }

    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, View view, UIMessage message);
    }

    public interface Filter {
        boolean filter(UIMessage message);
    }

    public static class Builder {
        private int resId;
        private String title;
        private MessageItemLongClickListener listener;
        private Filter filter;
        private int priority;

        public Builder titleResId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder showFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public MessageItemLongClickAction build() {
            MessageItemLongClickAction action;
            if (title != null) {
                action = new MessageItemLongClickAction(title, listener, filter);
            } else {
                action = new MessageItemLongClickAction(resId, listener, filter);
            }
            action.priority = priority;
            return action;
        }
    }
}
