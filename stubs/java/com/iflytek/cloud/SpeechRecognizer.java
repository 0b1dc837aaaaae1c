// Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud; the SDK and its cloud
// recognition service are not served): sessions run as the SDK's do (parameters, startListening, audio
// through writeAudio, stopListening or cancel), but the audio has nowhere to go: a stopped session ends
// with onEndOfSpeech and then onError(ERROR_NO_SERVICE). Nothing is ever recognised, so no speech ever
// begins: a session not stopped before ends the same way by itself once the silence the app allows
// before speech (VAD_BOS, in ms) has passed. Listener events come on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;
    private int sessions;

    private SpeechRecognizer() {
    }

    /** Creates a recognizer; the listener is told ErrorCode.SUCCESS once it is set up. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    /** Sets a session parameter; a null value removes it. */
    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized int startListening(RecognizerListener recognizerListener) {
        if (listener != null) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listener = recognizerListener;
        final RecognizerListener l = listener;
        final int session = ++sessions;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onBeginOfSpeech();
            }
        });
        String silence = params.get(SpeechConstant.VAD_BOS);
        if (silence != null) {
            MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (SpeechRecognizer.this) {
                        if (listener != null && sessions == session) {
                            end();
                        }
                    }
                }
            }, Long.parseLong(silence));
        }
        return ErrorCode.SUCCESS;
    }

    /** Takes audio for the running session (audio source "-1"); without a session it is refused. */
    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (listener == null) {
            return ErrorCode.ERROR_NO_SERVICE;
        }
        return ErrorCode.SUCCESS;
    }

    /** Ends the audio input; the session then ends with no recognition service to answer it. */
    public synchronized void stopListening() {
        if (listener == null) {
            return;
        }
        end();
    }

    private void end() {
        final RecognizerListener l = listener;
        listener = null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                l.onError(new SpeechError(ErrorCode.ERROR_NO_SERVICE,
                        "The speech recognition service is not available."));
            }
        });
    }

    /** Drops the running session without any further event. */
    public synchronized void cancel() {
        listener = null;
    }

    /** Releases the recognizer: a running session is dropped as by cancel. */
    public synchronized boolean destroy() {
        listener = null;
        return true;
    }
}
