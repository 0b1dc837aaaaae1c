package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.model.UIMessage;

import io.rong.imlib.model.MessageContent;

/**
 * 列表中每一项(消息气泡或会话行)的模板接口.
 */
public interface IContainerItemProvider<T> {

    /**
     * 创建新View.
     *
     * @param context 当前上下文.
     * @param group   新 View 的父容器.
     * @return 新创建的 View.
     */
    View newView(Context context, ViewGroup group);

    /**
     * 为 View 绑定数据.
     *
     * @param v        需要绑定数据的 View.
     * @param position 绑定的数据位置.
     * @param data     绑定的数据.
     */
    void bindView(View v, int position, T data);

    /**
     * 消息模板: 每种消息内容类型一个, 由 {@link com.talrilia.imkit.model.ProviderTag} 标注它对应的内容类.
     */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (K) data.getContent(), data);
        }

        /**
         * 为消息 View 绑定数据, 返回行上挂点击事件的 View.
         */
        public abstract View bindView(View v, int position, K content, UIMessage message);

        /**
         * 会话列表中显示的摘要.
         */
        public abstract Spannable getContentSummary(K data);

        /**
         * 点击消息 View.
         */
        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        /**
         * 长按消息 View. 默认不处理.
         */
        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }
    }

    /**
     * 会话模板: 每种会话类型一个, 由 {@link com.talrilia.imkit.model.ConversationProviderTag} 标注会话类型.
     */
    interface ConversationProvider<T> extends IContainerItemProvider<T> {

        /**
         * 会话标题.
         */
        String getTitle(String id);

        /**
         * 会话头像.
         */
        Uri getPortraitUri(String id);
    }
}
