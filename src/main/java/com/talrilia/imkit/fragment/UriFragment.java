package com.talrilia.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 由 Uri 描述的 Fragment 基类. Uri 形如 .../&lt;会话类型&gt;?targetId=&lt;id&gt;&amp;title=&lt;标题&gt;,
 * 取自参数 {@link #RONG_URI}, 没有时取自所在 Activity 的 Intent data.
 * View 创建完成且 Uri 可用时调用 {@link #initFragment(Uri)}.
 */
public abstract class UriFragment extends Fragment implements Handler.Callback {

    public static final String RONG_URI = "RONG_URI";

    private Uri mUri;
    private Handler mHandler;
    private IActionBarHandler mActionBarHandler;

    /**
     * 标题变化时通知所在界面.
     */
    public interface IActionBarHandler {
        void onTitleChanged(String title);
    }

    public Uri getUri() {
        if (mUri == null) {
            Bundle args = getArguments();
            if (args != null && args.getParcelable(RONG_URI) != null) {
                mUri = args.getParcelable(RONG_URI);
            } else if (getActivity() != null && getActivity().getIntent() != null) {
                mUri = getActivity().getIntent().getData();
            }
        }
        return mUri;
    }

    /**
     * Uri 可用后初始化界面数据.
     */
    protected abstract void initFragment(Uri uri);

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
        return mHandler;
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }

    /**
     * 返回键. 返回 true 表示已处理.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected View findViewById(View view, int id) {
        return view.findViewById(id);
    }

    public IActionBarHandler getActionBarHandler() {
        return mActionBarHandler;
    }

    public void setActionBarHandler(IActionBarHandler handler) {
        mActionBarHandler = handler;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = getUri();
        if (uri != null) {
            initFragment(uri);
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
