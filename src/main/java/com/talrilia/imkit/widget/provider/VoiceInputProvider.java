package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.InputView;

import weaver.fw.com.weaverlibrary.R;

/**
 * 语音输入区域: 左边是切回文字输入的按钮, 下面是按住说话的录音区.
 */
public class VoiceInputProvider extends InputProvider.MainInputProvider {

    private InputView mInputView;

    public VoiceInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_voice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final InputView inputView) {
        mInputView = inputView;
        Context context = inflater.getContext();
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView switchView = new ImageView(context);
        switchView.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        if (inputView.mSlaveProvider != null) {
            switchView.setImageDrawable(inputView.mSlaveProvider.obtainSwitchDrawable(context));
        }
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the other input area; this provider becomes the slave again.
                if (mInputView.mSlaveProvider != null) {
                    mInputView.setInputProvider(mInputView.mSlaveProvider, VoiceInputProvider.this);
                }
            }
        });
        layout.addView(switchView, new LinearLayout.LayoutParams(44 * dp, 44 * dp));

        FrameLayout voiceLayout = new FrameLayout(context);
        layout.addView(voiceLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 180 * dp));
        new InputVoicePager(voiceLayout, this);
        return layout;
    }

    @Override
    public void onActive(Context context) {
    }

    @Override
    public void onInactive(Context context) {
        if (mInputView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetached() {
        mInputView = null;
        super.onDetached();
    }
}
