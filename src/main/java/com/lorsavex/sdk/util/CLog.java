package com.lorsavex.sdk.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class CLog {

    private static final String TAG = "CloudSDK";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
