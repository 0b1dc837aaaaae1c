package com.talrilia.imkit.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * 多选消息后底部操作栏的一个操作：图标和点击事件
 */
public interface IClickActions {

    Drawable obtainDrawable(Context context);

    void onClick(Fragment fragment);
}
