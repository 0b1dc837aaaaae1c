package com.talrilia.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 列表适配器基类: 持有数据列表, 由子类创建和绑定每一行的 View.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    public List<T> mList;

    public BaseAdapter() {
        mList = new ArrayList<>();
    }

    public BaseAdapter(Context context) {
        mList = new ArrayList<>();
    }

    /**
     * 创建一行的 View.
     */
    protected abstract View newView(Context context, int position, ViewGroup group);

    /**
     * 把第 position 行的数据绑定到 v 上.
     */
    protected abstract void bindView(View v, int position, T data);

    /**
     * 在一行的 View 中查找子 View.
     */
    protected View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    public int findPosition(T message) {
        int index = getCount();
        int position = -1;
        while (index-- > 0) {
            if (message != null && message.equals(getItem(index))) {
                position = index;
                break;
            }
        }
        return position;
    }

    public int findPosition(long id) {
        int index = getCount();
        int position = -1;
        while (index-- > 0) {
            if (getItemId(index) == id) {
                position = index;
                break;
            }
        }
        return position;
    }

    public void addCollection(Collection<T> collection) {
        if (collection != null) {
            mList.addAll(collection);
        }
    }

    public void addCollection(T... collection) {
        if (collection == null) {
            return;
        }
        for (T t : collection) {
            mList.add(t);
        }
    }

    public void add(T t) {
        mList.add(t);
    }

    public void add(T t, int position) {
        mList.add(position, t);
    }

    public void remove(int position) {
        mList.remove(position);
    }

    public void removeAll() {
        mList.clear();
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        if (mList == null || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(parent.getContext(), position, parent);
        }
        bindView(view, position, getItem(position));
        return view;
    }
}
