/*
 * A caller card view that fills itself from phone_intercept_layout and shows a phone number, a
 * name and a job line. displayView makes the card visible and shows each line only when its text
 * is non-empty. The close icon and a 25-second timer started at construction both hide the inner
 * root. Neither detaches the view from its window; that is left to whoever added it.
 */
package com.zalmevel.platform;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import weaver.fw.com.weaverlibrary.R;

/**
 * 电话拦截 自定义View类
 */
public class PhoneInterceptCustomView extends LinearLayout {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View mRootView;
    private TextView mPhoneText,mNameText;
    private TextView mJobInforText;
    private ImageView mCloseButton;
    private MyCountDownTimer mCountDownTimer;

    public PhoneInterceptCustomView(Context context) {
        this(context, null);
    }

    public PhoneInterceptCustomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PhoneInterceptCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // With this as root, inflate attaches the layout to this view and returns this view, so
        // the lookups below search the whole card.
        View rootView = LayoutInflater.from(context).inflate(R.layout.phone_intercept_layout,this);

        mRootView = rootView.findViewById(R.id.root_phone_intercept);
        if (null != mRootView) {
            mRootView.setVisibility(VISIBLE);
        }

        mPhoneText = (TextView) rootView.findViewById(R.id.tv_phone_number);
        mNameText = (TextView) rootView.findViewById(R.id.tv_name);
        mJobInforText = (TextView) rootView.findViewById(R.id.tv_job_info);
        mCloseButton = (ImageView) rootView.findViewById(R.id.iv_close);
        // Only the inner root is hidden; the view stays attached and can be shown again by
        // displayView.
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mRootView) {
                    mRootView.setVisibility(GONE);
                }
            }
        });

        //设置 自动消失时间 设置为 25秒
        mCountDownTimer = new MyCountDownTimer(25 * 1000,25 * 1000);
        // Interval and duration are both 25 seconds; onTick is empty and onFinish hides the card.
        // The countdown runs from construction, not from displayView.
        mCountDownTimer.start();
    }

    /**
     * 设置当前的电话拨号的状态
     * @param isOutingCall
     */
    public void setCurrentPhoneState(boolean isOutingCall){
    }

    public void displayView(String phoneNumber,String userName,String officeName) {
        if (null != mRootView) {
            // Re-showing the root undoes an earlier close or timeout on this same view.
            mRootView.setVisibility(VISIBLE);
        }
        if(!TextUtils.isEmpty(phoneNumber)) {
            mPhoneText.setVisibility(VISIBLE);
            mPhoneText.setText(phoneNumber);
        }else{
            mPhoneText.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(userName)) {
            mNameText.setVisibility(VISIBLE);
            mNameText.setText(userName);
        }else{
            // For example, a null userName from a missing caller entry leaves the name line GONE.
            mNameText.setVisibility(GONE);
        }

        if(!TextUtils.isEmpty(officeName)) {
            mJobInforText.setVisibility(VISIBLE);
            mJobInforText.setText(officeName);
        }else{
            mJobInforText.setVisibility(GONE);
        }
    }

    /**
     * 添加子视图项
     *
     * @param resId
     * @param parent
     * @return
     */
    public View inflaterItemView(int resId, ViewGroup parent) {
        // The inflater is created lazily from mContext; only when mContext is null does the method
        // fall back to an empty TextView.
        if (null == mLayoutInflater) {
            if (null != mContext) {
                mLayoutInflater = LayoutInflater.from(mContext);
            }
        }
        View view = null;
        if (null != mLayoutInflater) {
            view = mLayoutInflater.inflate(resId, parent, false);
        } else {
            view = new TextView(mContext);
        }
        return view;
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            // Hides the same root as the close icon, so a timeout and a tap on close look the same
            // to the user.
            if (null != mRootView) {
                mRootView.setVisibility(GONE);
            }
            if(null != mCountDownTimer){
                mCountDownTimer.cancel();
            }
        }
    }

}
