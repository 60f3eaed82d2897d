// Stand-in for the Baidu TTS SDK's logger: hands on to Android's log.
package com.baidu.android.common.logging;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
