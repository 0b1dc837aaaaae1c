/*
 * Shows a completion dialog with a title, a subtitle, and negative, positive and close buttons.
 * The two-argument newInstance puts the strings in the fragment arguments, and onViewCreated reads
 * them back into the text views; the no-argument newInstance leaves the text from the layout. The
 * positive button calls the optional listener and then dismisses, while negative and close only
 * dismiss.
 */
package com.lorsalia.sdk.wedgit.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;

/**
 * 用印完成dialog
 */

public class SealCompleteDialog extends BaseDialog {

    private String title;
    private String subtitle;

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }

    private OnConfirmClickListener mListener;

    @Override
    @NonNull
    protected DialogOptions initDialogOptions() {
        return DialogOptions.normalDialogOptions();
    }

    public static SealCompleteDialog newInstance(String title, String subtitle) {
        SealCompleteDialog fragment = new SealCompleteDialog();
        Bundle args = new Bundle();
        // These keys must match the ones read in onViewCreated.
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        fragment.setArguments(args);
        return fragment;
    }
    public static SealCompleteDialog newInstance() {
        SealCompleteDialog fragment = new SealCompleteDialog();

        return fragment;
    }

    @Override
    @NonNull
    protected int injectLayoutDependency() {
        return R.layout.qys_view_seal_complete;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments, from the no-argument newInstance, both text views keep the text from
        // the layout.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            subtitle = getArguments().getString("subtitle");
            ((TextView) mContentView.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) mContentView.findViewById(R.id.tv_dialog_subtitle)).setText(subtitle);
        }

        mContentView.findViewById(R.id.tv_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the positive button only dismisses.
                if(mListener != null){
                    mListener.onConfirmClick();
                }
                // Dismisses after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        mListener = listener;
    }


}
