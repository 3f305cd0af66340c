/*
 * Sends SDK error messages to the Android log at error level, all under the single "VAST" tag.
 */
package com.belbelix.sdk.vast.util;

import android.support.annotation.NonNull;
import android.util.Log;

public final class VASTLog {

    private static final String TAG = "VAST";

    private VASTLog() {
    }

    public static void e(@NonNull String message) {
        Log.e(TAG, message);
    }
}
