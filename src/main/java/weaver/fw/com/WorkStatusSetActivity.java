package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 设置工作状态：选一个表情、填写状态文字，保存后以结果码 103 返回 status_emoji、status_txt
 */
public class WorkStatusSetActivity extends BaseActivity {

    public static final int RESULT_WORK_STATUS = 103;

    private static final int[] EMOJI_CODES = {0x1F600, 0x1F4BC, 0x1F3E0, 0x2708, 0x1F912, 0x1F4DE};

    private String selectedEmoji;
    private EditText statusText;
    private final TextView[] emojiViews = new TextView[EMOJI_CODES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_plain_screen);
        ((TextView) findViewById(R.id.wv_plain_title)).setText(LanguageUtil.getText(this, "wv_work_status"));
        findViewById(R.id.wv_plain_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView save = (TextView) findViewById(R.id.wv_plain_right);
        save.setVisibility(View.VISIBLE);
        save.setText(LanguageUtil.getText(this, "wv_save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("status_emoji", selectedEmoji);
                data.putExtra("status_txt", statusText.getText().toString().trim());
                setResult(RESULT_WORK_STATUS, data);
                finish();
            }
        });

        int padding = dp(15);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        LinearLayout emojiRow = new LinearLayout(this);
        emojiRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < EMOJI_CODES.length; i++) {
            final String emoji = MessageUtils.getDefaultWorkStatusEmoji(EMOJI_CODES[i]);
            TextView emojiView = new TextView(this);
            emojiView.setText(emoji);
            emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            emojiView.setPadding(dp(8), dp(8), dp(8), dp(8));
            emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectEmoji(emoji);
                }
            });
            emojiViews[i] = emojiView;
            emojiRow.addView(emojiView);
        }
        content.addView(emojiRow);

        statusText = new EditText(this);
        statusText.setHint(LanguageUtil.getText(this, "wv_work_status_hint"));
        statusText.setBackgroundColor(Color.WHITE);
        statusText.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        content.addView(statusText, params);

        ((FrameLayout) findViewById(R.id.wv_plain_content)).addView(content);

        String current = WeaverApplication.config == null ? null : WeaverApplication.config.contacts.work_status_text;
        if (!TextUtils.isEmpty(current)) {
            statusText.setText(current);
        }
        selectEmoji(MessageUtils.getDefaultWorkStatusEmoji(EMOJI_CODES[0]));
    }

    private void selectEmoji(String emoji) {
        selectedEmoji = emoji;
        for (TextView view : emojiViews) {
            view.setBackgroundColor(emoji.equals(view.getText().toString()) ? Color.parseColor("#D6E6FF") : Color.TRANSPARENT);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
