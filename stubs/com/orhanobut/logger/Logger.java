/* Stand-in for com.orhanobut.logger (no registry serves it here): hands each message on to android.util.Log. */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, args.length == 0 ? message : String.format(message, args));
    }
}
