/*
 * Passes each message unchanged to android.util.Log at info or error level.
 */
package com._65.sdk.log;

/**
 * The SDK's log, onto Android's.
 */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
