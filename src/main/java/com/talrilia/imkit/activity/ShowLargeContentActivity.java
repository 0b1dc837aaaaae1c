/*
 * Shows the "content" string extra in full screen as large, selectable text on white, with a
 * watermark when the app config has watermark data. A touch listener times each press. A quick tap
 * with nothing selected closes the screen. A longer press passes through to the text view, unless
 * config.msg_no_copy is set. After layout, a posted task centers one-line text and left-aligns
 * longer text.
 */
package com.talrilia.imkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevel.platform.widget.WaterTextView;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.weaverlibrary.R;

public class ShowLargeContentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String content = intent.getStringExtra("content");

        // Declared final so the touch listener and the posted task can use it.
        final WaterTextView textView = new WaterTextView(this);
        textView.setPadding(50, 0, 50, 0);
        textView.setText(content);
        textView.setTextSize(30);
        textView.setTextIsSelectable(true);
        textView.setTextColor(this.getResources().getColor(R.color.cureblack));
        textView.setBackgroundColor(this.getResources().getColor(R.color.white));
        // Both checks come first because watermarkData is read inside; its enable_msg_window flag
        // is passed as the second argument.
        if (WeaverApplication.config != null && WeaverApplication.config.watermarkData != null) {
            textView.isWaterOnTop(true);
            textView.setWarterMart(WeaverApplication.config.watermarkData,
                    WeaverApplication.config.watermarkData.enable_msg_window);
        }

        textView.setOnTouchListener(new View.OnTouchListener() {
            // Fields of the listener, so they keep their values between events: firClick is when
            // the press began, secClick is how long it lasted.
            int firClick = 0;
            int secClick = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cast to int; only the difference taken at release is used, which gives
                        // the press length in milliseconds.
                        firClick = (int) System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        // For example, down at 1000 and up at 1250 gives 250, which is handled as
                        // a long press.
                        secClick = (int) System.currentTimeMillis() - firClick;
                        if (secClick > 100) {// 长按
                            // Returning true uses up the release, so the text view never handles
                            // it. When copying is allowed, returning false lets the text view
                            // finish its own selection.
                            if (WeaverApplication.config != null && WeaverApplication.config.msg_no_copy) {
                                firClick = 0;
                                secClick = 0;
                                return true;
                            } else {
                                firClick = 0;
                                secClick = 0;
                                return false;
                            }
                        } else {
                            firClick = 0;
                            secClick = 0;

                            int startIndex = textView.getSelectionStart();
                            int endIndex = textView.getSelectionEnd();
                            int seletcted_len = endIndex - startIndex;
                            // True only when start equals end, that is, when nothing is selected,
                            // so a quick tap closes the screen.
                            if (seletcted_len <= 0 && seletcted_len >= 0) {
                                finish();
                                return true;
                            } else {
                                // With text selected, a quick tap still closes the screen when
                                // copying is off. Otherwise it falls through to false, so the text
                                // view handles the tap.
                                if (WeaverApplication.config != null && WeaverApplication.config.msg_no_copy) {
                                    finish();
                                    return true;
                                }
                            }
                            return false;
                        }
                }
                // Down and move events always return false, so the text view still gets them and
                // can begin a long-press selection.
                return false;
            }
        });
        setContentView(textView);

        // Posted so it runs after layout, when getLineCount reflects how the text wrapped. A short
        // word fitting one line is centered; wrapped text is left-aligned.
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView != null) {
                    if (textView.getLineCount() == 1) {
                        textView.setGravity(Gravity.CENTER_HORIZONTAL
                                | Gravity.CENTER_VERTICAL);
                    } else {
                        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            }
        });
    }
}
