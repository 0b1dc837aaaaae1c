/*
 * Shows a Bluetooth search dialog with rotating tips in a VerticalSwitchTextView and a searching
 * label whose trailing dots cycle. The label is driven by an RxJava interval observed on the main
 * thread. Its Disposable is kept in a field and released by both dismiss and onDismiss, so the
 * ticks stop whichever way the dialog closes.
 */
package com.lorsalia.sdk.wedgit.dialog;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseDialog;
import com.lorsalia.sdk.wedgit.VerticalSwitchTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙搜索dialog
 */

public class BluetoothSearchDialog extends BaseDialog {

    private ImageView mIvClose;
    private VerticalSwitchTextView mVerticalSwitchView;
    private TextView mTvSearching;
    private Disposable disposable;


    public BluetoothSearchDialog() {
    }

    /**
     * Returns a new dialog on each call; no instance is kept or shared.
     */
    public static BluetoothSearchDialog getInstance() {
        BluetoothSearchDialog dialog = new BluetoothSearchDialog();
        return dialog;
    }

    @Override
    @NonNull
    protected DialogOptions initDialogOptions() {
        return DialogOptions.normalDialogOptions();
    }

    @Override
    @NonNull
    protected int injectLayoutDependency() {
        return R.layout.qys_dialog_bluetooth_search;
    }


    @Override
    protected void initView() {

        mTvSearching = (TextView) mContentView.findViewById(R.id.tv_searching);
        mIvClose = (ImageView) mContentView.findViewById(R.id.iv_close);
        mVerticalSwitchView = (VerticalSwitchTextView) mContentView.findViewById(R.id.vertical_switch_view);

        ArrayList<String> bluetoothTips = new ArrayList<>(Arrays.asList(getContext().getString(R.string.bluetooth_search_tips),
                getContext().getString(R.string.bluetooth_search_tips2),
                getContext().getString(R.string.bluetooth_search_tips3)));


        mVerticalSwitchView.setTextContent(bluetoothTips);


    }

    @Override
    protected void initData() {

        // Ticks every 500 ms, counting 0, 1, 2 and so on, and each tick is handled on the main
        // thread so it can update the TextView.
        disposable = Observable.interval(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The cast applies before %, so the tick becomes an int and is then
                        // reduced mod 3.
                        int mod = (int) (long) aLong % 3;

                        // Ticks 0, 1, 2 give one, two and three dots, and tick 3 starts again at
                        // one, so the dots change every half second.
                        String dianStr = mod == 0 ? "." : (mod == 1 ? ".." : "...");
                        // A tick can arrive before the views exist or after the dialog is
                        // detached, when getContext returns null, so the update is skipped then.
                        if (mTvSearching != null && getContext() != null){
                            mTvSearching.setText(getContext().getString(R.string.bluetooth_search_content) + dianStr);
                        }

                    }
                });



    }

    @Override
    protected void initEvents() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Stops the ticks before the parent dismiss runs, so no update is queued against a closing
        // dialog.
        disconnectSearch();
        super.dismiss();
    }


    private void disconnectSearch() {
        // Both dismiss and onDismiss call this, so the check makes a second call do nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers closes that do not go through this class's dismiss, so the interval is released
        // in that case too.
        disconnectSearch();
        super.onDismiss(dialog);
    }
}
