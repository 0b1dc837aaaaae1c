package com.lorsalia.sdk.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * SDK 对话框基类。
 * A subclass names its layout (injectLayoutDependency) and how the window sits on the screen
 * (initDialogOptions). The layout is inflated into mContentView; initView, initData and
 * initEvents then run in that order once the view exists.
 */
public abstract class BaseDialog extends DialogFragment {

    protected View mContentView;

    @NonNull
    protected abstract DialogOptions initDialogOptions();

    @NonNull
    protected abstract int injectLayoutDependency();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initEvents() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(injectLayoutDependency(), container, false);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        DialogOptions options = initDialogOptions();
        dialog.setCanceledOnTouchOutside(options.cancelOnTouchOutside);
        Window window = dialog.getWindow();
        // The layouts draw their own rounded backgrounds, so the window itself is transparent.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (metrics.widthPixels * options.widthRatio);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = options.gravity;
        params.dimAmount = options.dimAmount;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * 对话框窗口参数
     */
    public static class DialogOptions {
        /** Window width as a share of the screen width. */
        private float widthRatio;
        private int gravity;
        private float dimAmount;
        private boolean cancelOnTouchOutside;

        /**
         * A centred dialog, 80% of the screen wide, over a half-dimmed page; a touch outside
         * does not close it.
         */
        public static DialogOptions normalDialogOptions() {
            DialogOptions options = new DialogOptions();
            options.widthRatio = 0.8f;
            options.gravity = Gravity.CENTER;
            options.dimAmount = 0.5f;
            options.cancelOnTouchOutside = false;
            return options;
        }
    }
}
