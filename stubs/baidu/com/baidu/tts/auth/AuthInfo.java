// Stand-in for the Baidu TTS SDK (licensed, signed-in service that no registry serves): the
// licence check here always refuses.
package com.baidu.tts.auth;

public class AuthInfo {
    private final TtsError error;

    public AuthInfo(String detailMessage) {
        error = new TtsError(detailMessage);
    }

    public boolean isSuccess() {
        return false;
    }

    public TtsError getTtsError() {
        return error;
    }

    public static class TtsError {
        private final String detailMessage;

        TtsError(String detailMessage) {
            this.detailMessage = detailMessage;
        }

        public String getDetailMessage() {
            return detailMessage;
        }
    }
}
