package com.talrilia.imkit.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import weaver.fw.com.util.LanguageUtil;

/**
 * 从底部弹出的群公告编辑框. 确认时回调输入的内容(不为空时)并关闭.
 */
public class NoticeEditPopWin extends PopupWindow {

    public interface OnSureClickListener {
        void OnSureClick(View v, String inputStr);
    }

    public NoticeEditPopWin(Activity context, final OnSureClickListener listener) {
        super(context);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(15 * dp, 15 * dp, 15 * dp, 15 * dp);

        final EditText edit = new EditText(context);
        edit.setGravity(Gravity.TOP);
        edit.setMinLines(4);
        edit.setHint(LanguageUtil.getText(context, "notice"));
        layout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button sure = new Button(context);
        sure.setText(LanguageUtil.getText(context, "sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edit.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    return;
                }
                if (listener != null) {
                    listener.OnSureClick(v, input);
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 10 * dp;
        layout.addView(sure, params);

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
