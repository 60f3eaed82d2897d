// Stand-in for the Baidu TTS SDK (licensed, signed-in service that no registry serves). It keeps
// what it is given, refuses the licence and, without one, speaks nothing.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    /** Returned by speak while no licence is held. */
    public static final int ERROR_NO_LICENCE = -1;

    private final Map<String, String> params = new HashMap<>();

    public static SpeechSynthesizer getInstance() {
        return new SpeechSynthesizer();
    }

    public void setContext(Context context) {
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public void setApiKey(String apiKey, String secretKey) {
        params.put("api_key", apiKey);
        params.put("secret_key", secretKey);
    }

    public void setAppId(String appId) {
        params.put("app_id", appId);
    }

    /**
     * Refuses whatever keys were set, unlike the SDK, which checks them for a licence.
     */
    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo("no licence for app " + params.get("app_id") + " in mode " + mode);
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int loadEnglishModel(String textModel, String speechModel) {
        params.put("english_text_model", textModel);
        params.put("english_speech_model", speechModel);
        return 0;
    }

    /**
     * Speaks nothing and always returns ERROR_NO_LICENCE, unlike the SDK, which plays the text.
     */
    public int speak(String text) {
        return ERROR_NO_LICENCE;
    }

    public int release() {
        params.clear();
        return 0;
    }
}
