/*
 * Checks the TTS wrapper around a launch of Main. Speaking before the engine exists or after it is
 * destroyed must not fail. Main must copy the speech models into baiduTTS on external storage and
 * log the refused licence.
 */
package com.eldatro.youzicarhelper.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.eldatro.youzicarhelper.Phone;
import com.eldatro.youzicarhelper.carversion.activity.Main;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaiduTtsSpeechTest {

    @Test
    public void mainCopiesTheModelsLogsTheRefusedLicenceAndSpeaksOnlyWhenReady() throws Exception {
        Phone phone = new Phone();
        File dir = new File(Environment.getExternalStorageDirectory(), "baiduTTS");
        dir.mkdirs();
        // A model already present keeps its content, so the copy must skip existing files.
        Files.write(new File(dir, "bd_etts_text.dat").toPath(), "kept".getBytes());
        BaiduTtsSpeech speech = BaiduTtsSpeech.getBaiduSpeech();
        speech.speakTts("前方路口右转");
        assertNull(speech.getSpeechTts());

        phone.launch(Main.class);
        Phone.waitFor(() -> ShadowLog.getLogsForTag("BaiduTtsSpeech").stream()
                .anyMatch(log -> log.msg.startsWith("auth errorMsg =")));
        String[] models = { "bd_etts_speech_female.dat", "bd_etts_speech_male.dat", "bd_etts_speech_female_en.dat",
                "bd_etts_speech_male_en.dat", "bd_etts_text_en.dat" };
        for (String model : models) {
            assertTrue(model, new File(dir, model).isFile());
        }
        assertEquals("kept", new String(Files.readAllBytes(new File(dir, "bd_etts_text.dat").toPath())));
        assertFalse(new File(dir, "temp_license").exists());

        // After destroy the engine is gone, and a further speakTts must still return quietly.
        speech.destorySpeachTts();
        assertNull(speech.getSpeechTts());
        speech.speakTts("前方路口右转");
    }
}
