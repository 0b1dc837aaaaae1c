/*
 * Shows a configurable alert dialog built through Builder. build copies the builder's fields into
 * a new ThemeDialog through private setters. onViewCreated then picks what to show: a title with
 * or without an icon, the message, and either one neutral button or a negative and positive pair,
 * each part shown only when its text is not empty. Each button runs its listener when one is set
 * and then dismisses the dialog. The cancelable flag is applied in onCreate.
 */
package com.lorsalia.sdk.wedgit.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;

/**
 * 主题dialog，可用作提示dialog
 */

public class ThemeDialog extends BaseDialog {


    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    private CharSequence mNeutralText;
    private CharSequence mTitle;
    private CharSequence mMessage;
    /**
     * A value above 0 counts as an icon resource, and 0, the Builder default, means no icon.
     */
    private int mIcon;
    /**
     * Defaults to true, but newInstance always copies Builder.cancelable, which defaults to false.
     * A dialog from the Builder can therefore only be cancelled after setCancelable(true).
     */
    private boolean mCancelable = true;
    private OnClickListener mPositiveButtonListener;// 右按钮点击事件
    private OnClickListener mNegativeButtonListener;// 左按钮点击事件
    private OnClickListener mNeutralButtonListener;// 中间按钮点击事件

    @Override
    @NonNull
    protected DialogOptions initDialogOptions() {
        return DialogOptions.normalDialogOptions();
    }

    /**
     * Stores each setting in a field of the new dialog, not in fragment arguments.
     */
    public static ThemeDialog newInstance(Builder builder) {
        ThemeDialog themeDialog = new ThemeDialog();
        themeDialog.setIcon(builder.iconRes);
        themeDialog.setCancel(builder.cancelable);
        themeDialog.setPositiveButton(builder.positiveButtonText, builder.positiveButtonListener);
        themeDialog.setNegativeButton(builder.negativeButtonText, builder.negativeButtonListener);
        themeDialog.setNeutralButton(builder.neutralButtonText, builder.neutralButtonListener);
        themeDialog.setTitle(builder.title);
        themeDialog.setMessage(builder.message);
        return themeDialog;
    }

    private void setPositiveButton(CharSequence text, OnClickListener listener) {
        this.mPositiveText = text;
        this.mPositiveButtonListener = listener;
    }

    private void setNegativeButton(CharSequence text, OnClickListener listener) {
        this.mNegativeText = text;
        this.mNegativeButtonListener = listener;
    }

    private void setNeutralButton(CharSequence text, OnClickListener listener) {
        this.mNeutralText = text;
        this.mNeutralButtonListener = listener;
    }

    private void setIcon(int icon) {
        this.mIcon = icon;
    }

    private void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    private void setMessage(CharSequence message) {
        this.mMessage = message;
    }

    private void setCancel(boolean cancelable) {
        this.mCancelable = cancelable;
    }

    @Override
    @NonNull
    protected int injectLayoutDependency() {
        return R.layout.qys_dialog_theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the flag stored by newInstance before the dialog is shown.
        setCancelable(mCancelable);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTv = (TextView) mContentView.findViewById(R.id.title);
        TextView iconTitleTv = (TextView) mContentView.findViewById(R.id.icon_title);
        TextView messageTv = (TextView) mContentView.findViewById(R.id.message);
        TextView neutralTv = (TextView) mContentView.findViewById(R.id.neutral);
        TextView positiveTv = (TextView) mContentView.findViewById(R.id.positive);
        TextView negativeTv = (TextView) mContentView.findViewById(R.id.negative);
        ImageView iconIv = (ImageView) mContentView.findViewById(R.id.icon);

        LinearLayout titleHolder = (LinearLayout) mContentView.findViewById(R.id.title_holder);
        RelativeLayout iconTitleHolder = (RelativeLayout) mContentView.findViewById(R.id.icon_title_holder);
        LinearLayout mMassageHolder = (LinearLayout) mContentView.findViewById(R.id.massage_holder);
        LinearLayout neutralHolder = (LinearLayout) mContentView.findViewById(R.id.neutral_holder);
        LinearLayout buttonHolder = (LinearLayout) mContentView.findViewById(R.id.button_holder);


        // 中间按钮点击事件
        neutralTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener takes no arguments and does not need to dismiss, because the dialog
                // dismisses itself right after.
                if (mNeutralButtonListener != null) {
                    mNeutralButtonListener.onClick();
                }
                dismiss();
            }
        });

        // 右侧按钮点击事件
        positiveTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick();
                }
                dismiss();
            }
        });

        // 左侧按钮点击事件
        negativeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick();
                }
                dismiss();
            }
        });

        // 图标与标题部分
        if (mIcon > 0) {

            // With an icon but an empty title, neither title holder's visibility is changed here,
            // so both keep their state from the layout.
            if (!TextUtils.isEmpty(mTitle)) {//主题不为空 显示主题和图标
                iconTitleHolder.setVisibility(View.VISIBLE);
                titleHolder.setVisibility(View.GONE);
                iconTitleTv.setText(mTitle);
                iconIv.setImageResource(mIcon);
            }

        } else {
            // A plain title gives the message holder a white background; with no title the holder
            // uses the bg_rect_white_top_5 drawable instead, since nothing sits above it.
            iconTitleHolder.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mTitle)) {
                titleHolder.setVisibility(View.VISIBLE);
                titleTv.setText(mTitle);
                mMassageHolder.setBackgroundColor(getResources().getColor(android.R.color.white));
            } else {
                titleHolder.setVisibility(View.GONE);
                mMassageHolder.setBackgroundResource(R.drawable.bg_rect_white_top_5);
            }

        }

        // 内容部分
        if (!TextUtils.isEmpty(mMessage)) {
            // TextUtils.isEmpty treats both null and "" as empty, so an unset message hides the
            // whole holder.
            mMassageHolder.setVisibility(View.VISIBLE);
            messageTv.setText(mMessage);
        } else {
            mMassageHolder.setVisibility(View.GONE);
        }

        // 按钮部分
        if (!TextUtils.isEmpty(mNeutralText)) {// 中间唯一按钮
            // Hiding the pair here is not final: the check below still shows the pair, and hides
            // this neutral button, when both of its texts are set.
            neutralHolder.setVisibility(View.VISIBLE);
            neutralTv.setText(mNeutralText);

            buttonHolder.setVisibility(View.GONE);
        } else {
            neutralHolder.setVisibility(View.GONE);
        }

        // Both texts must be set for the pair to show, and the pair then wins over the neutral
        // button. Example: neutral "OK", negative "No" and positive "Yes" show only No and Yes.
        // With only one of the pair set, the pair stays hidden, and if the neutral text is also
        // empty no button shows.
        if (!TextUtils.isEmpty(mNegativeText) && !TextUtils.isEmpty(mPositiveText)) {
            buttonHolder.setVisibility(View.VISIBLE);

            neutralHolder.setVisibility(View.GONE);

            positiveTv.setText(mPositiveText);
            negativeTv.setText(mNegativeText);
        } else {
            buttonHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The button callback takes no arguments, because the dialog dismisses itself after each
     * click.
     */
    public interface OnClickListener {
        void onClick();
    }

    public static class Builder {
        private CharSequence positiveButtonText;// 右侧按钮名
        private CharSequence negativeButtonText;// 左侧按钮名
        private CharSequence neutralButtonText;// 中间按钮名
        private CharSequence title;// 标题
        private CharSequence message;// 内容
        private boolean cancelable;
        private int iconRes;
        private OnClickListener positiveButtonListener;// 右按钮点击事件
        private OnClickListener negativeButtonListener;// 左按钮点击事件
        private OnClickListener neutralButtonListener;// 中间按钮点击事件


        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            this.neutralButtonText = text;
            this.neutralButtonListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current values, so one builder can
         * produce several dialogs.
         */
        public ThemeDialog build() {
            return newInstance(this);
        }
    }

}
