package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talrilia.imkit.widget.adapter.EmoticonTabAdapter;

/**
 * 默认表情包: Unicode 表情, 点击插入到输入框光标处, 最后一格是删除键.
 */
public class DefaultEmojiTab implements EmoticonTabAdapter.IEmoticonTab {

    /**
     * The emoticon block U+1F600..U+1F64F.
     */
    private static final int FIRST_EMOJI = 0x1F600;
    private static final int EMOJI_COUNT = 0x50;
    private static final String DELETE = "\u232B";

    private EditText mEditText;

    public DefaultEmojiTab(EditText editText) {
        mEditText = editText;
    }

    private static String emoji(int index) {
        return new String(Character.toChars(FIRST_EMOJI + index));
    }

    @Override
    public View obtainTabIcon(Context context) {
        TextView icon = new TextView(context);
        icon.setGravity(Gravity.CENTER);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        icon.setText(emoji(0));
        return icon;
    }

    @Override
    public View obtainTabPager(final Context context) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(8);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return EMOJI_COUNT + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == EMOJI_COUNT ? DELETE : emoji(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(context);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
                    textView.setPadding(0, padding, 0, padding);
                }
                textView.setText((String) getItem(position));
                return textView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEditText == null) {
                    return;
                }
                if (position == EMOJI_COUNT) {
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                    return;
                }
                String emoji = emoji(position);
                int start = Math.max(mEditText.getSelectionStart(), 0);
                int end = Math.max(mEditText.getSelectionEnd(), 0);
                mEditText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
            }
        });
        return gridView;
    }
}
