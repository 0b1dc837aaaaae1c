/*
 * Launches activities for a result and routes each result to the callback registered under its
 * request code. startForResult stores the callback before launching, and onActivityResult removes
 * it, so each callback runs at most once and unknown codes are ignored.
 */
package com.zalmevel.platform.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AvoidOnResultFragment extends Fragment { // 继承Fragment
    private Map<Integer, AvoidOnResult.Callback> mCallbacks = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) { // 在创建的时候
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // 设置保留。（横竖屏会执行onCreate方法，会把Fragment重新创建，这里加上这句话，则没那么杯具）
    }

    public void startForResult(Intent intent, int requestCode, AvoidOnResult.Callback callback) { // 在这里去启动startForResult
        // Reusing a request code before its result arrives replaces the earlier callback, so only
        // the latest one is called.
        mCallbacks.put(requestCode, callback); // 填充到Callbacks
        startActivityForResult(intent, requestCode); // 跳转，观察数据回传后的执行
    }

    @Override // 在这里做数据回传后的事情
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removing rather than reading keeps finished callbacks from piling up in the map.
        AvoidOnResult.Callback callback = mCallbacks.remove(requestCode); // 回调
        if(callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
