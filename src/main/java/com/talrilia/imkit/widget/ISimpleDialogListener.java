package com.talrilia.imkit.widget;

/**
 * 升级提示框 {@link UpdateDialogFragment} 的回调, 由弹出它的 Activity 实现.
 */
public interface ISimpleDialogListener {

    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    /**
     * 确认升级: 开始下载.
     */
    void downLoadFun();

    /**
     * 提示框关闭, 以后可以再次弹出.
     */
    void firstClick();

    void deleteDownloadedAPK();

    void autoDownloadAPKwhenWifi();
}
