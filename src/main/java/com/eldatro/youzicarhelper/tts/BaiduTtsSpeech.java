/*
 * Wraps the Baidu TTS SDK's SpeechSynthesizer in a singleton. initBaiduTts first copies the
 * bundled speech and text model files from app assets into a folder on external storage. It then
 * configures the synthesizer with those file paths, credentials and voice settings, authenticates
 * it and initializes it in mixed mode. speakTts and destorySpeachTts act only while a synthesizer
 * exists, so both do nothing before init and after release. The model folder path is computed once
 * and kept in a field that both setup steps share.
 */
package com.eldatro.youzicarhelper.tts;

import android.content.Context;
import android.os.Environment;

import com.baidu.android.common.logging.Log;
import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * TTS封装类，对百度TTS进行了封装
 */

public class BaiduTtsSpeech {
    private static final String TAG = "BaiduTtsSpeech";
    // 实例
    private static final BaiduTtsSpeech baiduTtsSpeech = new BaiduTtsSpeech();
    // TTS对象
    private SpeechSynthesizer mSpeechSynthesizer = null;
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "temp_license";
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
    /**
     * External-storage folder for the model files, set on the first initialEnv call and reused
     * afterwards.
     */
    private String mSampleDirPath;

    public static BaiduTtsSpeech getBaiduSpeech() {
        return baiduTtsSpeech;
    }

    /**
     * 初始化TTS
     */
    public void initBaiduTts(Context context) {
        initialEnv(context);
        initialTts(context);
    }

    public void speakTts(String s) {
        if (mSpeechSynthesizer  != null) {
            mSpeechSynthesizer.speak(s);
        }
    }

    public void destorySpeachTts() {
        if (mSpeechSynthesizer != null) {
            // Clearing the field keeps speakTts from calling into the released synthesizer.
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }

    /**
     * May return null before init or after release.
     */
    public SpeechSynthesizer getSpeechTts() {
        return mSpeechSynthesizer;
    }

    /**
     * 初始化SDK
     */
    private void initialTts(Context context) {
        // 初始化TTS对象
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);

        // Model paths point at the copies in mSampleDirPath, not at the assets, and the female
        // speech model is the one loaded.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, this.mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, this.mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        // Credentials and app ID are set before auth, which checks them for mixed mode.
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "6");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        AuthInfo authInfo = mSpeechSynthesizer.auth(TtsMode.MIX);
        // An auth failure is only logged; initTts still runs afterwards.
        if (authInfo.isSuccess()) {
            Log.i(TAG, "auth success！");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            Log.i(TAG,"auth errorMsg =" + errorMsg);
        }
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        // English text and female speech models are added after initTts, from the same folder.
        mSpeechSynthesizer.loadEnglishModel(this.mSampleDirPath + "/"
                + ENGLISH_TEXT_MODEL_NAME, this.mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
    }

    /**
     * 把模型拷贝到需要的地方
     */
    private void initialEnv(Context context) {
        if (mSampleDirPath == null) {
            // The folder sits under the external storage root, so the copies need that storage to
            // be available and writable.
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            this.mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
        }
        // The directory is created first because FileOutputStream cannot create missing parent
        // folders.
        makeDir(mSampleDirPath);
        // With isCover false each file is copied only when absent, so an existing copy is kept
        // even if the asset changes.
        copyFromAssetsToSdcard(context, false, SPEECH_FEMALE_MODEL_NAME, this.mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(context, false, SPEECH_MALE_MODEL_NAME, this.mSampleDirPath + "/"
                + SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(context, false, TEXT_MODEL_NAME, this.mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        copyFromAssetsToSdcard(context, false, LICENSE_FILE_NAME, this.mSampleDirPath + "/"
                + LICENSE_FILE_NAME);
        // English files come from an english/ asset folder but are written flat into the same
        // directory.
        copyFromAssetsToSdcard(context, false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, this.mSampleDirPath + "/"
                + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(context, false, "english/" + ENGLISH_SPEECH_MALE_MODEL_NAME, this.mSampleDirPath + "/"
                + ENGLISH_SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(context, false, "english/" + ENGLISH_TEXT_MODEL_NAME, this.mSampleDirPath + "/"
                + ENGLISH_TEXT_MODEL_NAME);

    }

    /**
     * mkdirs also creates missing parents; its result is ignored, so a failure shows up later as a
     * copy error.
     */
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void copyFromAssetsToSdcard(Context context, boolean isCover, String source, String dest) {
        File file = new File(dest);
        // The condition reduces to isCover or a missing destination.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getResources().getAssets().open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 only at end of stream, so the loop copies in chunks of up to
                // 1024 bytes until then.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                // A missing asset is only printed, and the caller continues with the next file.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, or later runs would keep it as an existing file.
                file.delete();
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip
                // closing the other.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
