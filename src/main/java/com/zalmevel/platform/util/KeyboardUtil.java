package com.zalmevel.platform.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/**
 * 密码输入用的安全键盘：按键直接写入输入框，不经过系统输入法
 */
public class KeyboardUtil {
	private EditText editText;
	private KeyboardView keyboardView;
	private View keyboardLayout;
	private KeyBoardListener listener;
	private Keyboard keyboard;
	private boolean isUpper = false;

	public KeyboardUtil(Activity activity, EditText editText, KeyboardView keyboardView, View keyboardLayout,
			KeyBoardListener listener) {
		this.editText = editText;
		this.keyboardView = keyboardView;
		this.keyboardLayout = keyboardLayout;
		this.listener = listener;
		keyboard = new Keyboard(activity, R.xml.platform_password_keyboard);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(actionListener);
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
		if (keyboardLayout != null) {
			keyboardLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
		if (keyboardLayout != null) {
			keyboardLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换大小写：改字母键的显示和键值
	 */
	private void changeCase() {
		List<Keyboard.Key> keys = keyboard.getKeys();
		for (Keyboard.Key key : keys) {
			if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
				String label = isUpper ? key.label.toString().toLowerCase() : key.label.toString().toUpperCase();
				key.label = label;
				key.codes[0] = label.charAt(0);
			}
		}
		isUpper = !isUpper;
		keyboardView.invalidateAllKeys();
	}

	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = editText.getText();
			int start = Math.max(editText.getSelectionStart(), 0);
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable != null && editable.length() > 0 && start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				changeCase();
			} else if (primaryCode == Keyboard.KEYCODE_DONE) {
				hideKeyboard();
				if (listener != null) {
					listener.onDo();
				}
			} else if (editable != null) {
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};
}
