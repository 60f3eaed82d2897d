// Stand-in for the Baidu TTS SDK (licensed, signed-in service that no registry serves).
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
