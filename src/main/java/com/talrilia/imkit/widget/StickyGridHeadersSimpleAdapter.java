package com.talrilia.imkit.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * {@link StickyGridHeadersGridView} 的适配器: 相邻且 headerId 相同的格子属于同一组,
 * 每组前面显示一个标题.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * 第 position 项所在分组的 id.
     */
    long getHeaderId(int position);

    /**
     * 第 position 项所在分组的标题 View.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
