/*
 * Shows the text transcription of a recorded voice message and lets the user copy it. If shared
 * preferences already hold text under the message id, that text is shown and recognition is
 * skipped. Otherwise the speech recognizer is configured and started first, then the audio file is
 * decoded in the background and its chunks are written into the open session. Recognizer results
 * are gathered by segment number, joined, displayed and cached under the same id. A tap on the
 * screen, the cancel label or the back key closes it, and onDestroy ends the recognizer session.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalmevel.platform.util.PopNoRecordProxy;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.AudioDecode;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.utils.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class VoiceToTextActivity extends Activity implements View.OnClickListener {
    private Toast mToast;
    private SpeechRecognizer mSpeech;
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * LinkedHashMap keeps segments in arrival order, and keying by "sn" makes a repeated segment
     * number replace its text rather than append it: sn 1 -> "Hello", sn 2 -> "world" joins to
     * "Helloworld".
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private LinearLayout ll_convert_faild, ll_progress;
    private TextView tv_cancel;
    private TextView allreult;
    /**
     * Kept in a field so the completion callback can release the decoder it belongs to.
     */
    private AudioDecode audioDecode;
    /**
     * Key for the cached transcription in shared preferences; it is read in init and written in
     * onResult.
     */
    private String msg_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice2txt_layout);
        init();
    }

    private void init() {
        TextView tv_load_tip = (TextView) findViewById(R.id.tv_load_tip);
        tv_load_tip.setText(LanguageUtil.getText(this, "is_reset_txt"));
        ll_convert_faild = (LinearLayout) findViewById(R.id.ll_convert_faild);
        allreult = (TextView) findViewById(R.id.allreult);
        TextView tv_fail = (TextView) findViewById(R.id.tv_fail);
        tv_fail.setText(LanguageUtil.getText(this, "convert_faild"));
        allreult.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                // When the app config forbids copying messages, no popup is shown at all.
                if (WeaverApplication.config != null
                        && WeaverApplication.config.msg_no_copy) {
                    return false;
                }
                final PopupWindow pop;
                View contentView = View.inflate(VoiceToTextActivity.this,
                        R.layout.rong_conversation_popup, null);
                // The popup fills the screen and takes focus, and a tap anywhere on its content
                // dismisses it.
                pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                PopNoRecordProxy.instance().noScreenRecord(pop);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pop != null) {
                            pop.dismiss();
                        }
                    }
                });

                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());

                // The shared conversation popup layout is reused, with its delete and resend rows
                // and their divider lines hidden so only the copy button remains.
                contentView.findViewById(R.id.ll_delete_msg).setVisibility(View.GONE);
                contentView.findViewById(R.id.before_delete_line).setVisibility(View.GONE);
                contentView.findViewById(R.id.ll_resend_layout).setVisibility(View.GONE);
                contentView.findViewById(R.id.before_resend_line).setVisibility(View.GONE);
                Button copy = (Button) contentView.findViewById(R.id.bt_copy_msg);
                copy.setText(LanguageUtil.getText(VoiceToTextActivity.this, "copy"));
                copy.setOnClickListener(new View.OnClickListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies whatever is displayed at that moment, which may be only part of
                        // the text if results are still arriving.
                        cm.setText(allreult.getText().toString());
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                return false;
            }
        });

        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setText(LanguageUtil.getText(this, "cancel"));
        tv_cancel.setOnClickListener(this);
        RelativeLayout rl_voice2txt = (RelativeLayout) findViewById(R.id.ll_voice2txt);
        // The touch listener consumes every event on the root layout, and the activity closes only
        // when the finger lifts.
        rl_voice2txt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                }
                return true;
            }
        });
        // A single Toast is reused by showTip, so a new tip replaces the current text instead of
        // queuing another toast.
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // The recognizer must exist before setParam and the setParameter calls below, all of which
        // use mSpeech.
        mSpeech = SpeechRecognizer.createRecognizer(this, mInitListener);
        ll_progress.setVisibility(View.VISIBLE);
        allreult.setText(null);
        mIatResults.clear();
        setParam();
        Intent intent = getIntent();
        Uri voiceUri = intent.getParcelableExtra("voice_uri");
        msg_id = intent.getStringExtra("msg_id");
        // A non-empty cached transcription ends init here. The progress and cancel views are
        // hidden, and no session or decoding starts.
        if (StringUtil.isNotEmpty(msg_id)) {
            String text = RongContext.getInstance().sharedPreferences.getString(msg_id, "");
            if (StringUtil.isNotEmpty(text)) {
                allreult.setText(text);
                ll_progress.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
                return;
            }
        }
        String savePath = voiceUri.getPath();
        // Audio source "-1" goes with the decoded file being pushed in through writeAudio in
        // audioDecodeFun.
        mSpeech.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        mSpeech.setParameter(SpeechConstant.ASR_NBEST, "3");
        mSpeech.setParameter(SpeechConstant.ASR_WBEST, "3");
        // These settings override or add to the ones from setParam. VAD_BOS is set again to the
        // same value.
        mSpeech.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
        mSpeech.setParameter(SpeechConstant.VAD_BOS, "4000");
        String filePath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "ID" + File.separator + "download";
        String filePathTemp = filePath + File.separator + "test_temp.wav";
        mSpeech.setParameter("asr_source_path", filePathTemp);
        // The session is started before decoding begins, so it is already open when the decoded
        // chunks are written. If starting fails, only a tip is shown: the progress view stays
        // visible and the file is never decoded.
        int code = mSpeech.startListening(mRecognizerListener);
        if (code != ErrorCode.SUCCESS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTip(LanguageUtil.getText(VoiceToTextActivity.this, "hint_msg_timeout"));
                }
            });
        } else {
            audioDecodeFun(savePath.replace("file:///", ""));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here. It stops the session, hides the progress view
        // and closes the activity, while key repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mSpeech.stopListening();
            ll_progress.setVisibility(View.GONE);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        }
    }

    /**
     * The completion listener is registered before startAsync so the result cannot arrive
     * unhandled. With data, each chunk is written in list order and then stopListening ends the
     * input so the recognizer can produce its result. Null data cancels the session and shows the
     * failure view. The decoder is released in both cases.
     */
    private void audioDecodeFun(String filePath) {
        audioDecode = AudioDecode.newInstance();
        audioDecode.setFilePath(filePath);
        audioDecode.prepare();
        audioDecode.setOnCompleteListener(new AudioDecode.OnCompleteListener() {
            @Override
            public void completed(ArrayList<byte[]> datas) {
                if (datas != null) {
                    for (byte[] bytes : datas) {
                        mSpeech.writeAudio(bytes, 0, bytes.length);
                    }
                    // An empty list still reaches stopListening, closing a session that received
                    // no audio.
                    mSpeech.stopListening();
                } else {
                    mSpeech.cancel();
                    // Changes to the views are posted with runOnUiThread here, unlike in the
                    // recognizer listener below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ll_progress.setVisibility(View.GONE);
                            ll_convert_faild.setVisibility(View.VISIBLE);
                            showTip(LanguageUtil.getText(VoiceToTextActivity.this, "convert_faild"));
                        }
                    });
                }
                audioDecode.release();
            }
        });
        audioDecode.startAsync();
    }

    /**
     * Receives the session outcome. onError and onResult are the only callbacks that do anything.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            ll_progress.setVisibility(View.GONE);
            ll_convert_faild.setVisibility(View.VISIBLE);
            // Periods become the full-width "。" and everything from the first "(" onward is cut
            // off. For example, "Timeout. (x)" becomes "Timeout。 (x)" and then "Timeout。 ".
            String plainDescription = error.getPlainDescription(true).replace(".", "。");
            if (plainDescription.contains("(")) {
                plainDescription = plainDescription.substring(0, plainDescription.indexOf("("));
            }
            showTip(plainDescription);
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The text comes from JsonParser, while the segment number is read from the same raw
            // JSON. If that parse throws, sn stays null and the text is stored under a null key.
            String resultstr = JsonParser.parseIatResult(results.getResultString());
            String sn = null;
            try {
                JSONObject resultJson = new JSONObject(results.getResultString());
                sn = resultJson.optString("sn");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIatResults.put(sn, resultstr);
            // The whole text is rebuilt from every stored segment on each callback, so corrected
            // or late segments show up in place.
            StringBuffer resultBuffer = new StringBuffer();
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
            allreult.setText(resultBuffer.toString());
            ll_convert_faild.setVisibility(View.GONE);
            ll_progress.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            // Only non-empty text is cached, so a failed or empty result leaves no entry and the
            // next open tries recognition again.
            if (StringUtil.isNotEmpty(resultBuffer.toString())) {
                // commit writes synchronously, so the entry exists before the activity can close.
                RongContext.getInstance().sharedPreferences.edit()
                        .putString(msg_id, resultBuffer.toString()).commit();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {


        }
    };

    /**
     * Passed to createRecognizer. The init code it receives is ignored.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * Updates the shared toast, so it must only be called after init has created mToast.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Sets the common session options: dictation domain, Mandarin Chinese, the cloud engine chosen
     * by mEngineType, speech-start and speech-end limits of 4000 and 1000, wav audio and UTF-8
     * result text. It runs before the per-file options set in init.
     */
    private void setParam() {
        mSpeech.setParameter(SpeechConstant.DOMAIN, "iat");
        mSpeech.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mSpeech.setParameter(SpeechConstant.ACCENT, "mandarin");
        mSpeech.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        mSpeech.setParameter(SpeechConstant.VAD_BOS, "4000");
        mSpeech.setParameter(SpeechConstant.VAD_EOS, "1000");
        mSpeech.setParameter(SpeechConstant.ASR_PTT, "1");
        mSpeech.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        mSpeech.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any session still running when the screen closes by tap, cancel or back, then
        // releases the recognizer.
        mSpeech.cancel();
        mSpeech.destroy();
    }
}
