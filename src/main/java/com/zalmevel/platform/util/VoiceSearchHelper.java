package com.zalmevel.platform.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.talrilia.imkit.utils.JsonParser;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import weaver.fw.com.util.LanguageUtil;

/**
 * 语音搜索：显示语音面板并开始听写，识别出的文字填进搜索框，说完或出错后收起面板
 */
public class VoiceSearchHelper {
	private Activity activity;
	private View voiceLayout;
	private EditText editText;
	private ImageView animationImg;
	private SpeechRecognizer mIat;
	private Map<String, String> mIatResults = new LinkedHashMap<String, String>();

	public VoiceSearchHelper(Activity activity, View voiceLayout, EditText editText, ImageView animationImg) {
		this.activity = activity;
		this.voiceLayout = voiceLayout;
		this.editText = editText;
		this.animationImg = animationImg;
		mIat = SpeechRecognizer.createRecognizer(activity, null);
		mIat.setParameter(SpeechConstant.DOMAIN, "iat");
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 搜索词不要标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
	}

	/**
	 * 显示语音面板并开始听写
	 */
	public void showIatInvisble() {
		mIatResults.clear();
		voiceLayout.setVisibility(View.VISIBLE);
		startAnimation();
		mIat.startListening(recognizerListener);
	}

	private void hideIat() {
		stopAnimation();
		voiceLayout.setVisibility(View.GONE);
	}

	private void startAnimation() {
		if (animationImg == null) {
			return;
		}
		Drawable drawable = animationImg.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	private void stopAnimation() {
		if (animationImg == null) {
			return;
		}
		Drawable drawable = animationImg.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
			stopAnimation();
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			String sn = null;
			try {
				sn = new JSONObject(results.getResultString()).optString("sn");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mIatResults.put(sn, text);
			StringBuilder builder = new StringBuilder();
			for (String key : mIatResults.keySet()) {
				builder.append(mIatResults.get(key));
			}
			editText.setText(builder.toString());
			editText.setSelection(editText.getText().length());
			if (isLast) {
				hideIat();
			}
		}

		@Override
		public void onError(SpeechError error) {
			hideIat();
			ActivityUtil.DisplayToast(activity, LanguageUtil.getText(activity, "voice_recognition_failed"));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
}
