package com.talrilia.imkit.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 发现新版本时的升级提示框. 弹出它的 Activity 需实现 {@link ISimpleDialogListener}:
 * 点 "更新" 回调 downLoadFun(), 关闭(取消)时回调 firstClick().
 */
public class UpdateDialogFragment extends DialogFragment {

    private static final String TAG = "UpdateDialogFragment";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_VERSION = "version";
    private static final String ARG_FORCE = "force";
    private static final String ARG_CONTENT = "content";

    public static void show(Activity activity, boolean cancelable, String versionNumber, String updateContent) {
        show(activity, cancelable, versionNumber, false, updateContent);
    }

    /**
     * @param forceUpdate 为 true 时只有更新按钮, 不能取消.
     */
    public static void show(Activity activity, boolean cancelable, String versionNumber, boolean forceUpdate, String updateContent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable && !forceUpdate);
        args.putString(ARG_VERSION, versionNumber);
        args.putBoolean(ARG_FORCE, forceUpdate);
        args.putString(ARG_CONTENT, updateContent);
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), TAG);
    }

    private ISimpleDialogListener getListener() {
        Activity activity = getActivity();
        if (activity instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) activity;
        }
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String version = args.getString(ARG_VERSION);
        String content = args.getString(ARG_CONTENT);
        boolean force = args.getBoolean(ARG_FORCE);
        setCancelable(args.getBoolean(ARG_CANCELABLE));

        String title = getActivity().getString(android.R.string.dialog_alert_title);
        if (!TextUtils.isEmpty(version)) {
            title = title + " " + version;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(content == null ? "" : content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ISimpleDialogListener listener = getListener();
                        if (listener != null) {
                            listener.downLoadFun();
                        }
                    }
                });
        if (!force) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ISimpleDialogListener listener = getListener();
                    if (listener != null) {
                        listener.firstClick();
                    }
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ISimpleDialogListener listener = getListener();
        if (listener != null) {
            listener.firstClick();
        }
    }
}
