// Stand-in for the iFlytek speech SDK (com.iflytek.cloud; the SDK and its cloud recognition service are
// not served): the names of the recognizer parameters and the engine types.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String TYPE_CLOUD = "cloud";

    public static final String ENGINE_TYPE = "engine_type";
    public static final String DOMAIN = "domain";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String ASR_NBEST = "asr_nbest";
    public static final String ASR_WBEST = "asr_wbest";
}
