package com.talrilia.imkit.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

/**
 * 会话列表适配器. 每一行由该会话类型注册的 ConversationProvider 创建和绑定
 * (RongContext.registerConversationTemplate), 没有注册的类型按单聊显示.
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    private final Context mContext;
    private final List<UIConversation> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public UIConversation getItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public int getCount() {
        return mList.size();
    }

    public void add(UIConversation conversation) {
        mList.add(conversation);
    }

    public void add(UIConversation conversation, int position) {
        mList.add(position, conversation);
    }

    public void addCollection(List<UIConversation> conversations) {
        if (conversations != null) {
            mList.addAll(conversations);
        }
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void clear() {
        mList.clear();
    }

    /**
     * @return 该会话在列表中的位置, 不在列表中时返回 -1.
     */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < mList.size(); i++) {
            UIConversation item = mList.get(i);
            if (item.getConversationType() == type && item.getConversationTargetId() != null
                    && item.getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getConversationType().getValue();
    }

    private IContainerItemProvider.ConversationProvider getProvider(int viewType) {
        Conversation.ConversationType type = Conversation.ConversationType.setValue(viewType);
        IContainerItemProvider.ConversationProvider provider = RongContext.getInstance().getConversationTemplate(type.getName());
        if (provider == null) {
            provider = RongContext.getInstance().getConversationTemplate(Conversation.ConversationType.PRIVATE.getName());
        }
        return provider;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getProvider(viewType).newView(mContext, parent);
        return new ViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UIConversation conversation = getItem(position);
        getProvider(getItemViewType(position)).bindView(holder.itemView, position, conversation);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mOnItemClickListener != null && mOnItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
        });
    }
}
