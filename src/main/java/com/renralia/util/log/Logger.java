package com.renralia.util.log;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    /**
     * Joins the parts into one debug line.
     */
    public static void debug(String tag, String... parts) {
        Log.d(tag, String.join("", parts));
    }
}
